// Plays the game's part for the client modification, on the stand-in game: a world with the local player, two
// other players, a mob, an item, a chest, ores and water; an IRC server and an update server on this machine. It
// starts the client, presses keys, types chat commands, opens the screens, ticks and draws frames, and prints
// what the modules did. The argument is the game folder, which holds versions/ExampleClient/<the game's jar>;
// the client keeps its config there.
import app.client.Client;
import app.client.EventBus;
import app.module.Module;
import app.module.ModuleType;
import client.gui.login.CreditsGui;
import client.gui.login.LoginGui;
import client.gui.login.UpdateGui;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.NetworkManager;
import net.minecraft.client.WorldClient;
import net.minecraft.client.b.b_2;
import net.minecraft.client.b.c_2;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.h.z;
import net.minecraft.j.bi;
import net.minecraft.l.L;
import org.lwjgl.opengl.GL11;

public class ExampleGame {
    static final Minecraft mc = Minecraft.getMinecraft();
    static final EventBus bus = Client.getInstance().eventBus;
    static WorldClient world;
    static c_2 player;
    static b_2 alex, bob;
    static PrintWriter ircOut;

    public static void main(String[] args) throws Exception {
        Path game = Path.of(args[0]);
        // The IRC server: it prints what it gets, answers /info, relays channel messages and checks the ping
        ServerSocket irc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread ircServer = new Thread(() -> serveIrc(irc));
        ircServer.setDaemon(true);
        ircServer.start();
        // The update server: the changelog
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            byte[] body = "&a1.0.1/n&f- Kill Aura aims faster/n&f- Waypoints show their distance"
                    .getBytes(StandardCharsets.UTF_8);
            System.out.println("[update server] GET " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        // The user's settings, and a state saved by an earlier run: XRay on, on key G (34)
        Files.writeString(game.resolve("ExampleClient.conf"), String.join("\n", "irc_host:127.0.0.1",
                "irc_port:" + irc.getLocalPort(), "irc_nick:Steve", "api_host:127.0.0.1",
                "api_port:" + web.getAddress().getPort(), "xray_state:true", "xray_bind:34", ""));

        buildWorld();
        NetworkManager.hook = bus::onPacketSend;

        section("Start");
        Client.getInstance().start();
        say(Client.getInstance().getModuleManager().getModules().size() + " modules; XRay " + state("XRay")
                + " on key " + module("XRay").getKeyBind() + " from the config, without a world reload ("
                + mc.renderGlobal.reloads + " reloads)");
        GuiScreen warning = mc.currentScreen;
        draw(warning);
        for (int i = 0; i < 101; i++) {
            warning.updateScreen();
        }
        click(warning, "I understand");
        say("after the countdown, I understand closes it: screen " + mc.currentScreen);

        section("Keys");
        press(19);
        press(47);
        press(47);
        press(54);
        say("the click GUI has " + mc.currentScreen.buttonList.size() + " buttons, one for each module");
        click(mc.currentScreen, "Sprint");
        say("clicking Sprint: " + state("Sprint"));
        mc.displayGuiScreen(null);
        press(19);
        module("Sprint").toggle();

        section("Chat commands");
        for (String line : new String[] {".help", ".killaura false", ".killaura", ".killaura true",
                ".spam hello from Steve", ".autoflight", ".autoflight", ".walkspeed 2.5", ".nuker gold_ore",
                ".nuker diamond_ore", ".nuker -r diamond_ore", ".xray 4", ".xray -r 4", ".xray", ".point 3 64 3",
                ".bind Sprint b", ".fly", "hello, server"}) {
            type(line);
        }
        say("XRay blocks: " + Client.getInstance().getModuleManager().getXRay().getBlocks());

        section("IRC");
        say("the server got: " + waitFor(joined, 2000));
        type("# hello everyone");
        type("#info");
        Thread.sleep(500);
        ircOut.println("Alex says hi to /everyone");
        Thread.sleep(300);
        Client.getInstance().getModuleManager().toggleModule(ModuleType.MuteIRC);
        ircOut.println("this line is muted");
        Thread.sleep(300);
        say("with Mute IRC on, the last line was "
                + (mc.chatLines.get(mc.chatLines.size() - 1).contains("muted") ? "shown" : "not shown"));
        Client.getInstance().getModuleManager().toggleModule(ModuleType.MuteIRC);

        section("Screens");
        login("Steve", "");
        say("offline login: session " + mc.getSession().c() + " (" + mc.getSession().getType() + "), screen "
                + mc.currentScreen);
        login("steve@example.org", "secret");
        login("pixelfox", "");
        mc.displayGuiScreen(new CreditsGui(null));
        draw(mc.currentScreen);
        click(mc.currentScreen, "Back");
        mc.displayGuiScreen(new UpdateGui(null, "1.0.1"));
        draw(mc.currentScreen);
        click(mc.currentScreen, "Don't");
        mc.displayGuiScreen(null);

        section("HUD");
        frame();
        say("HUD text: " + GL11.primitives + " glyphs drawn (name and version, FPS, server version, XYZ)");
        Client.getInstance().getModuleManager().toggleModule(ModuleType.ActiveMods);
        Client.getInstance().getModuleManager().toggleModule(ModuleType.ArmorHud);
        frame();
        say("with Active Mods and Armor Hud: " + GL11.primitives + " glyphs; armor row " + mc.getRenderItem().drawn);
        off("Active Mods", "Armor Hud");

        section("Combat");
        on("Kill Aura", "Criticals");
        ticks(8);
        say("Kill Aura attacked " + mc.playerController.attacked + " (" + count("swing") + " swings), sending "
                + last("rotation") + ", then facing " + player.B_2 + " again");
        bus.onAttack(alex);
        mc.playerController.a(player, alex);
        say("an attack with Criticals: hop " + player.z_2 + ", on ground " + player.G_2);
        off("Kill Aura", "Criticals");
        on("TriggerBot");
        mc.entityRenderer.d = bob;
        mc.playerController.attacked.clear();
        frame();
        say("TriggerBot: Bob under the crosshair, attacked " + mc.playerController.attacked);
        off("TriggerBot");
        flags("Reach");

        section("Movement");
        on("Flight");
        ticks(1);
        say("Flight: flying " + player.bT.b + " at speed " + player.bT.a());
        ticks(70);
        off("Flight");
        player.bq = 1;
        player.G_2 = true;
        player.y_2 = 0.1;
        on("Speed", "Sprint", "Step", "No Push", "Phase");
        ticks(1);
        say("Speed, Sprint, Step, No Push, Phase: motion x " + player.y_2 + ", sprinting " + player.e(3) + ", step "
                + player.W + ", push " + player.Y + ", noclip " + player.X);
        off("Speed", "Sprint", "Step", "No Push", "Phase");
        player.y_2 = 0;
        player.H_2 = true;
        on("Spider");
        ticks(1);
        say("Spider against a wall: climbs at " + player.z_2);
        off("Spider");
        player.onLadder = true;
        on("Fast Ladders");
        ticks(1);
        say("Fast Ladders on a ladder: climbs at " + player.z_2);
        off("Fast Ladders");
        player.onLadder = player.H_2 = false;
        player.S = 3;
        on("NoFall");
        ticks(1);
        say("NoFall falling 3 blocks: " + count("player onGround=true") + " on-ground packet");
        off("NoFall");
        player.S = 0;
        place(player, 10.5, 63, 10.5);
        for (String name : new String[] {"Dolphin", "Water Jump", "Jesus", "Anti Slowdown"}) {
            player.z_2 = -0.2;
            mc.gameSettings.W.a = true;
            on(name);
            ticks(1);
            say(name + " in water, jump held: vertical motion " + player.z_2);
            off(name);
        }
        mc.gameSettings.W.a = false;
        place(player, 0.5, 64, 0.5);
        player.z_2 = 0;
        on("Jetpack");
        ticks(1);
        say("Jetpack: rises at " + player.z_2);
        off("Jetpack");
        player.z_2 = -0.5;
        player.G_2 = false;
        on("Air Walk");
        ticks(1);
        say("Air Walk: vertical motion " + player.z_2 + ", on ground " + player.G_2);
        off("Air Walk");
        player.equipment.put(net.minecraft.i.C.CHEST, new bi(z.cR));
        player.setFlag(7, true);
        mc.gameSettings.S.a = true;
        player.y_2 = player.A_2 = 0;
        on("Extra Elytra");
        ticks(1);
        say("Extra Elytra gliding, forward held: motion z " + player.A_2);
        off("Extra Elytra");
        mc.gameSettings.S.a = false;
        player.setFlag(7, false);
        player.equipment.clear();
        place(player, 0.5, 64, 0.5);
        on("Blink");
        player.v += 1;
        ticks(3);
        say("Blink: fake player in the world " + (world.c.stream().anyMatch(e -> e.T() == -69)) + ", "
                + count("rotation") + " movement packets sent while on");
        off("Blink");
        say("Blink off: " + count("rotation") + " held packets sent");
        place(player, 0.5, 64, 0.5);
        on("Freecam");
        say("Freecam: flying " + player.bT.b + ", fake player in the world "
                + (world.c.stream().anyMatch(e -> e.T() == -69)));
        off("Freecam");
        flags("Safe Walk", "Bunny Jump");

        section("Player");
        player.burning = true;
        on("Anti Fire");
        ticks(1);
        say("Anti Fire while burning: " + count("player onGround=false") + " movement packets");
        off("Anti Fire");
        player.burning = false;
        player.potions.put(net.minecraft.h.A.q, new net.minecraft.n.d(net.minecraft.h.A.q));
        on("Anti Potion");
        ticks(1);
        say("Anti Potion under an effect: " + count("player onGround=false") + " movement packets");
        off("Anti Potion");
        player.potions.clear();
        player.health = 15;
        on("Regen");
        ticks(1);
        say("Regen at 15 health: " + count("player onGround=false") + " movement packets");
        off("Regen");
        player.health = 20;
        on("Derp");
        ticks(1);
        say("Derp: rotation sent " + last("rotation") + " while facing " + player.B_2 + "/" + player.C_2);
        off("Derp");
        on("Anti AFK");
        ticks(1);
        say("Anti AFK: walks forward " + mc.gameSettings.S.a + ", turned to " + player.B_2);
        off("Anti AFK");
        mc.gameSettings.S.a = false;
        player.B_2 = 0;
        on("Hacker Detector");
        alex.y_2 = 1;
        ticks(52);
        alex.y_2 = 0;
        off("Hacker Detector");
        flags("Player Notifier", "Upside Down");

        section("Auto");
        player.aD.a[20] = new bi(z.DIAMOND_CHESTPLATE);
        on("Auto Armor");
        ticks(1);
        say("Auto Armor: slot clicks " + clicks());
        off("Auto Armor");
        player.aD.a[3] = new bi(z.BREAD);
        player.bW().level = 10;
        on("Auto Eat");
        ticks(1);
        say("Auto Eat when hungry: holds slot " + player.aD.d + " (" + player.aD.d() + "), use key "
                + mc.gameSettings.ac.a);
        off("Auto Eat");
        mc.gameSettings.ac.a = false;
        player.health = 12;
        player.aD.a[4] = new bi(z.C);
        on("Auto Soup");
        ticks(1);
        say("Auto Soup at 12 health: " + sentSince(0));
        off("Auto Soup");
        player.aD.a[4] = null;
        player.health = 20;
        on("Auto Tool");
        player.aD.d = 0;
        bus.onBlockClick(new net.minecraft.t.b.b_2(2, 64, 3));
        say("Auto Tool on a stone block: holds " + player.aD.d());
        bus.onAttack(alex);
        say("Auto Tool on an attack: holds " + player.aD.d());
        off("Auto Tool");
        player.M_2 = true;
        player.health = 0;
        on("Auto Respawn");
        bus.onDeath();
        say("Auto Respawn: dead " + player.M_2 + ", health " + player.health);
        off("Auto Respawn");
        player.aD.d = 5;
        on("Auto Fish");
        mc.rightClickMouse();
        player.bZ.z_2 = -0.1;
        ticks(1);
        say("Auto Fish: the bobber bites and is reeled in: line out " + (player.bZ != null));
        Thread.sleep(700);
        say("and cast again: line out " + (player.bZ != null));
        off("Auto Fish");
        net.minecraft.i.Inventory chest = new net.minecraft.i.Inventory(27);
        chest.items[0] = new bi(z.DIAMOND_SWORD);
        chest.items[5] = new bi(z.BREAD);
        player.bC = new net.minecraft.i.j(7, chest, player.aD);
        on("Chest Steal");
        ticks(1);
        Thread.sleep(150);
        ticks(1);
        say("Chest Steal: " + clicks());
        off("Chest Steal");
        player.bC = player.bB;
        bi potion = new bi(z.bH);
        potion.effects.add(new net.minecraft.n.d(net.minecraft.h.A.f));
        player.aD.a[7] = potion;
        player.health = 10;
        on("Auto Potion");
        ticks(1);
        say("Auto Potion at 10 health: " + sentSince(0));
        off("Auto Potion");
        player.health = 20;

        section("Render");
        GL11.reset();
        on("ChestESP");
        ticks(10);
        frame();
        int withChest = GL11.primitives;
        off("ChestESP");
        frame();
        say("ChestESP: the chest's box, " + (withChest - GL11.primitives) + " primitives a frame");
        on("PlayerESP", "MobESP", "ItemESP");
        ticks(1);
        say("Player/Mob/ItemESP: outlined " + outlined());
        off("PlayerESP", "MobESP", "ItemESP");
        ticks(1);
        say("and off: outlined " + outlined());
        on("Tracer");
        frame();
        int withTracers = GL11.primitives;
        off("Tracer");
        frame();
        say("Tracer: " + (withTracers - GL11.primitives) + " lines to the other players");
        player.aD.a[6] = new bi(z.BOW);
        player.aD.d = 6;
        on("Projectiles");
        frame();
        int withArc = GL11.vertices;
        off("Projectiles");
        frame();
        say("Projectiles holding a bow: an arc of " + (withArc - GL11.vertices) / 2 + " segments to the floor");
        on("Waypoints");
        frame();
        int withPoint = GL11.primitives;
        off("Waypoints");
        frame();
        say("Waypoints: the point at 3 64 3 drawn with " + (withPoint - GL11.primitives) + " primitives");
        on("Full Bright");
        ticks(1);
        say("Full Bright: gamma " + mc.gameSettings.aA);
        off("Full Bright");
        say("XRay (on): the game draws only " + xray());
        flags("No Players", "NoWeather", "NameTags", "Health Nametags");

        section("World");
        on("Nuker");
        ticks(1);
        say("Nuker with gold ore listed: broke " + sent().stream().filter(p -> p.toString().startsWith("START"))
                .map(p -> ((net.minecraft.l.d.a.x) p).pos).map(pos -> world.a(pos).h() + " at " + pos).toList());
        off("Nuker");
        on("WorldEdit Nuker");
        say("WorldEdit Nuker: sent " + last("chat") + ", then it is " + state("WorldEdit Nuker"));
        on("Fast Build");
        mc.rightClickDelayTimer = 4;
        ticks(1);
        say("Fast Build: right-click delay " + mc.rightClickDelayTimer);
        off("Fast Build");
        flags("Fast Break");

        section("Chat");
        on("Chat Spammer");
        ticks(20);
        say("Chat Spammer after 20 ticks: sent " + last("chat"));
        off("Chat Spammer");
        flags("Color Codes", "Fancy Chat", "Chat Obfuscator", "Mute Chat", "Name Protect", "Player Chat Mute",
                "AntiBlind", "No Hurtcam", "No Nether Portal", "No Scoreboard");

        section("Config");
        System.out.print(Files.readString(game.resolve("ExampleClient.conf")));
        ircOut.println(disconnectKey);
        web.stop(0);
        System.exit(0);
    }

    // The world: Steve on a stone floor, Alex and Bob near him, a zombie, an apple on the ground, a chest,
    // ores, and a pool of water further off
    static void buildWorld() {
        world = mc.theWorld = new WorldClient();
        mc.session = new net.minecraft.t.as("Steve", "", "", "legacy");
        player = mc.thePlayer = new c_2(world, new GameProfile(UUID.randomUUID(), "Steve"));
        alex = new b_2(world, new GameProfile(UUID.randomUUID(), "Alex"));
        bob = new b_2(world, new GameProfile(UUID.randomUUID(), "Bob"));
        world.a(1, player);
        world.a(2, alex);
        world.a(3, bob);
        world.a(4, new net.minecraft.g.e.U(world, "Zombie"));
        world.a(5, new net.minecraft.g.d.l(world, new bi(z.BREAD)));
        place(player, 0.5, 64, 0.5);
        place(alex, 2.5, 64, 2.5);
        place(bob, 2.5, 64, 0.5);
        place(world.c.get(3), -6.5, 64, 0.5);
        place(world.c.get(4), 1.5, 64, -1.5);
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) {
                world.setBlock(new net.minecraft.t.b.b_2(x, 63, z), net.minecraft.a.a_2.a("stone"));
            }
        }
        world.setBlock(new net.minecraft.t.b.b_2(2, 64, 3), net.minecraft.a.a_2.a("stone"));
        world.setBlock(new net.minecraft.t.b.b_2(-2, 64, -2), net.minecraft.a.a_2.a("chest"));
        world.setBlock(new net.minecraft.t.b.b_2(-1, 62, 0), net.minecraft.a.a_2.a("diamond_ore"));
        world.setBlock(new net.minecraft.t.b.b_2(1, 62, 1), net.minecraft.a.a_2.a("gold_ore"));
        world.setBlock(new net.minecraft.t.b.b_2(10, 63, 10), net.minecraft.a.a_2.a("water"));
        player.G_2 = true;
        player.aD.a[0] = new bi(z.DIAMOND_SWORD);
        player.aD.a[0].enchantments.put(net.minecraft.f.a_2.a(16), 3);
        player.aD.a[1] = new bi(z.DIAMOND_PICKAXE);
        player.aD.a[5] = new bi(z.FISHING_ROD);
        player.aD.b[0] = new bi(z.IRON_BOOTS);
        player.aD.b[3] = new bi(z.IRON_HELMET);
    }

    static void serveIrc(ServerSocket server) {
        try (Socket socket = server.accept()) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            ircOut = new PrintWriter(socket.getOutputStream(), true);
            String join = in.readLine();
            JsonObject keys = JsonParser.parseString(join).getAsJsonObject();
            disconnectKey = keys.get("disconnect_key").getAsString();
            String pingKey = keys.get("ping_key").getAsString();
            joined.add(join.replaceAll("\"(disconnect|ping)_key\":\"\\w+\"", "\"$1_key\":\"...\""));
            ircOut.println("Welcome to /main, Steve");
            ircOut.println(pingKey);
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println("[irc server] got " + (line.equals(pingKey) ? "the ping key back" : line));
                if (line.startsWith("/channelmsg ")) {
                    ircOut.println("<Steve> " + line.substring(12));
                } else if (line.equals("/info")) {
                    ircOut.println("Type # and a message to talk, /info for this help");
                }
            }
        } catch (Exception e) {
            System.out.println("[irc server] " + e);
        }
    }

    static String disconnectKey;
    static final List<String> joined = new java.util.concurrent.CopyOnWriteArrayList<>();

    static String waitFor(List<String> list, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; list.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        return list.isEmpty() ? "nothing" : list.get(0);
    }

    static void section(String name) {
        System.out.println();
        System.out.println("== " + name);
    }

    static void say(String line) {
        System.out.println("  " + line);
    }

    static Module module(String name) {
        for (Object m : Client.getInstance().getModuleManager().getModules()) {
            if (((Module) m).getName().equalsIgnoreCase(name)) {
                return (Module) m;
            }
        }
        throw new IllegalArgumentException(name);
    }

    static String state(String name) {
        return module(name).isEnabled() ? "on" : "off";
    }

    static void on(String... names) {
        sent().clear();
        for (String name : names) {
            Client.getInstance().getModuleManager().setModuleState(name, true);
        }
    }

    static void off(String... names) {
        sent().clear();
        for (String name : names) {
            Client.getInstance().getModuleManager().setModuleState(name, false);
        }
    }

    // Modules whose effect lives in the game, which only asks whether they are on: on, then off
    static void flags(String... names) {
        List<String> states = new ArrayList<>();
        for (String name : names) {
            ModuleType type = module(name).getType();
            Client.getInstance().getModuleManager().setModuleState(name, true);
            boolean on = Client.getInstance().getModuleManager().isModuleEnabled(type);
            Client.getInstance().getModuleManager().setModuleState(name, false);
            states.add(name + " " + on + "/" + Client.getInstance().getModuleManager().isModuleEnabled(type));
        }
        say("flags the game reads (on/off): " + String.join(", ", states));
    }

    static void press(int key) {
        List<String> before = onList();
        GuiScreen screen = mc.currentScreen;
        bus.onKeyPress(key);
        List<String> after = onList();
        List<String> changed = new ArrayList<>();
        for (Object m : Client.getInstance().getModuleManager().getModules()) {
            String name = ((Module) m).getName();
            if (before.contains(name) != after.contains(name)) {
                changed.add(name + (after.contains(name) ? " on" : " off"));
            }
        }
        if (mc.currentScreen != screen) {
            changed.add("opens " + mc.currentScreen.getClass().getSimpleName());
        }
        say("key " + key + ": " + String.join(", ", changed));
    }

    static List<String> onList() {
        List<String> on = new ArrayList<>();
        for (Object m : Client.getInstance().getModuleManager().getModules()) {
            if (((Module) m).isEnabled()) {
                on.add(((Module) m).getName());
            }
        }
        return on;
    }

    // A line typed in the chat window: the client takes its own, the rest goes to the server
    static void type(String line) {
        System.out.println("> " + line);
        if (!bus.onChat(line)) {
            player.b(line);
        }
        for (L packet : sent()) {
            say("sent to the server: " + packet);
        }
        sent().clear();
    }

    static void ticks(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            bus.onGameTick();
            world.tick();
            Thread.sleep(50);
        }
    }

    static void frame() {
        GL11.reset();
        mc.timer.c = 0.5F;
        mc.entityRenderer.b(0.5F);
        bus.onFrame(0.5F);
    }

    static List<L> sent() {
        return player.d.b().sent;
    }

    static String sentSince(int from) {
        return sent().subList(from, sent().size()).toString();
    }

    static long count(String kind) {
        return sent().stream().filter(p -> p.toString().startsWith(kind)).count();
    }

    static String last(String kind) {
        String found = "nothing";
        for (L packet : sent()) {
            if (packet.toString().startsWith(kind)) {
                found = packet.toString();
            }
        }
        return found;
    }

    static String clicks() {
        List<String> clicks = new ArrayList<>();
        for (int[] c : mc.playerController.clicks) {
            clicks.add("window " + c[0] + " slot " + c[1] + " " + net.minecraft.i.b_2.values()[c[3]]);
        }
        mc.playerController.clicks.clear();
        return clicks.toString();
    }

    static String outlined() {
        List<String> names = new ArrayList<>();
        for (net.minecraft.g.a_2 e : world.c) {
            if (e.isGlowing()) {
                names.add(e.fd_());
            }
        }
        return names.toString();
    }

    // The blocks of the world that the game draws while XRay is on: those the XRay list holds
    static String xray() {
        List<String> shown = new ArrayList<>();
        for (int x = -12; x <= 12; x++) {
            for (int y = 60; y <= 66; y++) {
                for (int z = -12; z <= 12; z++) {
                    net.minecraft.a.a_2 block = world.a(x, y, z);
                    if (block.a() != net.minecraft.a.a.c_2.a
                            && Client.getInstance().getModuleManager().getXRay().containsBlock(block)) {
                        shown.add(block + " at " + x + " " + y + " " + z);
                    }
                }
            }
        }
        return shown.toString();
    }

    static void place(net.minecraft.g.a_2 entity, double x, double y, double z) {
        entity.a(x, y, z, 0, 0);
        entity.y_2 = entity.z_2 = entity.A_2 = 0;
    }

    // Draws the screen and prints the text it drew
    static void draw(GuiScreen screen) {
        mc.fontRendererObj.drawn.clear();
        screen.drawScreen(0, 0, 0);
        List<String> text = new ArrayList<>();
        for (String line : mc.fontRendererObj.drawn) {
            if (!net.minecraft.t.aw.a(line).isBlank()) {
                text.add(net.minecraft.t.aw.a(line));
            }
        }
        say(screen.getClass().getSimpleName() + ": " + String.join(" | ", text));
    }

    static void click(GuiScreen screen, String label) {
        for (GuiButton button : new ArrayList<>(screen.buttonList)) {
            if (net.minecraft.t.aw.a(button.displayString).startsWith(label)) {
                screen.handleMouseClicked(button.xPosition + 1, button.yPosition + 1, 0);
                return;
            }
        }
        throw new IllegalArgumentException(label);
    }

    static void login(String name, String password) {
        GuiScreen screen = new LoginGui(null);
        mc.displayGuiScreen(screen);
        screen.handleMouseClicked(screen.width / 2, screen.height / 2 - 45, 0);
        typeKeys(screen, name);
        screen.handleKeyTyped('\t', 15);
        typeKeys(screen, password);
        click(screen, "Login");
        System.out.println("> login " + name + (password.isEmpty() ? " (no password)" : " with a password"));
        if (mc.currentScreen == screen) {
            draw(screen);
        }
    }

    static void typeKeys(GuiScreen screen, String text) {
        for (char c : text.toCharArray()) {
            screen.handleKeyTyped(c, 0);
        }
    }
}
