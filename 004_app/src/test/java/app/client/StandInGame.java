/*
 * Sets up one game client for the whole test run, talking to a local IRC server and a local HTTP
 * update server, and lets each test rebuild a small world and drive the client through ticks,
 * frames, chat, screens and clicks. start opens both servers on free loopback ports, writes their
 * ports into the config file and only then starts the client; every later call returns at once.
 * newWorld resets the shared static state (modules, world, players, chat, controller records and
 * GL11) between tests. The other helpers read back what the client produced: packets sent, chat
 * lines, drawn text, IRC lines and HTTP request paths.
 */
package app.client;

import app.module.Module;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.NetworkManager;
import net.minecraft.client.WorldClient;
import net.minecraft.client.b.b_2;
import net.minecraft.client.b.c_2;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.l.L;
import org.lwjgl.opengl.GL11;

/**
 * The game's part, as the tests play it: the client started once (the game folder is target/game, where the build
 * puts the game's jar under versions/ExampleClient), an IRC server and an update server on this machine, and a
 * small world built anew for each test: Steve on a stone floor, Alex in front of him, Bob beside him.
 */
final class StandInGame {
    static final Minecraft mc = Minecraft.getMinecraft();
    static final Path CONFIG = Path.of("target", "game", "ExampleClient.conf");
    /**
     * The IRC thread fills this with each line the client sends, or with the exception text if the
     * connection fails; tests take lines from it through ircLine.
     */
    static final BlockingQueue<String> ircReceived = new LinkedBlockingQueue<>();
    /**
     * Holds the path of every HTTP request the update server receives, in arrival order.
     */
    static final List<String> apiRequests = new ArrayList<>();
    /**
     * Null until the IRC thread accepts the client's connection; autoflush is on, so each println
     * reaches the client at once.
     */
    static PrintWriter ircOut;
    /**
     * Kept because newWorld closes whatever screen is open.
     */
    static GuiScreen screenAfterStart;
    /** XRay's state and key after the start, and the world reloads its onEnable would have made. */
    static String xrayAfterStart;
    static WorldClient world;
    static c_2 player;
    static b_2 alex, bob;
    /**
     * Read and written only inside the synchronized start.
     */
    private static boolean started;

    private StandInGame() {
    }

