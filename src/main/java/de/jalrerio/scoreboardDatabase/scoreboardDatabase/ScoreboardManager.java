/*
 * Copies chosen objectives of the server's main scoreboard to MySQL and back. Each registered name
 * is a row in scoreboard_registry and gets its own table sd_<name>, keyed by player UUID.
 * savePlayerScoreboard upserts a player's current scores into those tables, and
 * loadPlayerScoreboard writes stored scores back into the objectives. SQL errors are printed
 * rather than thrown, so callers see an empty set, null or false instead. Must be built after the
 * plugin's DatabaseManager exists, because the constructor fetches it through getInstance.
 */
package de.jalrerio.scoreboardDatabase.scoreboardDatabase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {

    private final DatabaseManager databaseManager;
    /**
     * Objectives are looked up here, and loadPlayerScoreboard assigns this board to the player.
     */
    private final Scoreboard mainScoreboard;

    public ScoreboardManager() {
        this.databaseManager = ScoreboardDatabase.getInstance().getDatabaseManager();
        this.mainScoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        // Repeats the table creation DatabaseManager already did; IF NOT EXISTS makes the second
        // run a no-op.
        createRegistryTable();
    }

    private void createRegistryTable() {
        try (Statement stmt = databaseManager.getConnection().createStatement()) {
            stmt.executeUpdate("""
                CREATE TABLE IF NOT EXISTS scoreboard_registry (
                    scoreboard_name VARCHAR(64) PRIMARY KEY
                )
                """);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The objective must exist on the main scoreboard. INSERT IGNORE means registering the same
     * name twice keeps one row and still reports success.
     */
    public void registerScoreboard(String name, Player player) {
        Objective objective = mainScoreboard.getObjective(name);
        if (objective == null) {
            player.sendMessage("§f[§6S§eD§f] §cObjective §e[" + name + "] §cdoes not exist in the MainScoreboard!");
            return;
        }

        try (PreparedStatement ps = databaseManager.getConnection().prepareStatement("INSERT IGNORE INTO scoreboard_registry (scoreboard_name) VALUES (?)")) {
            ps.setString(1, name);
            ps.executeUpdate();
            // A false result becomes an SQLException so the same catch block sends the error
            // message to the player.
            if (!createScoreboardTable(name)) {
                throw new SQLException("The table of " + name + " could not be created");
            }
            player.sendMessage("§f[§6S§eD§f] §aScoreboard §e[" + name + "] §ahas been registered.");
        } catch (SQLException e) {
            player.sendMessage("§f[§6S§eD§f] §cAn error occurred during registration.");
            e.printStackTrace();
        }
    }

    private boolean createScoreboardTable(String scoreboardName) {
        // Each backtick is doubled so the name can sit inside a backtick-quoted identifier, e.g.
        // a`b becomes sd_a``b. VARCHAR(36) fits the 36-character string form of a UUID.
        String table = "sd_" + scoreboardName.replace("`", "``");
        String sql = "CREATE TABLE IF NOT EXISTS `" + table + "` (" +
                "uuid VARCHAR(36) PRIMARY KEY," +
                "score INT" +
                ")";
        try (Statement stmt = databaseManager.getConnection().createStatement()) {
            stmt.execute(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes only the registry row; the sd_ table and its scores stay until deleteScoreboardData
     * drops them. True only when a row was deleted, so an unknown name and an SQL error both give
     * false.
     */
    public boolean unregisterScoreboard(String name) {
        try (PreparedStatement ps = databaseManager.getConnection().prepareStatement("DELETE FROM scoreboard_registry WHERE scoreboard_name = ?")) {
            ps.setString(1, name);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On an error the set comes back empty, the same as when nothing is registered.
     */
    public Set<String> getRegisteredScoreboards() {
        Set<String> registered = new HashSet<>();
        try (PreparedStatement ps = databaseManager.getConnection().prepareStatement("SELECT scoreboard_name FROM scoreboard_registry");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                registered.add(rs.getString("scoreboard_name"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return registered;
    }

    public Integer getPlayerScore(String scoreboardName, UUID playerUUID) {
        // Creates the table first so the SELECT cannot fail on a missing table, for example for a
        // name typed into /sd get.
        createScoreboardTable(scoreboardName);

        String sql = "SELECT score FROM `sd_" + scoreboardName.replace("`", "``") + "` WHERE uuid = ?";
        try (PreparedStatement ps = databaseManager.getConnection().prepareStatement(sql)) {
            ps.setString(1, playerUUID.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("score");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Null covers both a missing row and a database error.
        return null; // kein Score gefunden oder Fehler
    }

    /**
     * For each registered name, skips objectives missing from the main scoreboard and entries the
     * player has no score in. The score is read by player name but stored under the player's UUID.
     */
    public void savePlayerScoreboard(Player player) {
        UUID uuid = player.getUniqueId();
        Set<String> registered = getRegisteredScoreboards();

        for (String scoreboardName : registered) {
            Objective objective = mainScoreboard.getObjective(scoreboardName);
            if (objective == null) continue;

            Score score = objective.getScore(player.getName());
            if (!score.isScoreSet()) continue;

            int value = score.getScore();
            createScoreboardTable(scoreboardName);

            // An existing row for the UUID gets its score replaced, e.g. stored 5 and current 8
            // leaves 8.
            String sql = "INSERT INTO `sd_" + scoreboardName.replace("`", "``") + "` (uuid, score) VALUES (?, ?) ON DUPLICATE KEY UPDATE score = VALUES(score)";
            try (PreparedStatement ps = databaseManager.getConnection().prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.setInt(2, value);
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveAllPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            savePlayerScoreboard(player);
        }
    }

    /**
     * Runs one SELECT per registered table. Where there is no row or no matching objective, the
     * player's score is left as it is. The main scoreboard is assigned afterwards in every case.
     */
    public void loadPlayerScoreboard(Player player) {
        UUID uuid = player.getUniqueId();
        Set<String> registered = getRegisteredScoreboards();

        for (String scoreboardName : registered) {
            createScoreboardTable(scoreboardName);
            String sql = "SELECT score FROM `sd_" + scoreboardName.replace("`", "``") + "` WHERE uuid = ?";
            try (PreparedStatement ps = databaseManager.getConnection().prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        int score = rs.getInt("score");
                        Objective obj = mainScoreboard.getObjective(scoreboardName);
                        if (obj != null) {
                            obj.getScore(player.getName()).setScore(score);
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        player.setScoreboard(mainScoreboard);
    }
    /**
     * Drops the table whether or not the name is still registered. Because of IF EXISTS it returns
     * true even when no table existed, and false only on an SQL error.
     */
    public boolean deleteScoreboardData(String scoreboardName) {
        String table = "sd_" + scoreboardName.replace("`", "``");
        try (Statement stmt = databaseManager.getConnection().createStatement()) {
            stmt.execute("DROP TABLE IF EXISTS `" + table + "`");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
    public Set<String> getScoreboardsWithDataButNotRegistered() {
        Set<String> result = new HashSet<>();
        Set<String> registered = getRegisteredScoreboards();

        // In the Java string, \\_ becomes \_ in SQL, so the underscore is matched literally and
        // only tables whose names start with sd_ are listed.
        try (Statement stmt = databaseManager.getConnection().createStatement();
             ResultSet rs = stmt.executeQuery("SHOW TABLES LIKE 'sd\\_%'")) {

            while (rs.next()) {
                String tableName = rs.getString(1); // z. B. "sd_coins"
                // The table name holds the original name with single backticks, since the doubling
                // only escaped it inside the quotes, so stripping the three prefix characters
                // gives back the registry name.
                String scoreboardName = tableName.substring(3); // entferne "sd_"

                if (!registered.contains(scoreboardName)) {
                    result.add(scoreboardName);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

}
