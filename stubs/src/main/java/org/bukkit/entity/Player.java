// Bukkit API stand-in.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    String getName();

    boolean isOnline();

    double getHealth();

    double getMaxHealth();
}
