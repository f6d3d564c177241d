// Entity stand-in: a place in the world, a custom name and flags.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class StandInEntity implements Entity {
    final StandInServer world;
    private final UUID id = UUID.randomUUID();
    public double x;
    public double y;
    public double z;
    boolean dead;
    public String customName;
    public boolean customNameVisible;
    public boolean gravity = true;
    public boolean invulnerable;

    StandInEntity(Location location) {
        world = (StandInServer) location.getWorld();
        teleport(location);
        world.entities.add(this);
    }

    public UUID getUniqueId() { return id; }

    public World getWorld() { return world; }

    public Location getLocation() { return new Location(world, x, y, z); }

    /**
     * Always succeeds and ignores the target's world; Bukkit's teleport can refuse and return
     * false.
     */
    public boolean teleport(Location location) {
        x = location.getX();
        y = location.getY();
        z = location.getZ();
        return true;
    }

    public boolean isDead() { return dead; }

    public void remove() {
        dead = true;
        world.entities.remove(this);
    }

    public String getCustomName() { return customName; }

    public void setCustomName(String name) { customName = name; }

    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }

    public void setGravity(boolean gravity) { this.gravity = gravity; }

    public void setInvulnerable(boolean flag) { invulnerable = flag; }
}
