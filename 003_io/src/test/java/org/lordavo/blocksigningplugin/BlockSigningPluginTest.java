package org.lordavo.blocksigningplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.BanList;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it from plugin.yml and drives it. */
class BlockSigningPluginTest {
    private static final String NO_PERMISSION = "§cYou don't have permission to use this command!";
    private static final String USAGE = "§cUsage: /antidupe [addcustom|modifymd5 [custom-md5]|viewmd5]";

    @TempDir
    File folder;
    private Server server;
    private JavaPlugin plugin;

    /** Starts the server with the plug-in; a config.yml given beforehand is written first. */
    private void start(String configYaml) throws Exception {
        server = new Server(folder);
        File data = new File(folder, "plugins/BlockSigningPlugin");
        if (configYaml != null) {
            data.mkdirs();
            Files.writeString(new File(data, "config.yml").toPath(), configYaml);
        }
        plugin = server.loadPlugin(getClass().getClassLoader());
        server.getPluginManager().enablePlugin(plugin);
    }

    private Player join(String name, boolean op, ItemStack... slots) {
        Player player = new Player(name);
        player.setOp(op);
        for (int slot = 0; slot < slots.length; slot++) {
            player.getInventory().setItem(slot, slots[slot]);
        }
        server.join(player);
        return player;
    }

