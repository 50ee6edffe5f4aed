package org.bukkit.command;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface CommandSender {

    void sendMessage(String message);
}
