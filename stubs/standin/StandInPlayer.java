package standin;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Stand-in for a player of the Minecraft server, as an offline-mode server makes one: the UUID
 * comes from the name, an op has every permission and any other player none, and what the
 * player is sent goes to the console with the player's name in front.
 */
public class StandInPlayer implements Player {

    private final String name;
    private final Set<String> ops;
    private final Consumer<String> console;

    public StandInPlayer(String name, Set<String> ops, Consumer<String> console) {
        this.name = name;
        this.ops = ops;
        this.console = console;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return ops.contains(name);
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        // The stand-in shows every player the main scoreboard, the only one it has.
    }

    @Override
    public void sendMessage(String message) {
        console.accept("[" + name + "] " + message);
    }
}
