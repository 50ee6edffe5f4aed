/*
 * Handles the /scoreboarddatabase subcommands and their tab completion. onCommand turns away
 * non-player senders and shows help when no argument is given. Otherwise it sends the lowercased
 * first argument to register, unregister, delete, list, help or get; where a subcommand requires
 * one, it checks permission and argument count before calling ScoreboardManager. onTabComplete
 * builds its suggestions from the same manager and the main scoreboard, so most suggestions cost a
 * database query.
 */
package de.jalrerio.scoreboardDatabase.scoreboardDatabase.commands;

import de.jalrerio.scoreboardDatabase.scoreboardDatabase.ScoreboardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;
import org.jetbrains.annotations.NotNull;

public class SDCommand implements CommandExecutor, TabCompleter {

    private final ScoreboardManager scoreboardManager;

    public SDCommand(ScoreboardManager scoreboardManager) {
        this.scoreboardManager = scoreboardManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The pattern variable gives a Player for the permission checks and replies below.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§f[§6S§eD§f] §cOnly players can use this command.");
            return true;
        }

        // With no subcommand the help text is shown, as with help.
        if (args.length == 0) {
            player.sendMessage("§6Scoreboard§fDatabase\n" +
                    "--------   --------\n" +
                    "/§6sd §eregister §f-> Registers a scoreboard objective to be saved/loaded in the database when a player leaves/joins.\n\n" +
                    " /§6sd §eunregister §f-> Unregisters a scoreboard. The data will no longer be updated or loaded for players.\n\n" +
                    "/§6sd §edelete §f-> Deletes all saved data for an unregistered scoreboard from the database.\n\n" +
                    "/§6sd §elist §f-> Displays a list of all currently registered scoreboard.\n\n" +
                    "/§6sd §ehelp §f-> Shows this message.\n" +
                    "--------   --------");
            return true;
        }

        // Only the subcommand is lowercased; scoreboard and player names in later arguments keep
        // their case, and the registry compares them as typed.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "register" -> {
                // register, unregister and delete all require the same scoreboard.register
                // permission.
                if (!player.hasPermission("scoreboard.register")) {
                    player.sendMessage("§f[§6S§eD§f] §cYou do not have permission to do this.");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage("§f[§6S§eD§f] Usage: §f/§6sd §eregister §f<scoreboardName>");
                    return true;
                }

