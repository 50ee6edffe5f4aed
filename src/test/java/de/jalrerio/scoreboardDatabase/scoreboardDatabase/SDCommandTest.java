package de.jalrerio.scoreboardDatabase.scoreboardDatabase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 5 to 12: /sd and its subcommands as players type them on the stand-in server. */
class SDCommandTest extends ServerTest {

    @BeforeEach
    void opAlexAndBobOnline() {
        // Both objectives exist before anyone types, Alex is an op and Bob is not, so the
        // permission checks below can refuse Bob alone.
        run("objective coins", "objective kills", "op Alex", "join Alex", "join Bob");
    }

    @Test
    void helpWithOrWithoutTheWord() {
        // A bare /sd and /sd help each print the help once, which gives a count of 2. The split in
        // count uses limit -1, so a match at the very end of the output is still counted.
        assertEquals(2, count(run("chat Alex /sd", "chat Alex /sd help"), "/sd help -> Shows this message."));
    }

    @Test
    void registerAddsTheNameAndItsTableAlsoOnARepeat() throws Exception {
        String out = run("chat Alex /sd register coins", "chat Alex /sd register coins");

        // Registering a name twice is not refused: both attempts report success.
        assertEquals(2, count(out, "[Alex] [SD] Scoreboard [coins] has been registered."));
        // The name is still stored only once after the repeat.
        assertEquals(List.of("coins"), registered());
        // The backslash makes the underscore literal in SQL LIKE, so the pattern matches names
        // starting "sd_" and not "sd" followed by any character.
        assertEquals(List.of("sd_coins"), tables("sd\\_%"));
    }

    @Test
    void unregisterRemovesTheNameAndKeepsTheTable() throws Exception {
        String out = run("chat Alex /sd register coins", "chat Alex /sd unregister coins");

        assertTrue(out.contains("[coins] has been removed."));
        assertEquals(List.of(), registered());
        // Unregistering forgets the name but leaves sd_coins in place, so its stored scores
        // survive until /sd delete.
        assertEquals(List.of("sd_coins"), tables("sd\\_%"));
    }

    @Test
    void deleteDropsTheTable() throws Exception {
        String out = run("chat Alex /sd register coins", "chat Alex /sd delete coins");

        assertTrue(out.contains("Data for scoreboard 'coins' has been deleted."));
        assertEquals(List.of(), tables("sd\\_%"));
    }

    @Test
    void listSaysNoneOrNamesEach() {
        // This runs before anything is registered, so the list is empty and the "none" message
        // shows.
        assertTrue(run("chat Alex /sd list").contains("[Alex] [SD] No scoreboards registered."));
        String out = run("chat Alex /sd register coins", "chat Alex /sd register kills", "chat Alex /sd list");

        assertTrue(out.contains("[Alex] [SD] Registered scoreboards:"));
        assertTrue(out.contains("[Alex] - coins") && out.contains("[Alex] - kills"));
    }

    @Test
    void getReadsTheStoredScoreOfAPlayerWhoLeft() {
        // Bob's quit saves 42 to sd_coins, so the later get must read the database, because Bob is
        // no longer online.
        String out = run("chat Alex /sd register coins", "score Bob coins 42", "quit Bob", "chat Alex /sd get Bob coins");

        assertTrue(out.contains("[Alex] [coins] Bob's score: 42"));
    }

    @Test
    void unknownSubcommandAndTheConsoleAreRefused() {
        String out = run("chat Alex /sd foo", "/sd list");

        assertTrue(out.contains("[Alex] [SD] Unknown subcommand."));
        // The leading newline pins the message to the start of a line with no "[name] " prefix,
        // which is how the console sender's text is printed.
        assertTrue(out.contains("\n[SD] Only players can use this command."));
    }

    @Test
    void tabCompletionOffersWhatEachArgumentTakes() {
        String out = run("chat Alex /sd register coins", "tab Alex /sd ", "tab Alex /sd register ",
                "tab Alex /sd unregister ", "tab Alex /sd get ", "tab Alex /sd get Alex ", "tab Alex /sd list ",
                "chat Alex /sd unregister coins", "tab Alex /sd delete ");

        // Each tab line answers, in order: the subcommands; register offers objectives not yet
        // registered (kills); unregister offers registered names (coins); get's first argument
        // offers online players; its second offers registered names; list offers nothing. After
        // the unregister, delete still offers coins, because its table remains. The double space
        // in the removal message must match exactly.
        assertTrue(out.contains(String.join("\n", "[Alex] tab: register, unregister, list, delete, get, help",
                "[Alex] tab: kills", "[Alex] tab: coins", "[Alex] tab: Alex, Bob", "[Alex] tab: coins", "[Alex] tab: ",
                "[Alex] [SD] Scoreboard  [coins] has been removed.", "[Alex] tab: coins")));
    }

    @Test
    void aPlayerWhoIsNotOpIsRefused() throws Exception {
        String out = run("chat Bob /sd register coins", "chat Bob /sd unregister coins", "chat Bob /sd delete coins",
                "chat Bob /sd get Bob coins");

        assertEquals(4, count(out, "[Bob] [SD] You do not have permission to do this."));
        // The refused register must store nothing.
        assertEquals(List.of(), registered());
    }

    @Test
    void missingNamesGiveTheUsage() {
        String out = run("chat Alex /sd register", "chat Alex /sd unregister", "chat Alex /sd delete",
                "chat Alex /sd get Alex");

        for (String usage : List.of("register <scoreboardName>", "unregister <scoreboardName>",
                "delete <scoreboardName>", "get <player> <scoreboard>")) {
            assertTrue(out.contains("[Alex] [SD] Usage: /sd " + usage));
        }
    }

    @Test
    void unknownNamesAreReported() throws Exception {
        // Three separate failures: no objective named nothing exists, coins was never registered,
        // and no score was ever stored for Bob.
        String out = run("chat Alex /sd register nothing", "chat Alex /sd unregister coins", "chat Alex /sd get Bob coins");

        assertTrue(out.contains("Objective [nothing] does not exist in the MainScoreboard!"));
        assertTrue(out.contains("Scoreboard [coins] was not registered."));
        assertTrue(out.contains("No data found for Bob in scoreboard coins"));
        // The failed register must leave the registry empty.
        assertEquals(List.of(), registered());
    }
}
