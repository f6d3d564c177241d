/*
 * Shows each player's health as the floating name of an invisible marker armor stand kept above
 * the player's head. Join and respawn schedule a stand's creation, and quit and death remove it.
 * The UUID-keyed map playerHealthDisplays is the state that every handler, timer and command
 * reads. A one-tick timer moves each tracked stand to the player's location plus the configured
 * height, and a two-tick timer plus the damage and heal handlers rewrite its text. Stands are
 * found without the map by being invisible, marker, small and named with a heart, which lets the
 * cleanup routines remove leftovers after restarts.
 */
package com.Welbetix.playerhealth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class PlayerHealth extends JavaPlugin implements Listener {

    /**
     * Entries are added only by setupArmorStandHealth; a player whose stand failed to spawn has no
     * entry, so neither timer retries them.
     */
    private Map<UUID, ArmorStand> playerHealthDisplays = new HashMap<>();
    /**
     * These hold text with '&' colour codes already translated, and only getHealthDisplay uses
     * them; they do not affect how cleanup recognises stands.
     */
    private String heartFull;
    private String heartHalf;
    private String heartEmpty;
    /**
     * This is the vertical offset in blocks, applied both at spawn and on every per-tick teleport;
     * it defaults to 2.3.
     */
    private double healthDisplayHeight;
    /**
     * The task handles are kept so onDisable and the reload command can cancel the timers before
     * replacing them.
     */
    private BukkitTask positionTask;
    private BukkitTask healthTask;

    /**
     * Config is loaded before the timers start so that height and heart strings are set on their
     * first run. Players already online at enable get no stand here, only from join, respawn,
     * reload or recreate.
     */
    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Load configuration
        loadConfig();

        // Register events
        getServer().getPluginManager().registerEvents(this, this);

        // Clean up any orphaned armor stands
        cleanupOrphanedArmorStands();

        // Start the position update task (runs every tick)
        positionTask = new BukkitRunnable() {
            @Override
            public void run() {
                updateAllArmorStandPositions();
            }
        }.runTaskTimer(this, 0L, 1L); // Run every tick

        // Start the health update task (runs every 2 ticks)
        healthTask = new BukkitRunnable() {
            @Override
            public void run() {
                updateAllArmorStandHealth();
            }
        }.runTaskTimer(this, 0L, 2L);

        getLogger().info("PlayerHealth has been enabled!");
    }

    /**
     * The timers are cancelled before the stands are removed, so the position timer cannot spawn
     * replacements after cleanup.
     */
    @Override
    public void onDisable() {
        // Cancel tasks
        if (positionTask != null) {
            positionTask.cancel();
        }
        if (healthTask != null) {
            healthTask.cancel();
        }

        // Remove all armor stands
        cleanupAllArmorStands();

        getLogger().info("PlayerHealth has been disabled!");
    }

    /**
     * Cleanup runs again 40 ticks after the load event, when worlds and entities are in place.
     */
    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        // Clean up orphaned armor stands shortly after the server loads
        Bukkit.getScheduler().runTaskLater(this, this::cleanupOrphanedArmorStands, 40L);
    }

    /**
     * reloadConfig re-reads the file from disk, so the reload command picks up edits; a missing
     * key falls back to the shown default.
     */
    private void loadConfig() {
        reloadConfig();
        heartFull = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("hearts.full", "&c\u2764"));
        heartHalf = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("hearts.half", "&6\ud83d\udc9b"));
        heartEmpty = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("hearts.empty", "&7\ud83e\udd0d"));
        healthDisplayHeight = getConfig().getDouble("health-display-height", 2.3);
    }

    /**
     * Only stands matching every display trait are removed, and any such stand within 5 blocks of
     * an online player is spared. Live displays sit at the player plus the height (2.3 by
     * default), so they survive only while that height keeps them under 5 blocks away.
     */
    private void cleanupOrphanedArmorStands() {
        int cleaned = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof ArmorStand) {
                    ArmorStand armorStand = (ArmorStand) entity;
                    // Check if it's our health display armor stand
                    if (!armorStand.isVisible() &&
                            armorStand.isMarker() &&
                            armorStand.isSmall() &&
                            armorStand.getCustomName() != null &&
                            armorStand.getCustomName().contains("\u2764")) {

                        // Keep it if any player is within 5 blocks
                        boolean hasNearbyPlayer = false;
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            // The world check comes first because Location.distance throws when
                            // the two locations are in different worlds.
                            if (player.getWorld().equals(armorStand.getWorld()) &&
                                    player.getLocation().distance(armorStand.getLocation()) < 5) {
                                hasNearbyPlayer = true;
                                break;
                            }
                        }

                        if (!hasNearbyPlayer) {
                            armorStand.remove();
                            cleaned++;
                        }
                    }
                }
            }
        }
        if (cleaned > 0) {
            getLogger().info("Cleaned up " + cleaned + " orphaned armor stands");
        }
    }

    /**
     * Tracked stands are removed and the map is cleared. The world scan then removes every
     * matching stand, near a player or not, so nothing is left for the timers to move.
     */
    private void cleanupAllArmorStands() {
        // Remove from stored map
        for (ArmorStand armorStand : playerHealthDisplays.values()) {
            if (armorStand != null && !armorStand.isDead()) {
                armorStand.remove();
            }
        }
        playerHealthDisplays.clear();

        // Also clean up any orphaned ones
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof ArmorStand) {
                    ArmorStand armorStand = (ArmorStand) entity;
                    // Check if it's our health display armor stand
                    if (!armorStand.isVisible() &&
                            armorStand.isMarker() &&
                            armorStand.isSmall() &&
                            armorStand.getCustomName() != null &&
                            armorStand.getCustomName().contains("\u2764")) {
                        armorStand.remove();
                    }
                }
            }
        }
    }

    /**
     * The stand is created 10 ticks after joining rather than during the join event.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Delay slightly before creating the display
        Bukkit.getScheduler().runTaskLater(this, () -> setupArmorStandHealth(player), 10L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        removeArmorStand(event.getPlayer());
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The entry is dropped on death, so the position timer does not recreate the stand before
        // respawn.
        removeArmorStand(event.getEntity());
    }

    /**
     * The stand is rebuilt 20 ticks after respawn; until then the player has no display.
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Delay before recreating the display after respawn
        Bukkit.getScheduler().runTaskLater(this, () -> setupArmorStandHealth(player), 20L);
    }

    /**
     * The event fires before the new health is applied, so the text is rebuilt one tick later to
     * read the post-damage value.
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // Update health display after damage
            Bukkit.getScheduler().runTaskLater(this, () -> updateArmorStandHealthDisplay(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerHeal(EntityRegainHealthEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // Update health display after healing
            Bukkit.getScheduler().runTaskLater(this, () -> updateArmorStandHealthDisplay(player), 1L);
        }
    }

    /**
     * Any old stand is removed first, so repeated calls (join and reload, for example) leave at
     * most one per player. The online/dead check follows removal, so a player who left or died
     * during the scheduled delay ends with no stand. On a spawn failure only a warning is logged
     * and no entry is stored.
     */
    private void setupArmorStandHealth(Player player) {
        // Remove existing armor stand if any
        removeArmorStand(player);

        if (!player.isOnline() || player.isDead()) return;

        try {
            // Create armor stand
            ArmorStand armorStand = (ArmorStand) player.getWorld().spawnEntity(
                    player.getLocation().add(0, healthDisplayHeight, 0),
                    EntityType.ARMOR_STAND
            );

            // Configure armor stand
            armorStand.setVisible(false);
            // Showing the custom name is what makes the text visible. The marker flag, small size
            // and invisibility are also the traits the cleanup scans match on.
            armorStand.setCustomNameVisible(true);
            // With gravity off, the stand stays exactly where the position timer last teleported
            // it between ticks.
            armorStand.setGravity(false);
            armorStand.setMarker(true);
            armorStand.setSmall(true);
            armorStand.setBasePlate(false);
            armorStand.setCanPickupItems(false);
            armorStand.setRemoveWhenFarAway(false);

            // Make it invulnerable
            armorStand.setInvulnerable(true);

            // Set initial name
            updateArmorStandHealthText(player, armorStand);

            // Store the armor stand
            playerHealthDisplays.put(player.getUniqueId(), armorStand);

        } catch (Exception e) {
            getLogger().warning("Failed to create armor stand for player " + player.getName() + ": " + e.getMessage());
        }
    }

    /**
     * A UUID with no entry gives null and nothing happens; the isDead check skips stands that are
     * already gone.
     */
    private void removeArmorStand(Player player) {
        ArmorStand armorStand = playerHealthDisplays.remove(player.getUniqueId());
        if (armorStand != null && !armorStand.isDead()) {
            armorStand.remove();
        }
    }

    /**
     * Bukkit.getPlayer returns null for offline players, so those entries fall into the removal
     * branch. A missing or dead stand for a live player is respawned rather than dropped.
     */
    private void updateAllArmorStandPositions() {
        // Iterate over a copy, since entries may be removed or recreated below
        for (Map.Entry<UUID, ArmorStand> entry : new HashMap<>(playerHealthDisplays).entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            ArmorStand armorStand = entry.getValue();

            if (player != null && player.isOnline() && !player.isDead()) {
                if (armorStand != null && !armorStand.isDead()) {
                    try {
                        // The stand is moved every tick so it follows the player's position,
                        // including when they change worlds.
                        armorStand.teleport(player.getLocation().add(0, healthDisplayHeight, 0));
                    } catch (Exception e) {
                        // If teleportation fails, try to recreate the armor stand
                        setupArmorStandHealth(player);
                    }
                } else {
                    // Armor stand is dead or null, recreate it
                    setupArmorStandHealth(player);
                }
            } else {
                // Player is offline/dead, remove armor stand
                if (armorStand != null && !armorStand.isDead()) {
                    armorStand.remove();
                }
                // It is safe to remove from the live map here because the loop walks the copy.
                playerHealthDisplays.remove(entry.getKey());
            }
        }
    }

    /**
     * This iterates the live map without a copy, which works because updateArmorStandHealthText
     * only renames the stand and never changes the map.
     */
    private void updateAllArmorStandHealth() {
        for (Map.Entry<UUID, ArmorStand> entry : playerHealthDisplays.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            ArmorStand armorStand = entry.getValue();

            if (player != null && player.isOnline() && !player.isDead() &&
                    armorStand != null && !armorStand.isDead()) {
                updateArmorStandHealthText(player, armorStand);
            }
        }
    }

    /**
     * This is used by the damage and heal handlers; a player without a tracked stand is ignored.
     */
    private void updateArmorStandHealthDisplay(Player player) {
        ArmorStand armorStand = playerHealthDisplays.get(player.getUniqueId());
        if (armorStand != null && !armorStand.isDead() && player.isOnline() && !player.isDead()) {
            updateArmorStandHealthText(player, armorStand);
        }
    }

    /**
     * The text is a red heart, the heart bar, then grey "(health/max)" rounded half-up by %.0f:
     * health 13.5 of 20 gives "(14/20)". The fixed leading heart is what the cleanup scans look
     * for, whatever hearts are configured.
     */
    private void updateArmorStandHealthText(Player player, ArmorStand armorStand) {
        if (armorStand == null || armorStand.isDead() || !player.isOnline() || player.isDead()) return;

        String healthDisplay = getHealthDisplay(player);
        String displayText = ChatColor.RED + "\u2764 " + healthDisplay +
                ChatColor.GRAY + " (" +
                String.format("%.0f", player.getHealth()) + "/" +
                String.format("%.0f", player.getMaxHealth()) + ")";

        armorStand.setCustomName(displayText);
    }

    /**
     * Each heart is two health points. For health 7 and max 20, hearts is 3.5, giving 3 full, one
     * half and 10 - 4 = 6 empty, which is 10 symbols. A remainder under half a heart shows as
     * empty, so health 0.9 gives 10 empty hearts.
     */
    private String getHealthDisplay(Player player) {
        double health = player.getHealth();
        double maxHealth = player.getMaxHealth();
        double hearts = health / 2; // Convert health points to hearts
        double maxHearts = maxHealth / 2;

        StringBuilder display = new StringBuilder();

        // Full hearts
        int fullHearts = (int) Math.floor(hearts);
        for (int i = 0; i < fullHearts; i++) {
            display.append(heartFull);
        }

        // Half hearts
        if (hearts - fullHearts >= 0.5) {
            display.append(heartHalf);
            // The half heart counts as a filled slot so the empty loop pads only the remaining
            // slots.
            fullHearts++;
        }

        // Empty hearts
        int emptyHearts = (int) maxHearts - fullHearts;
        for (int i = 0; i < emptyHearts; i++) {
            display.append(heartEmpty);
        }

        return display.toString();
    }

    /**
     * This unregisters every team on the main scoreboard whose name starts with "health_";
     * failures are logged rather than thrown. Only the cleanup subcommand calls it.
     */
    private void cleanupAllTeamPrefixes() {
        // Unregisters any leftover "health_" prefix teams
        try {
            Scoreboard mainScoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
            for (Team team : mainScoreboard.getTeams()) {
                if (team.getName().startsWith("health_")) {
                    team.unregister();
                }
            }
            getLogger().info("All health-related team prefixes have been cleaned up!");
        } catch (Exception e) {
            getLogger().warning("Failed to cleanup team prefixes: " + e.getMessage());
        }
    }

    /**
     * Each recognised subcommand returns true even when permission is denied. The help text
     * appears for no argument or an unknown one, given playerhealth.use. Returning false, for
     * another command or without that permission, lets Bukkit show the usage message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("playerhealth")) {
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("reload")) {
                    if (sender.hasPermission("playerhealth.reload")) {
                        // Cancel existing tasks
                        if (positionTask != null) {
                            positionTask.cancel();
                        }
                        if (healthTask != null) {
                            healthTask.cancel();
                        }

                        // Clean up all armor stands
                        cleanupAllArmorStands();

                        // Reload config
                        loadConfig();

                        // Restart tasks
                        positionTask = new BukkitRunnable() {
                            @Override
                            public void run() {
                                updateAllArmorStandPositions();
                            }
                        }.runTaskTimer(this, 0L, 1L);

                        // The timers restart only after loadConfig, so their first runs already
                        // use the new height and hearts.
                        healthTask = new BukkitRunnable() {
                            @Override
                            public void run() {
                                updateAllArmorStandHealth();
                            }
                        }.runTaskTimer(this, 0L, 2L);

                        // Recreate armor stands for online players
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            // This is needed because cleanup emptied the map and the timers only
                            // serve existing entries; without it no one would show a display until
                            // they rejoin or respawn.
                            setupArmorStandHealth(player);
                        }

                        sender.sendMessage(ChatColor.GREEN + "PlayerHealth configuration reloaded!");
                        return true;
                    }
                    sender.sendMessage(ChatColor.RED + "You don't have permission to reload the configuration!");
                    return true;
                } else if (args[0].equalsIgnoreCase("cleanup")) {
                    if (sender.hasPermission("playerhealth.admin")) {
                        // Unlike recreate, this spares matching stands within 5 blocks of a
                        // player, so current displays stay.
                        cleanupAllTeamPrefixes();
                        cleanupOrphanedArmorStands();
                        sender.sendMessage(ChatColor.GREEN + "All PlayerHealth prefixes and orphaned armor stands have been cleaned up!");
                        return true;
                    }
                    sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                } else if (args[0].equalsIgnoreCase("recreate")) {
                    if (sender.hasPermission("playerhealth.admin")) {
                        // After every stand is removed, setup skips dead players, who get their
                        // stand back on respawn.
                        cleanupAllArmorStands();
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            setupArmorStandHealth(player);
                        }
                        sender.sendMessage(ChatColor.GREEN + "All armor stands have been recreated!");
                        return true;
                    }
                    sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
            }

            if (sender.hasPermission("playerhealth.use")) {
                sender.sendMessage(ChatColor.GOLD + "=== PlayerHealth Commands ===");
                sender.sendMessage(ChatColor.YELLOW + "/playerhealth reload" + ChatColor.GRAY + " - Reload configuration");
                sender.sendMessage(ChatColor.YELLOW + "/playerhealth cleanup" + ChatColor.GRAY + " - Remove orphaned armor stands and old prefixes");
                sender.sendMessage(ChatColor.YELLOW + "/playerhealth recreate" + ChatColor.GRAY + " - Recreate all armor stands");
                return true;
            }
        }
        return false;
    }
}
