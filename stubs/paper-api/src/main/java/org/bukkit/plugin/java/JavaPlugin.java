package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for the Bukkit plug-in base class (host API, not served). The server creates the
 * plug-in's main class from plugin.yml; the name, data folder (plugins/&lt;name&gt;), logger and
 * config.yml follow from it.
 */
public abstract class JavaPlugin implements CommandExecutor {
    private final Server server;
    private final String name;
    private final File dataFolder;
    private final File configFile;
    private final Logger logger;
    private YamlConfiguration config;

    protected JavaPlugin() {
        server = Bukkit.getServer();
        Map<String, Object> description = server == null ? null : server.pluginBeingLoaded();
        if (description == null) {
            throw new IllegalStateException("A plug-in is created by the server, from its plugin.yml");
        }
        name = String.valueOf(description.get("name"));
        dataFolder = new File(server.getPluginsFolder(), name);
        configFile = new File(dataFolder, "config.yml");
        logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Runs the plug-in's commands unless another executor is set; false sends the usage. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public final Server getServer() {
        return server;
    }

    public final String getName() {
        return name;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    /** The command of this plug-in with that name in plugin.yml, or null. */
    public Command getCommand(String commandName) {
        Command command = server.getPluginCommand(commandName);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** config.yml, read from the data folder on first use. */
    public YamlConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(configFile);
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Copies the config.yml that the plug-in ships, if any, unless the data folder has one. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                if (in != null) {
                    dataFolder.mkdirs();
                    Files.copy(in, configFile.toPath());
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not save config.yml", e);
            }
        }
    }
}