                // The manager sends its own success or error message, so nothing more is sent
                // here.
                scoreboardManager.registerScoreboard(args[1], player);
            }
            case "unregister" -> {
                if (!player.hasPermission("scoreboard.register")) {
                    player.sendMessage("§f[§6S§eD§f] §cYou do not have permission to do this.");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage("§f[§6S§eD§f] Usage: §f/§6sd §eunregister §f<scoreboardName>");
                    return true;
                }

                // False also covers a database error, which is then reported as not registered.
                boolean removed = scoreboardManager.unregisterScoreboard(args[1]);
                if (removed) {
                    player.sendMessage("§f[§6S§eD§f] §aScoreboard §e [" + args[1] + "] §ahas been removed.");
                } else {
                    player.sendMessage("§f[§6S§eD§f] §cScoreboard §e[" + args[1] + "] §cwas not registered.");
                }
            }
            case "delete" -> {
                if (!player.hasPermission("scoreboard.register")) {
                    player.sendMessage("§f[§6S§eD§f] §cYou do not have permission to do this.");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage("§f[§6S§eD§f] Usage: §f/§6sd §edelete §f<scoreboardName>");
                    return true;
                }

                // True whenever the DROP ran, including when no sd_ table existed; false only on
                // an SQL error.
                boolean deleted = scoreboardManager.deleteScoreboardData(args[1]);
                if (deleted) {
                    player.sendMessage("§f[§6S§eD§f] §aData for scoreboard §c'" + args[1] + "' §ahas been deleted.");
                } else {
                    player.sendMessage("§f[§6S§eD§f] §cNo data found or error occurred while deleting.");
                }
            }
            // list and help need no permission.
            case "list" -> {
                Set<String> registered = scoreboardManager.getRegisteredScoreboards();
                if (registered.isEmpty()) {
                    player.sendMessage("§f[§6S§eD§f] §eNo scoreboards registered.");
                } else {
                    player.sendMessage("§f[§6S§eD§f] §7Registered scoreboards:");
                    for (String name : registered) {
                        player.sendMessage("§8- §f" + name);
                    }
                }
            }
            case "help" -> {
                player.sendMessage("§6Scoreboard§fDatabase\n" +
                        "--------   --------\n" +
                        "/§6sd §eregister §f-> Registers a scoreboard objective to be saved/loaded in the database when a player leaves/joins.\n\n" +
                        "/§6sd §eunregister §f-> Unregisters a scoreboard. The data will no longer be updated or loaded for players.\n\n" +
                        "/§6sd §edelete §f-> Deletes all saved data for an unregistered scoreboard from the database.\n\n" +
                        "/§6sd §elist §f-> Displays a list of all currently registered scoreboard.\n\n" +
                        "/§6sd §ehelp §f-> Shows this message.\n" +
                        "--------   --------");
            }

            // get needs scoreboard.get and takes the player name first, then the scoreboard name.
            case "get" -> {
                if (!player.hasPermission("scoreboard.get")){
                    player.sendMessage("§f[§6S§eD§f] §cYou do not have permission to do this.");
                return true;
                }
                if (args.length < 3) {
                    player.sendMessage("§f[§6S§eD§f] Usage: §f/§6sd §eget §f<player> <scoreboard>");
                    return true;
                }

                // The name becomes an OfflinePlayer, and that player's UUID keys the lookup in the
                // sd_ table.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                String scoreboardName = args[2];

                // getPlayerScore creates the sd_ table when it is missing, so asking about an
                // unregistered name leaves an empty table behind.
                Integer score = scoreboardManager.getPlayerScore(scoreboardName, target.getUniqueId());
                if (score != null) {
                    player.sendMessage("§7[§6" + scoreboardName + "§7] §e" + target.getName() + "§f's score: §a" + score);
                } else {
                    player.sendMessage("§cNo data found for §e" + target.getName() + " §cin scoreboard §6" + scoreboardName);
                }
            }
            // The listed choices leave out get, which is handled above.
            default -> player.sendMessage("§f[§6S§eD§f] §cUnknown subcommand. Use: register, unregister, list, delete, help.");
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // First argument: all six subcommands, returned without filtering by what has been typed.
        if (args.length == 1) return Arrays.asList("register", "unregister", "list", "delete","get","help");
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            switch (sub) {
                case "register" -> {
                    // Suggests main-scoreboard objectives that are not yet registered.
                    Set<String> registered = scoreboardManager.getRegisteredScoreboards();
                    List<String> toRegister = new ArrayList<>();

                    for (Objective obj : Bukkit.getScoreboardManager().getMainScoreboard().getObjectives()) {
                        if (!registered.contains(obj.getName())) {
                            toRegister.add(obj.getName());
                        }
                    }
                    return toRegister;
                }
                case "unregister" -> {
                    return new ArrayList<>(scoreboardManager.getRegisteredScoreboards());
                }
                case "delete" -> {
                    // Suggests sd_ tables that have no registry row, the ones delete is meant for.
                    return new ArrayList<>(scoreboardManager.getScoreboardsWithDataButNotRegistered());
                }
                case "get" -> {
                    // Suggests only online players, though get also accepts other names.
                    return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
                }
            }
        }

        // Third argument of get: the registered scoreboard names.
        if (args.length == 3 && args[0].equalsIgnoreCase("get")) {
            // Scoreboardnamen vorschlagen
            Set<String> registered = scoreboardManager.getRegisteredScoreboards();
            return new ArrayList<>(registered);
        }

        return Collections.emptyList();
    }
}
