package org.bukkit.scoreboard;

import java.util.Set;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface Scoreboard {

    Objective getObjective(String name);

    Set<Objective> getObjectives();
}
