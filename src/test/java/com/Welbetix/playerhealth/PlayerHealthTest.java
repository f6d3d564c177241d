/*
 * Runs the PlayerHealth plugin on StandInServer: each test starts the server, which enables the
 * plugin named in plugin.yml, joins players, advances ticks, dispatches commands and then asserts
 * on the armor stands, teams, messages and log lines left behind. JUnit builds a new test
 * instance, and so a new server, for each test. The config file on disk is shared between tests
 * and is deleted first.
 */
package com.Welbetix.playerhealth;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.scoreboard.*;
import org.junit.jupiter.api.*;

import standin.*;

class PlayerHealthTest {
    private static final Path CONFIG = Path.of("plugins/PlayerHealth/config.yml");
    private final StandInServer server = new StandInServer();

    @BeforeEach
    void removeConfig() throws Exception {
        // Otherwise start would keep the reload test's config with custom hearts and height,
        // breaking the default-value asserts.
        Files.deleteIfExists(CONFIG);
    }

    /**
     * Expected stand name: a red label symbol, then full, half and empty heart symbols in the
     * ChatColor RED, GOLD and GRAY codes, then health over 20; 15 health is name(7, 1, 2, "15"),
     * which is 7.5 of 10 hearts.
     */
    private static String name(int full, int half, int empty, String health) {
        return "\u00a7c\u2764 " + "\u00a7c\u2764".repeat(full) + "\u00a76\ud83d\udc9b".repeat(half)
                + "\u00a77\ud83e\udd0d".repeat(empty) + "\u00a77 (" + health + "/20)";
    }

    private Stand only() {
        assertEquals(1, server.stands().size());
        return server.stands().get(0);
    }

    /**
     * Spawns an invisible, small marker stand at (x, 64, 0) with the given name, like a display
     * that no player owns.
     */
    private Stand orphan(double x, String name) {
        Stand stand = (Stand) server.spawnEntity(new Location(server, x, 64, 0), EntityType.ARMOR_STAND);
        stand.setVisible(false);
        stand.setMarker(true);
        stand.setSmall(true);
        stand.setCustomName(name);
        return stand;
    }

    @Test
    void enableWritesConfigAndDisableRemovesDisplays() throws Exception {
        List<String> log = new ArrayList<>();
        // ArrayList.add returns true, so the filter lets every record through and keeps its
        // message.
        Logger.getLogger("PlayerHealth").setFilter(record -> log.add(record.getMessage()));
        server.start();
        assertTrue(Files.exists(CONFIG));
        server.join("Alex", false);
        server.tick(10);
        only();
        server.stop();
        assertTrue(server.stands().isEmpty());
        assertEquals(List.of("PlayerHealth has been enabled!", "PlayerHealth has been disabled!"), log);
    }

    @Test
    void displayStandsOverJoinedPlayer() {
        server.start();
        server.join("Alex", false).teleport(new Location(server, 5, 64, -3));
        // Displays appear ten ticks after a join: none after nine, one after the tenth.
        server.tick(9);
        assertTrue(server.stands().isEmpty());
        server.tick(1);
        Stand stand = only();
        assertEquals(name(10, 0, 0, "20"), stand.customName);
        // The stand sits 2.3 above the player's y of 64; the reload test sets a height of 3 and
        // expects 67.
        assertEquals(List.of(5.0, 66.3, -3.0), List.of(stand.x, stand.y, stand.z));
        assertFalse(stand.isVisible() || stand.gravity || stand.basePlate);
        assertTrue(stand.isMarker() && stand.isSmall() && stand.invulnerable && stand.customNameVisible);
    }

    @Test
    void displayFollowsAndRefreshes() {
        server.start();
        StandInPlayer alex = server.join("Alex", false);
        server.tick(11);
        alex.teleport(new Location(server, 10, 64, 5));
        // The move and the damage both happen before one tick, which must apply both.
        alex.damage(5);
        server.tick(1); // tick 12: the health task runs on odd ticks only
        Stand stand = only();
        assertEquals(List.of(10.0, 66.3, 5.0), List.of(stand.x, stand.y, stand.z));
        assertEquals(name(7, 1, 2, "15"), stand.customName);
        server.tick(1);
        alex.heal(2);
        server.tick(1);
        assertEquals(name(8, 1, 1, "17"), stand.customName);
    }

    @Test
    void quitAndDeathRemoveDisplayAndRespawnBringsItBack() {
        server.start();
        StandInPlayer alex = server.join("Alex", false);
        StandInPlayer sam = server.join("Sam", false);
        server.tick(10);
        alex.quit();
        sam.damage(20);
        assertTrue(server.stands().isEmpty());
        sam.respawn();
        // After a respawn the display takes twenty ticks: none at tick 29, one at tick 30.
        server.tick(19);
        assertTrue(server.stands().isEmpty());
        server.tick(1);
        assertEquals(name(10, 0, 0, "20"), only().customName);
    }

    @Test
    void noDisplayForPlayerWhoQuitOrDiedBeforeIt() {
        server.start();
        server.join("Alex", false).quit();
        server.join("Sam", false).damage(20);
        // When creation is due, one player has gone and the other is dead, so no stand appears.
        server.tick(10);
        assertTrue(server.stands().isEmpty());
    }

