package org.bukkit;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The example that plays the server's part for 003_io on this stand-in (no Paper/Bukkit class): in a
 * new folder it loads the plug-in named by plugin.yml on the class path, enables it, joins two
 * players, runs commands, fires a pickup and inventory clicks, runs the scan timer with auto-ban off
 * and on, and prints what the plug-in did.
 */
public final class ExampleServer {
    private ExampleServer() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        System.setErr(System.out);
        // Bukkit's Server is an interface that the running game provides; this stub is a class
        // built here directly, and it registers itself with Bukkit, keeping plug-in data under a
        // new temporary folder.
        Server server = new Server(Files.createTempDirectory("example-server").toFile());
        JavaPlugin plugin = server.loadPlugin(ExampleServer.class.getClassLoader());
        server.getPluginManager().enablePlugin(plugin);
        System.out.println("Data folder " + plugin.getDataFolder() + ": " + Arrays.toString(plugin.getDataFolder().list()));

        step("Alex (operator: 40 diamonds in hand, a sword, bedrock) and Steve join");
        // Bukkit's Player is an interface that the server supplies; this stub lets the example
        // create a player from a name alone.
        Player alex = new Player("Alex");
        alex.setOp(true);
        alex.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 40));
        alex.getInventory().setItem(1, new ItemStack(Material.DIAMOND_SWORD, 1));
        alex.getInventory().setItem(2, new ItemStack(Material.BEDROCK, 1));
        Player steve = new Player("Steve");
        server.join(alex);
        server.join(steve);

        for (String command : new String[] {"antidupe", "antidupe viewmd5", "antidupe modifymd5 0123456789abcdef",
                "antidupe viewmd5", "antidupe modifymd5", "antidupe addcustom"}) {
            step("Alex: /" + command);
            server.dispatchCommand(alex, command);
        }
        step("Steve (no permission): /antidupe viewmd5");
        server.dispatchCommand(steve, "antidupe viewmd5");
        step("Console: antidupe viewmd5");
        server.dispatchCommand(server.getConsoleSender(), "antidupe viewmd5");

        step("Alex picks up 20 diamonds");
        server.pickup(alex, new Item(new ItemStack(Material.DIAMOND, 20)));
        showInventory(alex);
        step("Alex clicks slot 0 with 4 diamonds on the cursor, then outside the inventory (slot -999)");
        alex.setItemOnCursor(new ItemStack(Material.DIAMOND, 4));
        server.click(alex, 0);
        server.click(alex, -999);
        showInventory(alex);

        step("Alex duplicates the diamonds into slot 5; the scan timer runs");
        alex.getInventory().setItem(5, alex.getInventory().getItem(0).clone());
        server.getScheduler().tick(1);
        showInventory(alex);

        step("auto-ban-enabled: true in config.yml, the plug-in is reloaded; Alex duplicates the sword");
        server.getPluginManager().disablePlugin(plugin);
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        config.set("auto-ban-enabled", true);
        config.save(configFile);
        plugin = server.loadPlugin(ExampleServer.class.getClassLoader());
        server.getPluginManager().enablePlugin(plugin);
        alex.getInventory().setItem(6, alex.getInventory().getItem(1).clone());
        server.getScheduler().tick(1);
        step("Alex tries to join again");
        server.join(alex);

        server.getPluginManager().disablePlugin(plugin);
        for (String name : new String[] {"config.yml", "dupe_log.yml", "bans.yml"}) {
            step(name);
            System.out.print(Files.readString(new File(plugin.getDataFolder(), name).toPath()));
        }
    }

    private static void step(String title) {
        System.out.println();
        System.out.println("== " + title);
    }

    private static void showInventory(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                System.out.println("  slot " + slot + ": " + contents[slot]);
            }
        }
    }
}
