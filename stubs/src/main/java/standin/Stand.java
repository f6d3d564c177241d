// Armor stand stand-in (nothing is picked up or despawns here).
package standin;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

public class Stand extends StandInEntity implements ArmorStand {
    public boolean visible = true;
    public boolean marker;
    public boolean small;
    public boolean basePlate = true;

    Stand(Location location) {
        super(location);
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isMarker() { return marker; }

    public void setMarker(boolean marker) { this.marker = marker; }

    public boolean isSmall() { return small; }

    public void setSmall(boolean small) { this.small = small; }

    public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }

    public void setCanPickupItems(boolean pickup) { }

    public void setRemoveWhenFarAway(boolean remove) { }
}
