package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface Player extends CommandSender, OfflinePlayer {

    boolean hasPermission(String permission);

    void setScoreboard(Scoreboard scoreboard);
}
