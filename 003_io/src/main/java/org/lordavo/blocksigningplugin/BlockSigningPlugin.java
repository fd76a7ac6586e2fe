/*
 * Tags each player's item stacks with a random MD5 hex string stored in persistent data. A timer
 * removes stacks whose tag appears on more items than one stack of that material can hold. Tags
 * are assigned on join, pickup and inventory click, and merges by pickup or left click give the
 * combined stack a fresh tag. Detections are written to dupe_log.yml, and when auto-ban is on, the
 * player is recorded in bans.yml and banned. The /antidupe command lets permitted players register
 * a material name, set or regenerate the held item's tag, or view it.
 */
package org.lordavo.blocksigningplugin;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class BlockSigningPlugin extends JavaPlugin implements Listener {

    /**
     * Persistent-data key in this plugin's namespace that holds the hex tag string; every read and
     * write of a tag goes through it.
     */
    private final NamespacedKey key = new NamespacedKey(this, "md5");
    /**
     * Materials parsed from blacklisted-items; stacks of these are never tagged, merged by this
     * plugin or counted in the scan.
     */
    private Set<Material> blacklistedItems;
    /**
     * Material names from custom-items; addCustomItem adds to it and writes the whole set back to
     * the config, so the saved order follows hash-set iteration rather than insertion.
     */
    private Set<String> customItems;
    /**
     * Period of the scan timer in ticks, derived as configured seconds times 20, e.g. 5 seconds
     * gives 100 ticks.
     */
    private long scanIntervalTicks;
    private boolean autoBanEnabled;
    private File bansFile;
    /**
     * In-memory copy of bans.yml keyed by player UUID; banPlayer writes to it and saves at once.
     */
    private YamlConfiguration bansConfig;
    private File dupeLogFile;
    /**
     * In-memory copy of dupe_log.yml; entries live under the detections section.
     */
    private YamlConfiguration dupeLogConfig;
    
    /**
     * Order matters: loadConfigValues sets the blacklist and scanIntervalTicks before the timer
     * starts with no initial delay, and both YAML files are loaded before any handler or scan can
     * log or ban.
     */
    @Override
    public void onEnable() {
        // Save default config if not present
        saveDefaultConfig();

        // Load configurations
        loadConfigValues();

        // Setup bans file
        setupBansFile();

        // Setup duplication log file
        setupDupeLogFile();

        // Register listener
        getServer().getPluginManager().registerEvents(this, this);

        // Start scanning task
        Bukkit.getScheduler().runTaskTimer(this, this::scanForDuplicates, 0L, scanIntervalTicks);

        // Register command
        getCommand("antidupe").setExecutor(this);

        getLogger().info("BlockSigningPlugin v1.5 enabled.");
    }

    @Override
    public void onDisable() {
        // Bans and detections are already saved as they happen, so these calls write the current
        // in-memory state once more on shutdown.
        saveBansFile();
        saveDupeLogFile();
        getLogger().info("BlockSigningPlugin disabled.");
    }
    
    /**
     * Dispatches on the first argument case-insensitively; each subcommand checks its own
     * permission node and then acts on the item in the main hand. Every antidupe call returns
     * true, usage errors included, so the server never prints the plugin.yml usage; false is
     * returned only for other command names.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("antidupe")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cThis command can only be used by players!");
                return true;
            }
            
            Player player = (Player) sender;
            
            // No arguments and an unknown subcommand both end with the same usage line.
            if (args.length == 0) {
                player.sendMessage("§cUsage: /antidupe [addcustom|modifymd5 [custom-md5]|viewmd5]");
                return true;
            }
            
            if (args[0].equalsIgnoreCase("addcustom")) {
                if (!player.hasPermission("antidupe.addcustom")) {
                    player.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                
                return addCustomItem(player);
            }
            else if (args[0].equalsIgnoreCase("modifymd5")) {
                if (!player.hasPermission("antidupe.modifymd5")) {
                    player.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                
                // A second argument, if present, becomes the custom tag; any further arguments are
                // ignored.
                String customMD5 = args.length > 1 ? args[1] : null;
                return modifyItemMD5(player, customMD5);
            }
            else if (args[0].equalsIgnoreCase("viewmd5")) {
                if (!player.hasPermission("antidupe.viewmd5")) {
                    player.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                
                return viewItemMD5(player);
            }
            
            player.sendMessage("§cUsage: /antidupe [addcustom|modifymd5 [custom-md5]|viewmd5]");
            return true;
        }
        return false;
    }
    
    /**
     * Records the held item's material name, not anything about that particular stack, e.g.
     * holding a diamond sword adds DIAMOND_SWORD. A name already present is rejected before the
     * config is touched.
     */
    private boolean addCustomItem(Player player) {
        // Get item in player's hand
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        
        // Check if player is holding an item
        if (itemInHand == null || itemInHand.getType() == Material.AIR) {
            player.sendMessage("§cYou must be holding an item to add it as a custom item!");
            return true;
        }
        
        // Material enum names are upper case, the same form the blacklist loader normalizes to.
        String itemName = itemInHand.getType().name();
        
        // Check if the item is already in the custom items list
        if (customItems.contains(itemName)) {
            player.sendMessage("§cThis item is already in the custom items list!");
            return true;
        }
        
        // Add the item to our custom list
        customItems.add(itemName);
        
        // Update the config
        List<String> customItemsList = new ArrayList<>(customItems);
        // The config stores a list, so the set is copied into one; saveConfig then writes
        // config.yml immediately.
        getConfig().set("custom-items", customItemsList);
        saveConfig();
        
        player.sendMessage("§aSuccessfully added " + itemName + " to custom items list!");
        getLogger().info(player.getName() + " added " + itemName + " to custom items list");
        
        return true;
    }
    
    /**
     * Overwrites any existing tag, unlike assignMD5ToItem, which keeps one. A missing, blank or
     * whitespace-only argument falls through to a freshly generated hash; any other value is
     * stored trimmed, exactly as given.
     */
    private boolean modifyItemMD5(Player player, String customMD5) {
        // Get item in player's hand
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        
        // Check if player is holding an item
        if (itemInHand == null || itemInHand.getType() == Material.AIR) {
            player.sendMessage("§cYou must be holding an item to modify its MD5!");
            return true;
        }
        
        ItemMeta itemMeta = itemInHand.getItemMeta();
        if (itemMeta == null) {
            // A stack with no meta gets a fresh meta for its material; when the factory also
            // returns none, the command ends without a message.
            itemMeta = Bukkit.getItemFactory().getItemMeta(itemInHand.getType());
            if (itemMeta == null) {
                return true; // Can't modify item meta for this material
            }
        }
        
        String newMD5;
        if (customMD5 != null && !customMD5.trim().isEmpty()) {
            // Use provided MD5
            newMD5 = customMD5.trim();
        } else {
            // Generate a new MD5
            newMD5 = calculateMD5(player.getName(), itemInHand.getType().name(), System.currentTimeMillis(), itemInHand.getAmount());
        }
        
        // Set the new MD5
        itemMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, newMD5);
        // Writing the edited meta back onto the held stack is what stores the new tag on it.
        itemInHand.setItemMeta(itemMeta);
        
        player.sendMessage("§aSuccessfully modified MD5 of " + itemInHand.getType().name() + " to: " + newMD5);
        getLogger().info(player.getName() + " modified MD5 of " + itemInHand.getType().name() + " to: " + newMD5);
        
        return true;
    }
    
    /**
     * Read-only: it reports the tag or its absence without creating meta or tagging, so viewing an
     * untagged item leaves it untagged.
     */
    private boolean viewItemMD5(Player player) {
        // Get item in player's hand
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        
        // Check if player is holding an item
        if (itemInHand == null || itemInHand.getType() == Material.AIR) {
            player.sendMessage("§cYou must be holding an item to view its MD5!");
            return true;
        }
        
        ItemMeta itemMeta = itemInHand.getItemMeta();
        if (itemMeta == null) {
            player.sendMessage("§cThis item has no metadata!");
            return true;
        }
        
        String md5 = itemMeta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        
        if (md5 == null) {
            player.sendMessage("§cThis item has no MD5 assigned!");
        } else {
            player.sendMessage("§aMD5 of " + itemInHand.getType().name() + ": " + md5);
        }
        
        return true;
    }

    /**
     * Rebuilds the blacklist and custom set from scratch, so a second call replaces earlier
     * values. Blacklist names are upper-cased before lookup, so bedrock matches BEDROCK; unknown
     * names are logged and skipped rather than aborting the load.
     */
    private void loadConfigValues() {
        // Load blacklisted items
        blacklistedItems = new HashSet<>();
        List<String> blacklist = getConfig().getStringList("blacklisted-items");
        for (String item : blacklist) {
            try {
                Material material = Material.valueOf(item.toUpperCase());
                blacklistedItems.add(material);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid material in blacklisted-items: " + item);
            }
        }
        
        // Load custom items
        customItems = new HashSet<>(getConfig().getStringList("custom-items"));

        // Load scan interval
        int scanSeconds = getConfig().getInt("scan-interval-seconds", 5);
        // The 20L literal makes the multiplication long; a missing key falls back to 5 seconds,
        // i.e. 100 ticks.
        scanIntervalTicks = scanSeconds * 20L;

        // Load auto-ban setting
        autoBanEnabled = getConfig().getBoolean("auto-ban-enabled", false);
    }

    @Override
    public void saveDefaultConfig() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        if (!new File(getDataFolder(), "config.yml").exists()) {
            getConfig().options().copyDefaults(true);
            getConfig().addDefault("scan-interval-seconds", 5);
            getConfig().addDefault("auto-ban-enabled", false);
            getConfig().addDefault("blacklisted-items", new ArrayList<String>() {{
                add("BEDROCK");
                add("BARRIER");
            }});
            getConfig().addDefault("custom-items", new ArrayList<String>() {{
                add("CUSTOM_SWORD");
                add("MY_SPECIAL_ITEM");
            }});
            saveConfig();
        }
    }

    private void setupBansFile() {
        bansFile = new File(getDataFolder(), "bans.yml");
        // The flag is taken before the file is created, so the example entry is written only on
        // the first run, not whenever the file happens to be empty.
        boolean isNewFile = !bansFile.exists();
        if (isNewFile) {
            try {
                bansFile.createNewFile();
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Could not create bans.yml", e);
            }
        }
        bansConfig = YamlConfiguration.loadConfiguration(bansFile);
        
        if (isNewFile) {
            // Add example ban entry
            String uuid = "550e8400-e29b-41d4-a716-446655440000";
            // The example uses the same uuid.name, uuid.reason and uuid.timestamp layout that
            // banPlayer writes, so the file shows the format before any real ban.
            bansConfig.set(uuid + ".name", "PlayerName");
            bansConfig.set(uuid + ".reason", "Item duplication detected (MD5: 1234567890abcdef)");
            bansConfig.set(uuid + ".timestamp", 1677654321000L);
            saveBansFile();
        }
    }

    private void setupDupeLogFile() {
        dupeLogFile = new File(getDataFolder(), "dupe_log.yml");
        if (!dupeLogFile.exists()) {
            try {
                dupeLogFile.createNewFile();
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Could not create dupe_log.yml", e);
            }
        }
        // Unlike bans.yml, no example entry is added; logDupeDetection appends entries under
        // detections.
        dupeLogConfig = YamlConfiguration.loadConfiguration(dupeLogFile);
    }

    private void saveBansFile() {
        // Save failures are logged, not thrown, so callers carry on and the in-memory data stays
        // as it was.
        try {
            bansConfig.save(bansFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save bans.yml", e);
        }
    }

    private void saveDupeLogFile() {
        try {
            dupeLogConfig.save(dupeLogFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save dupe_log.yml", e);
        }
    }

    private void banPlayer(Player player, String reason) {
        // Nothing happens unless auto-ban-enabled is true. The record is saved to bans.yml before
        // the server name ban and the kick; the ban has a null expiry, which makes it permanent,
        // and names this plugin as its source.
        if (autoBanEnabled) {
            UUID playerUUID = player.getUniqueId();
            bansConfig.set(playerUUID.toString() + ".name", player.getName());
            bansConfig.set(playerUUID.toString() + ".reason", reason);
            bansConfig.set(playerUUID.toString() + ".timestamp", System.currentTimeMillis());
            saveBansFile();
            Bukkit.getServer().getBanList(BanList.Type.NAME).addBan(player.getName(), reason, (Date) null, "BlockSigningPlugin");
            player.kickPlayer("§cYou have been banned for: " + reason);
        }
    }

    /**
     * Entries are keyed by a second-resolution timestamp and a running number within that second,
     * so every detection keeps its own entry.
     */
    private void logDupeDetection(Player player, ItemStack item, String md5) {
        // Format timestamp as MM/DD/YY - h:mm:ssa
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy - h:mm:ssa");
        // Formatted in the server's default time zone and locale, 12-hour clock with an AM/PM
        // marker.
        String formattedTimestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        // Probes #1, #2 and so on until a free path is found, e.g. a third detection within one
        // second, with two already logged, lands at #3.
        int number = 1;
        while (dupeLogConfig.get("detections." + formattedTimestamp + " #" + number) != null) number++;
        // The dot after detections is the section separator, so each detection becomes a child of
        // detections; the slashes and colons of the timestamp stay inside the key.
        String path = "detections." + formattedTimestamp + " #" + number;

        dupeLogConfig.set(path + ".player", player.getName());
        dupeLogConfig.set(path + ".item", item.getType().name());
        dupeLogConfig.set(path + ".amount", item.getAmount());
        dupeLogConfig.set(path + ".md5", md5);
        // Saved per detection, so the whole file is rewritten every time one is logged.
        saveDupeLogFile();
    }

    /**
     * An existing tag is kept and only logged, so repeated joins and clicks never change a tagged
     * stack's hash. A new hash mixes in the player, material, current time and amount plus a
     * random UUID.
     */
    private void assignMD5ToItem(Player player, ItemStack item) {
        if (item == null || item.getType().isAir() || blacklistedItems.contains(item.getType())) {
            getLogger().info("Skipping MD5 assignment for " + player.getName() + ": Item is null, air, or blacklisted");
            return;
        }

        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta == null) {
            // If no meta exists, create a basic one for the item type
            itemMeta = Bukkit.getItemFactory().getItemMeta(item.getType());
            if (itemMeta == null) {
                getLogger().warning("Could not create metadata for " + item.getType().name());
                return; // Skip if still can't get meta
            }
        }

        // Only assign MD5 if not present
        if (!itemMeta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
            String md5Checksum = calculateMD5(player.getName(), item.getType().name(), System.currentTimeMillis(), item.getAmount());
            itemMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, md5Checksum);
            // Writing the meta back is what stores the tag on the stack.
            item.setItemMeta(itemMeta);
            getLogger().info("Assigned MD5 " + md5Checksum + " to " + item.getType().name() + " for " + player.getName());
        } else {
            getLogger().info("Item " + item.getType().name() + " for " + player.getName() + " already has MD5: " + 
                           itemMeta.getPersistentDataContainer().get(key, PersistentDataType.STRING));
        }
    }

    @EventHandler
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();
        ItemStack pickedItem = event.getItem().getItemStack();
        PlayerInventory inventory = player.getInventory();
        
        if (pickedItem == null || pickedItem.getType().isAir() || blacklistedItems.contains(pickedItem.getType())) {
            getLogger().info("Skipping pickup for " + player.getName() + ": Item is null, air, or blacklisted");
            return;
        }

        // Check if this item can be stacked with an existing item
        for (ItemStack existingItem : inventory.getContents()) {
            if (existingItem != null && 
                existingItem.getType() == pickedItem.getType() && 
                !blacklistedItems.contains(existingItem.getType())) {
                
                ItemMeta existingMeta = existingItem.getItemMeta();
                if (existingMeta != null && existingMeta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                    // Calculate new total amount
                    int totalAmount = existingItem.getAmount() + pickedItem.getAmount();
                    // E.g. 40 held plus 20 picked gives 60, within 64 for most blocks, so they
                    // merge; 50 plus 20 exceeds it and the loop moves on to the next stack.
                    if (totalAmount <= existingItem.getType().getMaxStackSize()) {
                        // Assign new MD5 to the stacked item
                        String newMD5 = calculateMD5(player.getName(), existingItem.getType().name(), System.currentTimeMillis(), totalAmount);
                        existingMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, newMD5);
                        existingItem.setItemMeta(existingMeta);
                        existingItem.setAmount(totalAmount);
                        event.getItem().remove(); // Remove picked item to avoid duplicates
                        event.setCancelled(true); // Cancel default pickup behavior
                        getLogger().info("Stacked picked-up item for " + player.getName() + ", new MD5: " + newMD5);
                        return;
                    }
                }
            }
        }

        // If no stacking possible, assign MD5 to the picked item (if not present)
        assignMD5ToItem(player, pickedItem);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerInventory inventory = player.getInventory();

        // Iterate through each item in the inventory
        for (ItemStack item : inventory.getContents()) {
            assignMD5ToItem(player, item);
        }
    }

    /**
     * Tags the clicked and cursor stacks first, so the merge check below can see their tags. On a
     * left click outside a result slot, if both are tagged, share a material and fit in one stack,
     * the cursor is merged into the clicked stack under a new hash.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();
        ItemStack cursorItem = event.getCursor();
        // getSlot is the index within the clicked inventory, not the raw view slot.
        int slot = event.getSlot();

        getLogger().info("Inventory click by " + player.getName() + " at slot " + slot);

        // Check for invalid slot positions
        if (slot < 0) {
            // A negative slot ends handling before any tagging happens and lets the click proceed.
            getLogger().warning("Invalid slot position detected: " + slot);
            return;
        }

        // Assign MD5 to clicked item (if not present)
        if (clickedItem != null && !clickedItem.getType().isAir() && !blacklistedItems.contains(clickedItem.getType())) {
            assignMD5ToItem(player, clickedItem);
        }

        // Assign MD5 to cursor item (if not present)
        if (cursorItem != null && !cursorItem.getType().isAir() && !blacklistedItems.contains(cursorItem.getType())) {
            assignMD5ToItem(player, cursorItem);
        }

        // Handle stacking for clicked and cursor items
        if (event.getClick() == ClickType.LEFT &&
            event.getSlotType() != InventoryType.SlotType.RESULT &&
            clickedItem != null && 
            cursorItem != null && 
            !clickedItem.getType().isAir() && 
            !blacklistedItems.contains(clickedItem.getType()) &&
            cursorItem.getType() == clickedItem.getType() && 
            clickedItem.getAmount() + cursorItem.getAmount() <= clickedItem.getType().getMaxStackSize()) {
            
            // Worked case: 30 tagged diamonds in the slot and 20 tagged on the cursor total 50,
            // within 64, so the slot becomes 50 under one new hash, the cursor is cleared and the
            // click cancelled so the 20 are not placed twice. At 40 plus 30 the size check fails
            // and vanilla handling runs.
            ItemMeta clickedMeta = clickedItem.getItemMeta();
            ItemMeta cursorMeta = cursorItem.getItemMeta();
            if (clickedMeta != null && cursorMeta != null && 
                clickedMeta.getPersistentDataContainer().has(key, PersistentDataType.STRING) && 
                cursorMeta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                
                // Assign new MD5
                String newMD5 = calculateMD5(player.getName(), clickedItem.getType().name(), System.currentTimeMillis(), clickedItem.getAmount() + cursorItem.getAmount());
                clickedMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, newMD5);
                clickedItem.setItemMeta(clickedMeta);
                clickedItem.setAmount(clickedItem.getAmount() + cursorItem.getAmount());
                event.setCursor(null); // Clear cursor item
                event.setCancelled(true); // Prevent default behavior and item drop
                getLogger().info("Stacked items for " + player.getName() + ", new MD5: " + newMD5);
            }
        }
    }

    /**
     * Concatenates the fields and a random UUID with no separator, for example
     * "Steve"+"DIAMOND"+1000+64+uuid becomes "SteveDIAMOND100064" followed by the UUID, so stacks
     * tagged in the same millisecond still get their own hash. It returns 16 bytes as 32 lowercase
     * hex characters. The bytes come from the platform default charset.
     */
    private String calculateMD5(String playerName, String itemTypeName, long timestamp, int stackSize) {
        try {
            // Combine the player's name, item name, creation timestamp, stack size and a random UUID
            String dataToHash = playerName + itemTypeName + timestamp + stackSize + UUID.randomUUID();

            // Generate the MD5 hash
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(dataToHash.getBytes());

            // Convert bytes to a hex string
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // %02x pads each byte to two hex digits, and a negative byte such as -1 prints as
                // ff because the formatter treats byte arguments as unsigned for x.
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            getLogger().log(Level.SEVERE, "MD5 calculation failed.", e);
            return null;
        }
    }

    /**
     * Runs on the main thread from the timer, per online player, in two passes over inventory
     * snapshots: the first sums stack amounts per tag, the second removes every stack whose tag
     * total exceeds its max stack size. Example: two stacks of 40 diamonds sharing one tag total
     * 80, over 64, so both are removed, and each still triggers its own title, broadcast, log
     * entry and ban call.
     */
    public void scanForDuplicates() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            Map<String, Integer> md5CountMap = new HashMap<>();
            PlayerInventory inventory = player.getInventory();

            // Pass 1: Count MD5 occurrences
            for (ItemStack item : inventory.getContents()) {
                if (item != null && item.getType() != Material.AIR && !blacklistedItems.contains(item.getType())) {
                    ItemMeta itemMeta = item.getItemMeta();
                    if (itemMeta != null && itemMeta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                        String md5 = itemMeta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
                        int currentCount = md5CountMap.getOrDefault(md5, 0);
                        md5CountMap.put(md5, currentCount + item.getAmount()); // Sum stack sizes
                    }
                }
            }

            // Pass 2: Flag duplicates
            for (ItemStack item : inventory.getContents()) {
                if (item != null && item.getType() != Material.AIR && !blacklistedItems.contains(item.getType())) {
                    ItemMeta itemMeta = item.getItemMeta();
                    if (itemMeta != null && itemMeta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                        String md5 = itemMeta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
                        // Both passes apply the same filter to their snapshots, so every tag read
                        // here was counted in pass one.
                        int totalCount = md5CountMap.get(md5);
                        // The limit is the item's max stack size, which pickup and click merging
                        // never exceed for one hash: 64 for diamonds, 16 for ender pearls, 1 for swords.
                        int maxAllowed = item.getType().getMaxStackSize();

                        if (totalCount > maxAllowed) {
                            // remove deletes every inventory stack equal to this one, amount
                            // included, while the loop continues over its earlier snapshot.
                            inventory.remove(item);
                            player.sendTitle("§4☠ NO DUPING! ☠", "", 60, 70, 20);
                            player.sendMessage("Duplicate item removed: " + md5);
                            getLogger().info("Duplicate item removed for " + player.getName() + ": " + item + " " + md5);
                            Bukkit.broadcastMessage("§6[Anti-Dupe] §c" + player.getName() + " was caught duping " + item.getType().name() + " (MD5: " + md5 + ")");
                            logDupeDetection(player, item, md5);
                            // The ban runs last, after the log entry is saved; with auto-ban off
                            // it does nothing and the scan continues.
                            banPlayer(player, "Item duplication detected (MD5: " + md5 + ")");
                        }
                    }
                }
            }
        }
    }
}
