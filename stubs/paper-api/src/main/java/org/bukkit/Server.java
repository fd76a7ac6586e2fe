package org.bukkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Paper/Bukkit game server (the host program, not served): it loads a plug-in from
 * its plugin.yml, keeps the online players, commands, permission defaults, ban list and scheduler,
 * and does what a server does when a player joins, runs a command, picks up an item or clicks a
 * slot: it fires the event and, unless a listener cancelled it, applies the default outcome.
 */
public class Server {
    private static final ThreadLocal<Map<String, Object>> LOADING = new ThreadLocal<>();

    private final Logger logger = Logger.getLogger("Server");
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ItemFactory itemFactory = new ItemFactory();
    private final BanList nameBans = new BanList();
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            logger.info(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Starts a server whose plug-ins keep their data under folder/plugins/&lt;name&gt;. */
    public Server(File folder) {
        pluginsFolder = new File(folder, "plugins");
        Bukkit.setServer(this);
    }

    /**
     * Reads plugin.yml from the loader, creates its main class and registers its commands and the
     * defaults of its permissions; the plug-in is enabled through the plug-in manager.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new FileNotFoundException("plugin.yml");
            }
            description = new Yaml().load(in);
        }
        LOADING.set(description);
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                    .getDeclaredConstructor().newInstance();
        } finally {
            LOADING.remove();
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        if (declared != null) {
            declared.forEach((name, properties) -> commands.put(name.toLowerCase(Locale.ROOT),
                    new Command(name, properties == null ? null : (String) properties.get("usage"), plugin)));
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        if (permissions != null) {
            permissions.forEach((name, properties) -> permissionDefaults.put(name,
                    String.valueOf(properties == null ? "op" : properties.getOrDefault("default", "op"))));
        }
        logger.info("Loaded " + plugin.getName() + " " + description.get("version"));
        return plugin;
    }

    /** The plugin.yml of the plug-in whose main class is being created, read by its constructor. */
    public Map<String, Object> pluginBeingLoaded() {
        return LOADING.get();
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    public BanList getBanList(BanList.Type type) {
        return nameBans;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(onlinePlayers);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** The default of a permission from plugin.yml ("true", "false", "op" or "not op"); "op" when none. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    /** Sends the message to every online player and the console; returns how many players got it. */
    public int broadcastMessage(String message) {
        List<Player> players = new ArrayList<>(onlinePlayers);
        players.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    /** A player logs in: refused when banned by name, else online and the join event is fired. */
    public boolean join(Player player) {
        if (nameBans.isBanned(player.getName())) {
            logger.info(player.getName() + " was refused: banned: " + nameBans.getReason(player.getName()));
            return false;
        }
        onlinePlayers.add(player);
        logger.info(player.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return true;
    }

    /** Called when a player is kicked: the player leaves the game. */
    public void disconnect(Player player, String reason) {
        if (onlinePlayers.remove(player)) {
            logger.info(player.getName() + " left the game: " + reason);
        }
    }

    /**
     * Runs "name arg..." for the sender. An unknown command gets a message; when the executor returns
     * false, the sender gets the command's usage from plugin.yml.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        boolean handled = command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (!handled && command.getUsage() != null) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return handled;
    }

    /**
     * A player walks over a ground item; unless cancelled, its stack goes into the inventory and
     * the item leaves the ground, or keeps what does not fit.
     */
    public void pickup(Player player, Item item) {
        PlayerPickupItemEvent event = new PlayerPickupItemEvent(player, item);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            int left = player.getInventory().addItem(item.getItemStack());
            if (left == 0) {
                item.remove();
            } else {
                item.getItemStack().setAmount(left);
            }
        }
    }

    /**
     * A player clicks a slot of their inventory (a negative slot is outside it); unless cancelled,
     * the stack on the cursor and the one in the slot change places.
     */
    public void click(Player player, int slot) {
        InventoryClickEvent event = new InventoryClickEvent(player, slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && slot >= 0) {
            ItemStack inSlot = player.getInventory().getItem(slot);
            player.getInventory().setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(inSlot);
        }
    }
}