    /**
     * Runs only once per JVM. started is set before any work, so if a step below throws, later
     * calls still return without retrying.
     */
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // Port 0 asks for any free port, and backlog 1 allows one pending connection; the chosen
        // port is read back below for the config.
        ServerSocket irc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            // Only one accept is ever made, so only the first connection is served.
            try (Socket socket = irc.accept()) {
                ircOut = new PrintWriter(socket.getOutputStream(), true);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                // Reads until the client closes its side of the stream.
                for (String line; (line = in.readLine()) != null; ) {
                    ircReceived.add(line);
                }
            } catch (Exception e) {
                // Failures reach the queue as text, so a test polling ircLine sees the error
                // instead of a timeout.
                ircReceived.add(e.toString());
            }
        });
        // A daemon thread, so a thread blocked in accept or readLine never keeps the JVM alive.
        server.setDaemon(true);
        server.start();
        // Another free loopback port; backlog 0 leaves the queue length to the system default.
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context receives every path; each request is recorded, then answered with the
        // same fixed body.
        web.createContext("/", exchange -> {
            apiRequests.add(exchange.getRequestURI().getPath());
            byte[] body = "&a2.0/n&f- faster".getBytes(StandardCharsets.UTF_8);
            // The length passed is the byte count of the UTF-8 body, as sendResponseHeaders needs
            // for a fixed-length reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        // Written before the client starts, with the ports of the two servers just opened; the
        // empty last string makes the file end with a newline.
        Files.writeString(CONFIG, String.join("\n", "irc_host:127.0.0.1", "irc_port:" + irc.getLocalPort(),
                "irc_nick:Tester", "api_host:127.0.0.1", "api_port:" + web.getAddress().getPort(), "xray_state:true",
                "xray_bind:34", "flight_bind:oops", ""));
        // Each packet handed to the hook is passed on to the client's event bus through
        // onPacketSend.
        NetworkManager.hook = packet -> Client.getInstance().eventBus.onPacketSend(packet);
        Client.getInstance().start();
        screenAfterStart = mc.currentScreen;
        xrayAfterStart = module("XRay").isEnabled() + " " + module("XRay").getKeyBind() + " " + mc.renderGlobal.reloads;
    }

    /** A new world, every module off (without their hooks), and nothing drawn, sent or printed yet. */
    static void newWorld() {
        // Runs over every module, whatever state the previous test left it in.
        for (Object m : Client.getInstance().getModuleManager().getModules()) {
            ((Module) m).setEnabled(false);
        }
        world = mc.theWorld = new WorldClient();
        mc.session = new net.minecraft.t.as("Steve", "", "", "legacy");
        player = mc.thePlayer = new c_2(world, new GameProfile(UUID.randomUUID(), "Steve"));
        alex = new b_2(world, new GameProfile(UUID.randomUUID(), "Alex"));
        bob = new b_2(world, new GameProfile(UUID.randomUUID(), "Bob"));
        world.a(1, player);
        world.a(2, alex);
        world.a(3, bob);
        player.a(0.5, 64, 0.5, 0, 0);
        alex.a(0.5, 64, 2.5, 0, 0);
        bob.a(2.5, 64, 0.5, 0, 0);
        player.G_2 = true;
        // Fills y = 63 from -8 to 8 on both x and z, 17 by 17 = 289 stone blocks, one level below
        // the y of 64 passed for the three players.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                world.setBlock(new net.minecraft.t.b.b_2(x, 63, z), net.minecraft.a.a_2.a("stone"));
            }
        }
        mc.displayGuiScreen(null);
        // Chat, the controller's recorded attacks and clicks, the entity renderer's field and GL11
        // are all cleared, so assertions see only this test's output.
        mc.chatLines.clear();
        mc.playerController.attacked.clear();
        mc.playerController.clicks.clear();
        mc.entityRenderer.d = null;
        GL11.reset();
    }

    /**
     * Matches the exact name, case included; an unknown name throws IllegalArgumentException
     * carrying that name.
     */
    static Module module(String name) {
        for (Object m : Client.getInstance().getModuleManager().getModules()) {
            if (((Module) m).getName().equals(name)) {
                return (Module) m;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Goes through the module manager by name, unlike newWorld, which calls setEnabled on each
     * module directly.
     */
    static void on(String... names) {
        for (String name : names) {
            Client.getInstance().getModuleManager().setModuleState(name, true);
        }
    }

    /**
     * Each tick sends the client's tick event before the world ticks; n of zero or less does
     * nothing.
     */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Client.getInstance().eventBus.onGameTick();
            world.tick();
        }
    }

    static void frame() {
        // GL11 is reset again here, so frames drawn within one test are kept apart, not only
        // tests.
        GL11.reset();
        mc.entityRenderer.b(1.0F);
        Client.getInstance().eventBus.onFrame(1.0F);
    }

    /** A line typed in chat: the client's own, or sent to the server. */
    static void type(String line) {
        // onChat returning true means the client took the line; only otherwise does it go to
        // player.b.
        if (!Client.getInstance().eventBus.onChat(line)) {
            player.b(line);
        }
    }

    static List<L> sent() {
        return player.d.b().sent;
    }

    /**
     * One string per packet, from its toString, in the order of the sent list.
     */
    static List<String> sentText() {
        List<String> text = new ArrayList<>();
        for (L packet : sent()) {
            text.add(packet.toString());
        }
        return text;
    }

    static String lastChat() {
        // Throws IndexOutOfBoundsException when there is no chat line yet.
        return net.minecraft.t.aw.a(mc.chatLines.get(mc.chatLines.size() - 1));
    }

    /** The text a screen draws, without colour codes. */
    static List<String> drawn(GuiScreen screen) {
        // Emptied first so the result holds only this screen's text; the screen is drawn with the
        // mouse at (0, 0) and partial tick 0.
        mc.fontRendererObj.drawn.clear();
        screen.drawScreen(0, 0, 0);
        List<String> text = new ArrayList<>();
        for (String line : mc.fontRendererObj.drawn) {
            text.add(net.minecraft.t.aw.a(line));
        }
        return text;
    }

    /**
     * Picks the first button whose label, after aw.a, starts with the given text, so a longer
     * label also matches; it is clicked one pixel inside its top-left corner with button 0. No
     * match throws IllegalArgumentException.
     */
    static void click(GuiScreen screen, String label) {
        for (GuiButton button : new ArrayList<>(screen.buttonList)) {
            if (net.minecraft.t.aw.a(button.displayString).startsWith(label)) {
                screen.handleMouseClicked(button.xPosition + 1, button.yPosition + 1, 0);
                return;
            }
        }
        throw new IllegalArgumentException(label);
    }

    /** Types a name and a password into a new login screen and presses Login; returns the screen. */
    static GuiScreen login(String name, String password) {
        GuiScreen screen = new client.gui.login.LoginGui(null);
        mc.displayGuiScreen(screen);
        // A click at the horizontal centre, 45 pixels above the vertical centre, comes before any
        // typing.
        screen.handleMouseClicked(screen.width / 2, screen.height / 2 - 45, 0);
        for (char c : (name + "\t" + password).toCharArray()) {
            // Tab goes with key code 15, LWJGL's code for Tab, and every other character with 0,
            // so name and password are typed as one stream split by the Tab.
            screen.handleKeyTyped(c, c == '\t' ? 15 : 0);
        }
        click(screen, "Login");
        return screen;
    }

    static String ircLine() throws InterruptedException {
        // Returns null when no line arrives within five seconds.
        return ircReceived.poll(5, TimeUnit.SECONDS);
    }

    /** Waits until the condition holds, for at most five seconds. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each 20 ms sleep, so one already true returns at once;
        // after 5000 ms it returns false. A condition turning true on the third check returns
        // after about 40 ms.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
