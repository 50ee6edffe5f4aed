package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
