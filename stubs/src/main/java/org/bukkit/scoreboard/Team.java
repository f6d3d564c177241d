// Bukkit API stand-in.
package org.bukkit.scoreboard;

public interface Team {
    String getName();

    void unregister();
}
