// Bukkit API stand-in.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    Set<Team> getTeams();

    Team registerNewTeam(String name);
}
