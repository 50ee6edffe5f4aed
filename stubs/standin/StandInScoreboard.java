/*
 * Objectives here carry only a name and a map of scores, without the display name, criteria or
 * display slot that Bukkit's Objective has.
 */
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Stand-in for the Minecraft server's main scoreboard: objectives by name, each with at most one
 * score per entry, which is either set or unset.
 */
public class StandInScoreboard implements Scoreboard {

    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    public void addObjective(String name) {
        objectives.putIfAbsent(name, new StandInObjective(name));
    }

    @Override
    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    @Override
    public Set<Objective> getObjectives() {
        return new LinkedHashSet<>(objectives.values());
    }

    private record StandInObjective(String name, Map<String, Integer> scores) implements Objective {

        StandInObjective(String name) {
            this(name, new HashMap<>());
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Score getScore(String entry) {
            return new Score() {
                @Override
                public boolean isScoreSet() {
                    return scores.containsKey(entry);
                }

                @Override
                public int getScore() {
                    return scores.getOrDefault(entry, 0);
                }

                @Override
                public void setScore(int score) {
                    scores.put(entry, score);
                }
            };
        }
    }
}
