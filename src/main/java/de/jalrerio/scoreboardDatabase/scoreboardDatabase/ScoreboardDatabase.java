/*
 * Plugin entry point. On enable it stores itself for getInstance and writes the default config,
 * then builds DatabaseManager and ScoreboardManager, and wires the command executor, tab completer
 * and player listener to the shared ScoreboardManager. On disable it saves every online player's
 * scores before it closes the connection.
 */
package de.jalrerio.scoreboardDatabase.scoreboardDatabase;

import de.jalrerio.scoreboardDatabase.scoreboardDatabase.commands.SDCommand;
import de.jalrerio.scoreboardDatabase.scoreboardDatabase.listeners.PlayerDataListener;

import org.bukkit.plugin.java.JavaPlugin;

public class ScoreboardDatabase extends JavaPlugin {

    /**
     * Set first in onEnable because DatabaseManager and ScoreboardManager read the config, logger
     * and each other through getInstance while they are being constructed.
     */
    private static ScoreboardDatabase instance;
    private DatabaseManager databaseManager;
    private ScoreboardManager scoreboardManager;

    @Override
    public void onEnable() {
        instance = this;

        // Config laden
        saveDefaultConfig();

        // Datenbankverbindung herstellen
        this.databaseManager = new DatabaseManager();
        // Created after the DatabaseManager because its constructor takes it from
        // getDatabaseManager().
        scoreboardManager = new ScoreboardManager();

        // Commands registrieren, Listener setzen
        SDCommand sdCommand = new SDCommand(scoreboardManager);
        // One SDCommand object serves as both executor and tab completer for the command.
        this.getCommand("scoreboarddatabase").setExecutor(sdCommand);
        this.getCommand("scoreboarddatabase").setTabCompleter(sdCommand);
        getServer().getPluginManager().registerEvents(new PlayerDataListener(scoreboardManager),this);

        getLogger().info("\n   _____                    _                         _ _____        _        _                    \n  / ____|                  | |                       | |  __ \\      | |      | |                   \n | (___   ___ ___  _ __ ___| |__   ___   __ _ _ __ __| | |  | | __ _| |_ __ _| |__   __ _ ___  ___ \n  \\___ \\ / __/ _ \\| '__/ _ \\ '_ \\ / _ \\ / _` | '__/ _` | |  | |/ _` | __/ _` | '_ \\ / _` / __|/ _ \\\n  ____) | (_| (_) | | |  __/ |_) | (_) | (_| | | | (_| | |__| | (_| | || (_| | |_) | (_| \\__ \\  __/\n |_____/ \\___\\___/|_|  \\___|_.__/ \\___/ \\__,_|_|  \\__,_|_____/ \\__,_|\\__\\__,_|_.__/ \\__,_|___/\\___|\n                                                                                                   \n");

    }

    @Override
    public void onDisable() {
        // Saving needs the open connection, so it has to run before closeConnection.
        scoreboardManager.saveAllPlayers();
        databaseManager.closeConnection();
    }

    /**
     * Returns null until onEnable has run.
     */
    public static ScoreboardDatabase getInstance() {
        return instance;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
}
