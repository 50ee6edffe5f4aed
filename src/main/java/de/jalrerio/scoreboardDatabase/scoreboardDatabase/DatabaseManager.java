/*
 * Holds the plugin's MySQL connection, built from the mysql.host, port, database, username and
 * password config keys, and hands it out through getConnection, which reconnects when the
 * connection is missing or fails a validity check. The constructor connects first and then creates
 * the registry table through getConnection. connect logs a failure instead of throwing, so the
 * field can stay null; getConnection then throws SQLException. closeConnection is meant for
 * shutdown.
 */
package de.jalrerio.scoreboardDatabase.scoreboardDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Opens one JDBC connection to MySQL at construction and opens it again whenever it is lost; every
 * query in the plugin shares it.
 */
public class DatabaseManager {

    /**
     * Null until a connect call succeeds.
     */
    private Connection connection;

    /**
     * Order matters: createRegistryTable goes through getConnection, which tries connecting once
     * more if this first attempt left no connection.
     */
    public DatabaseManager() {
        connect();
        createRegistryTable();
    }

    private void connect() {
        String host = ScoreboardDatabase.getInstance().getConfig().getString("mysql.host");
        int port = ScoreboardDatabase.getInstance().getConfig().getInt("mysql.port");
        String database = ScoreboardDatabase.getInstance().getConfig().getString("mysql.database");
        String username = ScoreboardDatabase.getInstance().getConfig().getString("mysql.username");
        String password = ScoreboardDatabase.getInstance().getConfig().getString("mysql.password");

        try {
            this.connection = DriverManager.getConnection(
                    "jdbc:mysql://" + host + ":" + port + "/" + database, username, password);

            ScoreboardDatabase.getInstance().getLogger().info("✅ MySQL database connected!");
        } catch (SQLException e) {
            // The error is logged, not thrown, so the constructor still finishes and callers find
            // out through getConnection.
            ScoreboardDatabase.getInstance().getLogger().log(Level.SEVERE, "❌ Error while connecting to MySQL!", e);
        }
    }

    private void createRegistryTable() {
        String query = "CREATE TABLE IF NOT EXISTS scoreboard_registry (" +
                "scoreboard_name VARCHAR(64) PRIMARY KEY)";
        try (PreparedStatement ps = getConnection().prepareStatement(query)) {
            ps.execute();
        } catch (SQLException e) {
            ScoreboardDatabase.getInstance().getLogger().log(Level.SEVERE, "❌ Error while creating the registry table!", e);
        }
    }

    /**
     * Connects again when there is no connection or it is no longer valid, e.g. after the database's
     * idle timeout closed it; throws if there is still none.
     */
    public Connection getConnection() throws SQLException {
        // isValid waits at most two seconds for the server to answer.
        if (connection == null || !connection.isValid(2)) {
            connect();
        }
        if (connection == null) {
            throw new SQLException("No connection to MySQL");
        }
        return connection;
    }

    public void closeConnection() {
        try {
            // Skipped when the connection never opened or is already closed, so calling this twice
            // only closes once.
            if (connection != null && !connection.isClosed()) {
                connection.close();
                ScoreboardDatabase.getInstance().getLogger().info("✅ MySQL connection closed.");
            }
        } catch (SQLException e) {
            ScoreboardDatabase.getInstance().getLogger().log(Level.SEVERE, "❌ Error while closing the MySQL connection!", e);
        }
    }
}
