// The README's example: PlayerHealth on the stand-in server, for two players.
package standin;

import java.io.File;

import org.bukkit.Location;

public class Example {
    public static void main(String[] args) {
        StandInServer server = new StandInServer();
        server.start();
        System.out.println("plugins/PlayerHealth/config.yml present: " + new File("plugins/PlayerHealth/config.yml").exists());
        StandInPlayer alex = server.join("Alex", false);
        StandInPlayer sam = server.join("Sam", true);
        step(server, "Alex and Sam (op) joined", 10);
        alex.damage(5);
        step(server, "Alex took 5 damage", 1);
        alex.heal(2);
        step(server, "Alex healed 2", 1);
        sam.teleport(new Location(server, 10, 64, 5));
        step(server, "Sam moved to 10 64 5", 1);
        server.dispatch(alex, "/playerhealth");
        server.dispatch(alex, "/playerhealth reload");
        server.dispatch(sam, "/playerhealth recreate");
        step(server, "commands run", 1);
        server.stop();
        System.out.println("Health stands left: " + server.stands().size());
    }

    private static void step(StandInServer server, String what, int ticks) {
        server.tick(ticks);
        System.out.println("-- " + what + ":");
        for (Stand stand : server.stands()) {
            System.out.println(stand.customName + " at " + stand.x + " " + stand.y + " " + stand.z);
        }
    }
}
