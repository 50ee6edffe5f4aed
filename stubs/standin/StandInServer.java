/*
 * Runs the plug-in on the caller's thread from typed console lines. Join and quit fire their
 * events straight to the handlers that registerEvents collected, and chat and tab call a command
 * that plugin.yml declares. stop only calls onDisable, while the players stay in the online map.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft server, which no registry serves here. It loads the plug-in that
 * plugin.yml on the class path names, with its data folder at plugins/<name>/, holds the online
 * players, the ops and the main scoreboard, and takes console lines (see README.md) until stop.
 */
public class StandInServer implements Server, PluginManager, ScoreboardManager {

    private final File directory;
    private final PrintStream out;
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final StandInScoreboard mainScoreboard = new StandInScoreboard();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final CommandSender console = this::print;
    private JavaPlugin plugin;
    private boolean enabled;

    public StandInServer(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.console(line);
        }
        server.stop();
    }

    /** Reads plugin.yml, creates the main class with its commands and logger, and enables it. */
    public void start() throws IOException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<?, ?> commandSection = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        commandSection.forEach((commandName, properties) -> {
            PluginCommand command = new PluginCommand((String) commandName);
            commands.put(command.getName(), command);
            Object aliases = properties instanceof Map<?, ?> map ? map.get("aliases") : null;
            for (Object alias : aliases instanceof List<?> list ? list : List.of()) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        });
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, new File(directory, "plugins/" + name), logger, commands);
            plugin.onEnable();
            enabled = true;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + name, e);
        }
    }

    /** Disables the plug-in, as a server does when it stops; the players are still online then. */
    public void stop() {
        if (enabled) plugin.onDisable();
        enabled = false;
    }

    /** Runs one console line; README.md lists them. */
    public void console(String line) {
        String[] words = line.stripLeading().split(" +", 3);
        switch (words[0]) {
            case "join" -> {
                Player player = new StandInPlayer(words[1], ops, this::print);
                online.put(words[1], player);
                fire(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                Player player = online.get(words[1]);
                if (player != null) fire(new PlayerQuitEvent(player));
                online.remove(words[1]);
            }
            case "op" -> ops.add(words[1]);
            case "objective" -> mainScoreboard.addObjective(words[1]);
            case "score" -> score(words[1], words[2].split(" +"));
            case "chat" -> command(online.get(words[1]), words[2].substring(1), false);
            case "tab" -> command(online.get(words[1]), words[2].substring(1), true);
            default -> {
                if (line.startsWith("/")) command(console, line.substring(1), false);
                else print("Unknown console line: " + line);
            }
        }
    }

    private void score(String player, String[] objectiveAndValue) {
        var objective = mainScoreboard.getObjective(objectiveAndValue[0]);
        if (objective == null) {
            print("No objective " + objectiveAndValue[0]);
        } else if (objectiveAndValue.length > 1) {
            objective.getScore(player).setScore(Integer.parseInt(objectiveAndValue[1]));
        } else {
            var score = objective.getScore(player);
            print(player + "'s " + objectiveAndValue[0] + ": " + (score.isScoreSet() ? score.getScore() : "unset"));
        }
    }

    /** A trailing space starts an empty argument when tab completing, as in the game. */
    private void command(CommandSender sender, String text, boolean tab) {
        String[] words = text.split(" ", tab ? -1 : 0);
        PluginCommand command = commands.get(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (sender == null || command == null) {
            print("Unknown player or command: " + text);
        } else if (tab) {
            sender.sendMessage("tab: " + String.join(", ", command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    private void fire(Object event) {
        // Handlers run in the order they were registered, unlike Bukkit, which orders them by
        // EventPriority.
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getKey().invoke(handler.getValue(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace(out);
                }
            }
        }
    }

    /** Colour codes are left out, as a console without colours shows the text. */
    private void print(String message) {
        out.println(message.replaceAll("§.", ""));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned, unlike Bukkit, which also
        // takes its inherited public methods.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(Map.entry(method, listener));
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return this;
    }

    @Override
    public Scoreboard getMainScoreboard() {
        return mainScoreboard;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = online.get(name);
        return player != null ? player : new StandInPlayer(name, ops, this::print);
    }
}
