// Player stand-in: health, death, respawn, quitting, messages, and permissions from plugin.yml's defaults.
package standin;

import java.util.*;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;

public class StandInPlayer extends StandInEntity implements Player {
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private final boolean op;
    private boolean online = true;
    private double health = 20;

    StandInPlayer(String name, boolean op, Location location) {
        super(location);
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public boolean isOnline() { return online; }

    public double getHealth() { return health; }

    /**
     * Fixed at 20 here; Bukkit returns the max-health attribute, which can be changed.
     */
    public double getMaxHealth() { return 20; }

    public void sendMessage(String message) {
        System.out.println(name + " gets: " + message);
        messages.add(message);
    }

    public boolean hasPermission(String permission) {
        Map<?, ?> declared = (Map<?, ?>) ((Map<?, ?>) world.description.get("permissions")).get(permission);
        String def = declared == null ? "op" : String.valueOf(declared.get("default"));
        return def.equals("true") || (def.equals("not op") ? !op : op && !def.equals("false"));
    }

    public void damage(double amount) {
        world.callEvent(new EntityDamageEvent(this));
        health = Math.max(0, health - amount);
        if (health == 0) {
            dead = true;
            world.callEvent(new PlayerDeathEvent(this));
        }
    }

    public void heal(double amount) {
        world.callEvent(new EntityRegainHealthEvent(this));
        health = Math.min(getMaxHealth(), health + amount);
    }

    public void respawn() {
        dead = false;
        health = getMaxHealth();
        world.callEvent(new PlayerRespawnEvent(this));
    }

    /**
     * Bukkit fires the quit event while the player is still among the online players; here the
     * player is removed first.
     */
    public void quit() {
        online = false;
        world.entities.remove(this);
        world.players.remove(getUniqueId());
        world.callEvent(new PlayerQuitEvent(this));
    }
}
