// Bukkit server stand-in: one world, ticks, events, players, commands and teams for the plugin in plugin.yml.
package standin;

import java.lang.reflect.Method;
import java.util.*;
import java.util.stream.Collectors;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.bukkit.scoreboard.*;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, World, PluginManager, BukkitScheduler, ScoreboardManager, Scoreboard {
    public final Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
    final List<Entity> entities = new ArrayList<>();
    final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private long ticks;
    private JavaPlugin plugin;

    public StandInServer() { Bukkit.setServer(this); }

    public void start() {
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        plugin.onEnable();
        callEvent(new ServerLoadEvent());
    }

    /**
     * Only calls onDisable; Bukkit also cancels the plugin's tasks and unregisters its listeners
     * when disabling it.
     */
    public void stop() { plugin.onDisable(); }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.next <= ticks) {
                    // A period of zero or less makes a one-shot task here; Bukkit's runTaskTimer
                    // treats a zero period as every tick.
                    task.cancelled = task.period <= 0;
                    task.next = ticks + task.period;
                    task.runnable.run();
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(name, op, new Location(this, 0, 64, 0));
        players.put(player.getUniqueId(), player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ");
        Map<?, ?> command = (Map<?, ?>) ((Map<?, ?>) description.get("commands")).get(words[0]);
        // Bukkit checks a command's permission declared in plugin.yml before onCommand; no such
        // check is made here.
        if (!plugin.onCommand(sender, new Command(words[0]) { }, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(((String) command.get("usage")).replace("<command>", words[0]));
        }
    }

    public List<Stand> stands() {
        return entities.stream().filter(Stand.class::isInstance).map(Stand.class::cast).collect(Collectors.toList());
    }

    public PluginManager getPluginManager() { return this; }

    public BukkitScheduler getScheduler() { return this; }

    public List<World> getWorlds() { return Collections.singletonList(this); }

    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

    public Player getPlayer(UUID id) { return players.get(id); }

    public ScoreboardManager getScoreboardManager() { return this; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /**
     * Always spawns an armor stand; the type argument is ignored.
     */
    public Entity spawnEntity(Location location, EntityType type) { return new Stand(location); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    public void callEvent(Event event) {
        handlers.forEach((method, listener) -> {
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.runnable = runnable;
        task.next = ticks + delay;
        task.period = period;
        tasks.add(task);
        return task;
    }

    public Scoreboard getMainScoreboard() { return this; }

    public Set<Team> getTeams() { return new HashSet<>(teams.values()); }

    public Team registerNewTeam(String name) {
        Team team = new Team() {
            public String getName() {
                return name;
            }

            public void unregister() {
                teams.remove(name);
            }
        };
        // Bukkit throws when the name is already registered; here the old team is replaced.
        teams.put(name, team);
        return team;
    }

    private static class Task implements BukkitTask {
        Runnable runnable;
        long next;
        long period;
        boolean cancelled;

        public void cancel() { cancelled = true; }
    }
}