    @Test
    void heartsShowHalvesAndEmpties() {
        server.start();
        StandInPlayer alex = server.join("Alex", false);
        server.tick(10);
        // 1 health left: no full, one half and nine empty hearts.
        alex.damage(19);
        server.tick(2);
        assertEquals(name(0, 1, 9, "1"), only().customName);
        // At 0.5 health no half heart shows, yet the number reads 1.
        alex.damage(0.5);
        server.tick(2);
        assertEquals(name(0, 0, 10, "1"), only().customName);
    }

    @Test
    void commandShowsHelpOrUsageOrRefusal() {
        server.start();
        StandInPlayer alex = server.join("Alex", false);
        server.dispatch(alex, "/playerhealth");
        assertEquals(4, alex.messages.size());
        assertEquals("\u00a76=== PlayerHealth Commands ===", alex.messages.get(0));
        List<String> got = new ArrayList<>();
        // A sender refused every permission gets plugin.yml's usage, which dispatch sends only
        // when onCommand returns false.
        server.dispatch(new CommandSender() {
            public void sendMessage(String message) { got.add(message); }

            public boolean hasPermission(String permission) { return false; }
        }, "/playerhealth");
        assertEquals(List.of("/playerhealth [reload|cleanup|recreate]"), got);
        alex.messages.clear();
        server.dispatch(alex, "/playerhealth reload");
        server.dispatch(alex, "/playerhealth cleanup");
        server.dispatch(alex, "/playerhealth recreate");
        String refusal = "\u00a7cYou don't have permission to use this command!";
        assertEquals(List.of("\u00a7cYou don't have permission to reload the configuration!", refusal, refusal),
                alex.messages);
    }

    @Test
    void reloadReadsConfigAgainAndRestartsTasks() throws Exception {
        server.start();
        StandInPlayer sam = server.join("Sam", true);
        server.tick(10);
        // The & codes become the same codes ChatColor uses; at 19 health that is nine '+' and one
        // 'o', with no empty heart.
        Files.writeString(CONFIG, "hearts:\n  full: '&a+'\n  half: '&eo'\n  empty: '&8-'\nhealth-display-height: 3\n");
        sam.damage(1);
        // No tick follows the damage, so the new name shows that reload refreshes the stand at
        // once.
        server.dispatch(sam, "/playerhealth reload");
        assertEquals(List.of("\u00a7aPlayerHealth configuration reloaded!"), sam.messages);
        Stand stand = only();
        assertEquals("\u00a7c\u2764 " + "\u00a7a+".repeat(9) + "\u00a7eo\u00a77 (19/20)", stand.customName);
        sam.teleport(new Location(server, 10, 64, 0));
        server.tick(1);
        // Height 3 puts the stand at 67 after the move.
        assertEquals(List.of(10.0, 67.0), List.of(stand.x, stand.y));
    }

    @Test
    void cleanupUnregistersHealthTeamsAndOrphans() {
        server.start();
        StandInPlayer sam = server.join("Sam", true);
        Scoreboard scoreboard = server.getMainScoreboard();
        scoreboard.registerNewTeam("health_alex");
        // Only the team with the health_ prefix is unregistered; healthy stays.
        scoreboard.registerNewTeam("healthy");
        Stand orphan = orphan(10, "\u2764");
        server.dispatch(sam, "/playerhealth cleanup");
        assertEquals(List.of("healthy"), scoreboard.getTeams().stream().map(Team::getName).toList());
        assertTrue(orphan.isDead());
        assertTrue(sam.messages.get(0).startsWith("\u00a7aAll PlayerHealth prefixes"));
    }

    @Test
    void recreateRemovesAllStandsAndMakesOnePerPlayer() {
        server.start();
        StandInPlayer sam = server.join("Sam", true);
        server.join("Alex", false).teleport(new Location(server, 10, 64, 0));
        server.tick(10);
        // Recreate removes this far orphan too and leaves one stand per player, in join order.
        Stand orphan = orphan(100, "\u2764");
        server.dispatch(sam, "/playerhealth recreate");
        assertTrue(orphan.isDead());
        assertEquals(List.of(0.0, 10.0), server.stands().stream().map(stand -> stand.x).toList());
        assertEquals(List.of("\u00a7aAll armor stands have been recreated!"), sam.messages);
    }

    @Test
    void orphansRemovedAtStartAndAfterLoadUnlessPlayerIsNear() {
        // Alex joins before start, when no listener is registered yet, and stands at the origin
        // for the distance checks.
        server.join("Alex", false);
        Stand near = orphan(4, "\u2764");
        orphan(6, "\u2764");
        Stand visible = orphan(6, "\u2764");
        visible.setVisible(true);
        Stand plain = orphan(6, "plain");
        server.start();
        // Start removed only the invisible stand named with the label symbol 6 blocks away; the
        // one 4 away, the visible one and the plainly named one stay.
        assertEquals(List.of(near, visible, plain), server.stands());
        Stand late = orphan(6, "\u2764");
        // A stand left after start lasts 39 ticks and goes at tick 40.
        server.tick(39);
        assertFalse(late.isDead());
        server.tick(1);
        assertTrue(late.isDead());
    }
}
