package org.bukkit.event;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface Listener {
}
