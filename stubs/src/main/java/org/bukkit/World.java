// Bukkit API stand-in.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface World {
    List<Entity> getEntities();

    Entity spawnEntity(Location location, EntityType type);
}
