/*
 * Bridges the server's join and quit events to the ScoreboardManager passed in at construction.
 * The listener keeps no state of its own, so all reading and writing of scores happens in that
 * manager. The two handlers run only after the listener is registered with the plugin manager.
 */
package de.jalrerio.scoreboardDatabase.scoreboardDatabase.listeners;

import de.jalrerio.scoreboardDatabase.scoreboardDatabase.ScoreboardManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's registered scores from the database on join and saves them on quit.
 */
public class PlayerDataListener implements Listener {

    private final ScoreboardManager scoreboardManager;

    public PlayerDataListener(ScoreboardManager scoreboardManager) {
        this.scoreboardManager = scoreboardManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // ScoreboardDatabaseTest shows that only objectives with a stored row are overwritten
        // here, while other objectives keep their in-game score.
        scoreboardManager.loadPlayerScoreboard(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        scoreboardManager.savePlayerScoreboard(event.getPlayer());
    }
}
