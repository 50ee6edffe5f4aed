package de.jalrerio.scoreboardDatabase.scoreboardDatabase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 1 to 4: enable, disable, join and quit, as the stand-in server runs the plug-in. */
class ScoreboardDatabaseTest extends ServerTest {

    @Test
    void enableWritesConfigCreatesRegistryAndAnswersBothCommandNames() throws Exception {
        // The registry table is dropped and the server restarted, so the enable below must create
        // it again.
        try (Statement statement = db().createStatement()) {
            statement.execute("DROP TABLE scoreboard_registry");
        }
        server.stop();
        start();
        String out = run("join Steve", "chat Steve /scoreboarddatabase list", "chat Steve /sd list");

        assertTrue(new File(folder, "plugins/ScoreboardDatabase/config.yml").isFile());
        assertTrue(out.contains("MySQL database connected"));
        assertTrue(out.contains("|_____/"));
        assertEquals(List.of("scoreboard_registry"), tables("scoreboard_registry"));
        // One count each for /scoreboarddatabase and its alias /sd.
        assertEquals(2, count(out, "No scoreboards registered."));
    }

    @Test
    void enableWithUnreachableDatabaseLogsTheErrorAndStillAnswers() throws Exception {
        // This test points the plug-in at a dead port, so the after-each step must not try to
        // empty a database it cannot reach.
        reachable = false;
        server.stop();
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves a port where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        File config = new File(folder, "plugins/ScoreboardDatabase/config.yml");
        // config.yml is already there from the first start, and saveDefaultConfig keeps an
        // existing file, so this edited port is what the next enable reads.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("3306", String.valueOf(closedPort)));
        start();
        String out = run("objective coins", "op Steve", "join Steve", "chat Steve /sd register coins");

        assertTrue(out.contains("Error while connecting to MySQL"));
        // With no connection, registering must fail with a message instead of throwing.
        assertTrue(out.contains("An error occurred during registration."));
    }

    @Test
    void quitSavesTheSetScore() throws Exception {
        run("objective coins", "op Steve", "join Steve", "chat Steve /sd register coins", "score Steve coins 7", "quit Steve");

        assertEquals(7, stored("coins", "Steve"));
    }

    /**
     * db() returns the plug-in's own connection, so the 1-second wait_timeout applies to that
     * session. After the 3-second sleep MySQL has dropped it, and saving on quit has to get a
     * working connection again.
     */
    @Test
    void quitAfterTheDatabaseClosedTheIdleConnectionStillSaves() throws Exception {
        run("objective coins", "op Steve", "join Steve", "chat Steve /sd register coins", "score Steve coins 7");
        try (Statement statement = db().createStatement()) {
            statement.execute("SET SESSION wait_timeout = 1");
        }
        Thread.sleep(3000);
        run("quit Steve");

        assertEquals(7, stored("coins", "Steve"));
    }

    @Test
    void quitWithAnUnsetScoreKeepsTheStoredRow() throws Exception {
        run("objective coins", "op Steve", "join Steve", "chat Steve /sd register coins");
        // A row written straight into the table while the in-game score stays unset: quit must not
        // replace the stored 5.
        try (PreparedStatement statement = db().prepareStatement("INSERT INTO sd_coins VALUES (?, 5)")) {
            statement.setString(1, uuid("Steve"));
            statement.executeUpdate();
        }
        run("quit Steve");

        assertEquals(5, stored("coins", "Steve"));
    }

    @Test
    void joinLoadsStoredScoresAndLeavesOthers() throws Exception {
        run("objective coins", "op Steve", "join Steve", "chat Steve /sd register coins", "score Steve coins 7", "quit Steve");
        // After the restart, coins is unset in game. Only a load from sd_coins can make it 7.
        // kills was never registered, so its 4 must stay.
        server.stop();
        start();
        String out = run("objective coins", "objective kills", "score Steve kills 4", "join Steve",
                "score Steve coins", "score Steve kills");

        assertTrue(out.contains("Steve's coins: 7"));
        assertTrue(out.contains("Steve's kills: 4"));
    }

    @Test
    void stopSavesOnlinePlayersThenClosesTheConnection() throws Exception {
        run("objective coins", "op Alex", "join Alex", "chat Alex /sd register coins", "score Alex coins 3");
        // stop disables the plug-in while Alex is still online, so the disable has to save Alex's
        // 3 itself.
        server.stop();

        // run with no lines just returns what was printed so far, which must be read before start
        // replaces the buffer.
        assertTrue(run().contains("MySQL connection closed"));
        // A second start reconnects, because stored needs a live connection through the plug-in.
        start();
        assertEquals(3, stored("coins", "Alex"));
    }
}
