// Bukkit API stand-in: config and logger of the plug-in in plugin.yml.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final String name = (String) ((StandInServer) Bukkit.getServer()).description.get("name");
    private final File configFile = new File("plugins/" + name, "config.yml");
    private FileConfiguration config;

    public void onEnable() { }

    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Unlike Bukkit, a missing or unreadable file throws here, and keys absent from it get no
     * defaults from the bundled config.yml.
     */
    public void reloadConfig() {
        try (InputStream in = new FileInputStream(configFile)) {
            config = new FileConfiguration(new Yaml().load(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public Logger getLogger() { return Logger.getLogger(name); }

    public Server getServer() { return Bukkit.getServer(); }
}
