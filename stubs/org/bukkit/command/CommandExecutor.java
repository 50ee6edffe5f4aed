package org.bukkit.command;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
