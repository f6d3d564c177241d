// Bukkit API stand-in.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Bukkit's Server declares many more methods than these six.
 */
public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    ScoreboardManager getScoreboardManager();
}
