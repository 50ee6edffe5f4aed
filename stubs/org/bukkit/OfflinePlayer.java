package org.bukkit;

import java.util.UUID;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
