package org.bukkit.command;

import java.util.List;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
