package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface Server {

    PluginManager getPluginManager();

    ScoreboardManager getScoreboardManager();

    Collection<? extends Player> getOnlinePlayers();

    OfflinePlayer getOfflinePlayer(String name);
}
