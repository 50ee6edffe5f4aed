package de.jalrerio.scoreboardDatabase.scoreboardDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Starts the stand-in server with the plug-in in a new folder, against the database that
 * config.yml names, emptied of registered names and sd_ tables before and after each test.
 */
abstract class ServerTest {

    @TempDir
    File folder;
    StandInServer server;
    private ByteArrayOutputStream output;
    boolean reachable = true;

    @BeforeEach
    void startOnEmptyDatabase() throws Exception {
        start();
        empty();
    }

    /** Leaves the database empty too, unless a test pointed the plug-in elsewhere. */
    @AfterEach
    void stopOnEmptyDatabase() throws Exception {
        if (reachable) empty();
        server.stop();
    }

    private void empty() throws Exception {
        try (Statement statement = db().createStatement()) {
            statement.executeUpdate("DELETE FROM scoreboard_registry");
            for (String table : tables("sd\\_%")) {
                statement.execute("DROP TABLE `" + table + "`");
            }
        }
    }

    void start() throws Exception {
        output = new ByteArrayOutputStream();
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Types the console lines; gives all that the server printed since it started. */
    String run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    Connection db() throws Exception {
        return ScoreboardDatabase.getInstance().getDatabaseManager().getConnection();
    }

    List<String> tables(String pattern) throws Exception {
        List<String> tables = new ArrayList<>();
        try (PreparedStatement statement = db().prepareStatement("SHOW TABLES LIKE ?")) {
            statement.setString(1, pattern);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) tables.add(result.getString(1));
            }
        }
        return tables;
    }

    List<String> registered() throws Exception {
        List<String> names = new ArrayList<>();
        try (Statement statement = db().createStatement();
             ResultSet result = statement.executeQuery("SELECT scoreboard_name FROM scoreboard_registry ORDER BY 1")) {
            while (result.next()) names.add(result.getString(1));
        }
        return names;
    }

    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    String uuid(String player) {
        return server.getOfflinePlayer(player).getUniqueId().toString();
    }

    /** The stored score of the player in sd_<name>, or null without a row. */
    Integer stored(String name, String player) throws Exception {
        try (PreparedStatement statement = db().prepareStatement("SELECT score FROM `sd_" + name + "` WHERE uuid = ?")) {
            statement.setString(1, uuid(player));
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getInt(1) : null;
            }
        }
    }
}
