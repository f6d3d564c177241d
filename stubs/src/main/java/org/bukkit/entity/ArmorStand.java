// Bukkit API stand-in.
package org.bukkit.entity;

public interface ArmorStand extends Entity {
    boolean isVisible();

    void setVisible(boolean visible);

    boolean isMarker();

    void setMarker(boolean marker);

    boolean isSmall();

    void setSmall(boolean small);

    void setBasePlate(boolean basePlate);

    void setCanPickupItems(boolean pickup);

    void setRemoveWhenFarAway(boolean remove);
}