    private String md5(ItemStack stack) {
        return stack.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "md5"), PersistentDataType.STRING);
    }

    private YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), name));
    }

    private static String last(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    @Test
    void enableWritesItsFilesAndRegistersListenerTimerAndCommand() throws Exception {
        start(null);
        YamlConfiguration config = file("config.yml");
        assertEquals(5, config.getInt("scan-interval-seconds", 0));
        assertFalse(config.getBoolean("auto-ban-enabled", true));
        assertEquals(List.of("BEDROCK", "BARRIER"), config.getStringList("blacklisted-items"));
        assertEquals(List.of("CUSTOM_SWORD", "MY_SPECIAL_ITEM"), config.getStringList("custom-items"));
        assertEquals("PlayerName", file("bans.yml").get("550e8400-e29b-41d4-a716-446655440000.name"));
        assertTrue(new File(plugin.getDataFolder(), "dupe_log.yml").isFile());

        Player alex = join("Alex", true, new ItemStack(Material.DIAMOND, 40));
        assertEquals(32, md5(alex.getInventory().getItem(0)).length());
        server.dispatchCommand(alex, "antidupe");
        assertEquals(USAGE, last(alex));
        alex.getInventory().setItem(1, alex.getInventory().getItem(0).clone());
        server.getScheduler().tick(1);
        assertNull(alex.getInventory().getItem(0));
    }

    @Test
    void commandsNeedTheirPermissionAndAPlayer() throws Exception {
        start(null);
        Player steve = join("Steve", false, new ItemStack(Material.DIAMOND, 10));
        String tag = md5(steve.getInventory().getItem(0));
        for (String sub : new String[] {"addcustom", "modifymd5 abc", "viewmd5"}) {
            server.dispatchCommand(steve, "antidupe " + sub);
            assertEquals(NO_PERMISSION, last(steve));
        }
        assertEquals(tag, md5(steve.getInventory().getItem(0)));
        steve.setPermission("antidupe.viewmd5", true);
        server.dispatchCommand(steve, "antidupe viewmd5");
        assertEquals("§aMD5 of DIAMOND: " + tag, last(steve));

        Player alex = join("Alex", true, new ItemStack(Material.DIAMOND, 10));
        server.dispatchCommand(alex, "antidupe modifymd5 abc");
        assertEquals("abc", md5(alex.getInventory().getItem(0)));
        server.dispatchCommand(alex, "antidupe viewmd5");
        assertEquals("§aMD5 of DIAMOND: abc", last(alex));
        server.dispatchCommand(alex, "antidupe addcustom");
        assertTrue(file("config.yml").getStringList("custom-items").contains("DIAMOND"));
        server.dispatchCommand(alex, "antidupe list");
        assertEquals(USAGE, last(alex));

        List<String> console = new ArrayList<>();
        server.dispatchCommand(new CommandSender() {
            public void sendMessage(String message) {
                console.add(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }
        }, "antidupe viewmd5");
        assertEquals(List.of("§cThis command can only be used by players!"), console);
    }

    @Test
    void commandRulesOnTheHeldItem() throws Exception {
        start(null);
        Player alex = join("Alex", true);
        for (String sub : new String[] {"addcustom", "modifymd5", "viewmd5"}) {
            server.dispatchCommand(alex, "antidupe " + sub);
            assertTrue(last(alex).startsWith("§cYou must be holding an item"), last(alex));
        }
        alex.getInventory().setItem(0, new ItemStack(Material.BEDROCK, 1));
        server.dispatchCommand(alex, "antidupe viewmd5");
        assertEquals("§cThis item has no MD5 assigned!", last(alex));
        server.dispatchCommand(alex, "antidupe modifymd5");
        assertTrue(md5(alex.getInventory().getItem(0)).matches("[0-9a-f]{32}"));
        server.dispatchCommand(alex, "antidupe addcustom");
        server.dispatchCommand(alex, "antidupe addcustom");
        assertEquals("§cThis item is already in the custom items list!", last(alex));
    }

    @Test
    void joinPickupAndClickTagAndMerge() throws Exception {
        start(null);
        Player alex = join("Alex", true, new ItemStack(Material.DIAMOND, 40), new ItemStack(Material.BEDROCK, 1));
        String joined = md5(alex.getInventory().getItem(0));
        assertNull(md5(alex.getInventory().getItem(1)));

        Item ground = new Item(new ItemStack(Material.DIAMOND, 20));
        server.pickup(alex, ground);
        ItemStack hand = alex.getInventory().getItem(0);
        assertEquals(60, hand.getAmount());
        assertNotEquals(joined, md5(hand));
        assertTrue(ground.isDead());
        assertNull(alex.getInventory().getItem(2));

        String picked = md5(hand);
        alex.setItemOnCursor(new ItemStack(Material.DIAMOND, 4));
        server.click(alex, 0);
        assertEquals(64, alex.getInventory().getItem(0).getAmount());
        assertNotEquals(picked, md5(alex.getInventory().getItem(0)));
        assertNull(alex.getItemOnCursor());

        alex.getInventory().setItem(3, new ItemStack(Material.DIAMOND, 10));
        alex.setItemOnCursor(new ItemStack(Material.DIAMOND, 5));
        for (InventoryClickEvent other : List.of(new InventoryClickEvent(alex, 3, ClickType.RIGHT, InventoryType.SlotType.CONTAINER),
                new InventoryClickEvent(alex, 3, ClickType.LEFT, InventoryType.SlotType.RESULT))) {
            server.getPluginManager().callEvent(other);
            assertFalse(other.isCancelled());
            assertEquals(5, alex.getItemOnCursor().getAmount());
            assertEquals(10, alex.getInventory().getItem(3).getAmount());
        }

        InventoryClickEvent outside = new InventoryClickEvent(alex, -999);
        alex.setItemOnCursor(new ItemStack(Material.STONE, 1));
        server.getPluginManager().callEvent(outside);
        assertFalse(outside.isCancelled());
        assertNull(md5(alex.getItemOnCursor()));
    }

    @Test
    void pickupThatDoesNotFitIsTaggedOnItsOwnAndExistingTagsStay() throws Exception {
        start(null);
        ItemStack stone = new ItemStack(Material.STONE, 1);
        ItemMeta meta = stone.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "md5"), PersistentDataType.STRING, "old");
        stone.setItemMeta(meta);
        Player alex = join("Alex", true, new ItemStack(Material.DIAMOND, 50), stone);
        assertEquals("old", md5(alex.getInventory().getItem(1)));

        server.pickup(alex, new Item(new ItemStack(Material.DIAMOND, 20)));
        assertEquals(50, alex.getInventory().getItem(0).getAmount());
        ItemStack added = alex.getInventory().getItem(2);
        assertEquals(20, added.getAmount());
        assertNotEquals(md5(alex.getInventory().getItem(0)), md5(added));

        server.pickup(alex, new Item(new ItemStack(Material.BARRIER, 1)));
        assertNull(md5(alex.getInventory().getItem(3)));
    }

    @Test
    void scanRemovesOverCountStacksLogsAndWithAutoBanBansAndKicks() throws Exception {
        start("auto-ban-enabled: true\n");
        Player steve = join("Steve", false);
        Player alex = join("Alex", true, new ItemStack(Material.DIAMOND, 64));
        String tag = md5(alex.getInventory().getItem(0));
        alex.getInventory().setItem(1, alex.getInventory().getItem(0).clone());
        server.getScheduler().tick(1);

        assertNull(alex.getInventory().getItem(0));
        assertNull(alex.getInventory().getItem(1));
        assertTrue(alex.getMessages().contains("Duplicate item removed: " + tag));
        assertTrue(steve.getMessages().contains("§6[Anti-Dupe] §cAlex was caught duping DIAMOND (MD5: " + tag + ")"));
        // Both removed stacks are logged, each under its own entry.
        @SuppressWarnings("unchecked")
        Map<String, Object> detections = (Map<String, Object>) file("dupe_log.yml").get("detections");
        assertEquals(2, detections.size());
        for (Object detection : detections.values()) {
            assertEquals(Map.of("player", "Alex", "item", "DIAMOND", "amount", 64, "md5", tag), detection);
        }
        assertEquals("Alex", file("bans.yml").get(alex.getUniqueId() + ".name"));
        assertTrue(server.getBanList(BanList.Type.NAME).isBanned("Alex"));
        assertFalse(server.getOnlinePlayers().contains(alex));
        assertFalse(server.join(alex));
    }

    @Test
    void scanCountsPerPlayerAndAllowsAFullStackAndOneUnstackable() throws Exception {
        start(null);
        ItemStack[] slots = {new ItemStack(Material.DIAMOND, 32), new ItemStack(Material.DIAMOND_SWORD, 1), null, null,
            null, null, null, null, null, null, new ItemStack(Material.ENDER_PEARL, 16), new ItemStack(Material.ENDER_PEARL, 16)};
        // Identical stacks tagged together (six more swords) each get their own tag.
        for (int slot = 4; slot < 10; slot++) {
            slots[slot] = slots[1].clone();
        }
        Player alex = join("Alex", true, slots);
        alex.getInventory().setItem(12, alex.getInventory().getItem(11).clone());
        alex.getInventory().setItem(2, alex.getInventory().getItem(0).clone());
        Player steve = join("Steve", false);
        steve.getInventory().setItem(0, alex.getInventory().getItem(0).clone());
        steve.getInventory().setItem(1, alex.getInventory().getItem(0).clone());
        alex.getInventory().setItem(3, alex.getInventory().getItem(1).clone());
        server.getScheduler().tick(1);

        assertEquals(32, alex.getInventory().getItem(0).getAmount());
        assertEquals(32, alex.getInventory().getItem(2).getAmount());
        assertEquals(32, steve.getInventory().getItem(1).getAmount());
        assertNull(alex.getInventory().getItem(1));
        assertNull(alex.getInventory().getItem(3));
        for (int slot = 4; slot < 10; slot++) {
            assertEquals(1, alex.getInventory().getItem(slot).getAmount());
        }
        // A full stack of ender pearls stays; a duplicated one (32 under one tag, max 16) goes.
        assertEquals(16, alex.getInventory().getItem(10).getAmount());
        assertNull(alex.getInventory().getItem(11));
        assertNull(alex.getInventory().getItem(12));
        assertFalse(server.getBanList(BanList.Type.NAME).isBanned("Alex"));
        assertTrue(server.getOnlinePlayers().contains(alex));
        assertNull(file("bans.yml").get(alex.getUniqueId() + ".name"));
    }

    @Test
    void existingConfigIsKeptAndSetsBlacklistAndInterval() throws Exception {
        String config = "scan-interval-seconds: 2\nblacklisted-items:\n- diamond\n- NOT_A_MATERIAL\n";
        start(config);
        assertEquals(config, Files.readString(new File(plugin.getDataFolder(), "config.yml").toPath()));
        Player alex = join("Alex", true, new ItemStack(Material.DIAMOND, 1), new ItemStack(Material.STONE, 40));
        assertNull(md5(alex.getInventory().getItem(0)));

        server.getScheduler().tick(1);
        alex.getInventory().setItem(2, alex.getInventory().getItem(1).clone());
        server.getScheduler().tick(39);
        assertEquals(40, alex.getInventory().getItem(2).getAmount());
        server.getScheduler().tick(1);
        assertNull(alex.getInventory().getItem(2));
    }
}
