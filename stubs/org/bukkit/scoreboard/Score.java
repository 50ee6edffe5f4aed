package org.bukkit.scoreboard;

/** Stand-in for the Bukkit API, which no registry serves here: only the members that the plug-in calls. */
public interface Score {

    boolean isScoreSet();

    int getScore();

    void setScore(int score);
}
