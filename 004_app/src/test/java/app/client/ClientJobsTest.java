package app.client;

import static app.client.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.module.ModuleManager;
import app.module.ModuleType;
import client.gui.login.CreditsGui;
import client.gui.login.SettingsWarningGui;
import client.gui.login.UpdateGui;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.h.z;
import net.minecraft.j.bi;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** The client's jobs, one test each, as the game and its user set them off. */
class ClientJobsTest {
    static final EventBus bus = Client.getInstance().eventBus;
    static final ModuleManager modules = Client.getInstance().getModuleManager();

    @BeforeAll
    static void startClient() throws Exception {
        StandInGame.start();
    }

    @BeforeEach
    void world() {
        newWorld();
    }

    @Test
    void startRegistersTheModulesWithTheirSavedStatesAndBindsAndSavesToggleAndRebind() throws Exception {
        assertEquals(74, modules.getModules().size());
        assertEquals("true 34 0", xrayAfterStart, "XRay on, key 34, and its onEnable not run before a world");
        assertEquals(-1, module("Flight").getKeyBind(), "an unreadable saved bind is no key");
        assertEquals(19, module("Kill Aura").getKeyBind(), "no saved bind: the module's own key");
        on("Kill Aura");
        assertTrue(Files.readAllLines(CONFIG).contains("kill_aura_state:true"));
        type(".bind kill aura k");
        assertEquals(37, module("Kill Aura").getKeyBind());
        assertTrue(Files.readAllLines(CONFIG).contains("kill_aura_bind:37"));
        type(".bind Kill Aura r");
    }

    @Test
    void aKeyTogglesItsModulesAndRightShiftOpensTheClickGui() {
        bus.onKeyPress(19);
        assertTrue(module("Kill Aura").isEnabled());
        bus.onKeyPress(19);
        assertFalse(module("Kill Aura").isEnabled());
        bus.onKeyPress(54);
        assertInstanceOf(ClickGui.class, mc.currentScreen);
        click(mc.currentScreen, "Sprint");
        assertTrue(module("Sprint").isEnabled());
    }

    @Test
    void chatCommandsGoToTheirModules() {
        type(".killaura false");
        assertEquals("Set killaura mode to false", lastChat());
        type(".killaura true");
        type(".killaura");
        assertEquals("Syntax error: usage: .killaura <arguments>", lastChat());
        type(".autoflight");
        assertEquals("Toggled auto flight to false", lastChat());
        type(".autoflight");
        type(".walkspeed 2");
        assertEquals("Set walk speed to 2", lastChat());
        assertFalse(sentText().contains("chat Set walk speed to 2"), "nothing goes to the server");
        type(".nuker gold_ore");
        assertEquals("Added nuker block", lastChat());
        type(".nuker -r gold_ore");
        assertEquals("Removed nuker block", lastChat());
        type(".xray 4");
        assertTrue(modules.getXRay().getBlocks().contains(net.minecraft.a.a_2.a("cobblestone")));
        type(".xray -r cobblestone");
        assertFalse(modules.getXRay().getBlocks().contains(net.minecraft.a.a_2.a("cobblestone")));
        type(".point 1 2 3");
        type(".point 1 2 3");
        assertEquals("Removed waypoint", lastChat());
        type(".spam buy now");
        on("Chat Spammer");
        ticks(20);
        assertTrue(sentText().contains("chat buy now"));
        type(".help");
        assertTrue(mc.chatLines.stream().anyMatch(line -> net.minecraft.t.aw.a(line).equals(".walkspeed: Speed")));
        type(".fly");
        assertEquals("[Error] Unknown command: .fly", net.minecraft.t.aw.a(mc.chatLines.get(mc.chatLines.size() - 2)));
        type("hello all");
        assertTrue(sentText().contains("chat hello all"));
    }

    @Test
    void ircJoinsWithTheSettingsAndRelaysBothWaysUnlessMuted() throws Exception {
        JsonObject join = JsonParser.parseString(ircLine()).getAsJsonObject();
        assertEquals("join", join.get("action").getAsString());
        assertEquals("Tester", join.get("username").getAsString());
        assertTrue(await(() -> ircOut != null));
        String ping = join.get("ping_key").getAsString();
        ircOut.println(ping);
        assertEquals(ping, ircLine(), "the ping key comes back");
        type("# hello there");
        assertEquals("/channelmsg hello there", ircLine());
        type("#info");
        assertEquals("/info", ircLine());
        ircOut.println("welcome /everyone");
        assertTrue(await(() -> mc.chatLines.contains("\u00a77[\u00a7bIRC\u00a77] welcome #everyone")));
        on("Mute IRC");
        ircOut.println("not for you");
        ircOut.println(ping);
        assertEquals(ping, ircLine(), "the line before was read");
        assertFalse(mc.chatLines.stream().anyMatch(line -> line.contains("not for you")));
        ircOut.println(join.get("disconnect_key").getAsString());
    }

    @Test
    void loginScreenLogsInOfflineAndRefusesPasswordsAndReservedNames() {
        login("Newbie", "");
        assertEquals("Newbie", mc.getSession().c());
        assertEquals(null, mc.currentScreen);
        GuiScreen screen = login("newbie@example.org", "secret");
        assertSame(screen, mc.currentScreen);
        assertTrue(drawn(screen).contains("Invalid credentials!"));
        assertTrue(drawn(login("PixelFox", "")).contains("You cannot imposter that user"));
        assertTrue(drawn(login("a@b.org", "")).contains("The provided username is not a valid username!"));
        assertEquals("Newbie", mc.getSession().c());
    }

    @Test
    void creditsUpdateAndSettingsWarningScreensShowTheirTextAndGoBack() {
        GuiScreen menu = new GuiScreen();
        mc.displayGuiScreen(new CreditsGui(menu));
        assertTrue(drawn(mc.currentScreen).contains("Sam - Client Creator"));
        click(mc.currentScreen, "Back");
        assertSame(menu, mc.currentScreen);
        mc.displayGuiScreen(new UpdateGui(menu, "2.0"));
        assertTrue(apiRequests.contains("/.skylark/changelog.txt"), "the changelog from the server the settings name");
        assertTrue(drawn(mc.currentScreen).containsAll(
                java.util.List.of("Update - Skylark v.2.0 is avaiable", "2.0", "- faster")));
        click(mc.currentScreen, "Don't");
        assertSame(menu, mc.currentScreen);
        assertInstanceOf(SettingsWarningGui.class, screenAfterStart);
        mc.displayGuiScreen(new SettingsWarningGui(menu));
        for (int i = 0; i < 100; i++) {
            mc.currentScreen.updateScreen();
        }
        assertFalse(mc.currentScreen.buttonList.get(0).enabled);
        mc.currentScreen.updateScreen();
        click(mc.currentScreen, "I understand");
        assertSame(menu, mc.currentScreen);
    }

    /** Glyphs Slick draws for the text: one quad for each character but spaces and colour codes. */
    static int glyphs(String... lines) {
        return String.join("", lines).replace(" ", "").length();
    }

    @Test
    void hudShowsNameVersionCoordinatesActiveModulesAndArmor() {
        String top = "ExampleClient v.0.0.1 FPS: 60 Version: Vanilla 1.10";
        frame();
        assertEquals(glyphs(top, "X: 0 Y: 64 Z: 0"), GL11.primitives);
        player.a(1234.5, 64, 0.5, 0, 0);
        frame();
        assertEquals(glyphs(top, "X: 1234 Y: 64 Z: 0"), GL11.primitives);
        on("Active Mods", "Sprint");
        frame();
        assertEquals(glyphs(top, "X: 1234 Y: 64 Z: 0", "== Active Modules ==", "Sprint"), GL11.primitives, "the list leaves Active Mods out");
        player.aD.b[3] = new bi(z.IRON_HELMET);
        mc.getRenderItem().drawn.clear();
        on("Armor Hud");
        frame();
        assertEquals(java.util.List.of("iron_helmet at 228,185"), mc.getRenderItem().drawn);
    }

    @Test
    void combatModulesAttackTheNearestTarget() throws Exception {
        world.b(3);
        alex.a(2.5, 64, 2.5, 0, 0);
        on("Kill Aura");
        assertTrue(await(() -> {
            ticks(1);
            return !mc.playerController.attacked.isEmpty();
        }));
        assertSame(alex, mc.playerController.attacked.get(0));
        assertTrue(sentText().contains("swing MAIN_HAND"));
        assertTrue(sentText().stream().anyMatch(p -> p.startsWith("rotation -45.0/")), "the attack faces Alex");
        assertEquals(0.0F, player.B_2, "and then the player's own facing comes back");
        on("Criticals");
        bus.onAttack(alex);
        assertFalse(player.G_2);
        assertEquals(0.07F, player.S);
        modules.setModuleState("Kill Aura", false);
        mc.playerController.attacked.clear();
        on("TriggerBot");
        mc.entityRenderer.d = alex;
        assertTrue(await(() -> {
            frame();
            return !mc.playerController.attacked.isEmpty();
        }));
        assertSame(alex, mc.playerController.attacked.get(0));
    }

    @Test
    void movementModulesMoveThePlayer() {
        on("Flight");
        ticks(1);
        assertTrue(player.bT.b);
        assertEquals(0.3F, player.bT.a(), 1e-6);
        ticks(70);
        assertFalse(module("Flight").isEnabled(), "Flight turns itself off");
        assertEquals(0.05F, player.bT.a());
        player.bq = 1;
        player.y_2 = 0.1;
        on("Speed", "Step");
        ticks(1);
        assertTrue(player.e(3), "sprinting");
        assertEquals(1.0F, player.W, "step height");
        modules.setModuleState("Speed", false);
        modules.setModuleState("Step", false);
        player.bq = 0;
        player.y_2 = 0;
        player.S = 3;
        on("NoFall");
        ticks(1);
        assertTrue(sentText().contains("player onGround=true"));
        modules.setModuleState("NoFall", false);
        sent().clear();
        on("Blink");
        player.v += 1;
        ticks(2);
        assertTrue(world.c.stream().anyMatch(e -> e.T() == -69), "Blink leaves a copy of the player behind");
        assertFalse(sentText().stream().anyMatch(p -> p.startsWith("rotation")), "and holds the movement packets back");
        modules.setModuleState("Blink", false);
        assertEquals(1, sentText().stream().filter(p -> p.startsWith("rotation")).count(), "the one sent after moving");
    }

    @Test
    void playerModulesActOnThePlayersState() {
        player.burning = true;
        on("Anti Fire");
        ticks(1);
        assertEquals(100, sentText().stream().filter(p -> p.equals("player onGround=false")).count());
        modules.setModuleState("Anti Fire", false);
        on("Derp");
        ticks(1);
        assertNotEquals("rotation 0.0/0.0 onGround=true", sentText().get(sentText().size() - 1));
        modules.setModuleState("Derp", false);
        on("Hacker Detector");
        alex.y_2 = 1;
        ticks(51);
        assertEquals("Player Alex tried to use speed hacks.", lastChat());
    }

    @Test
    void autoModulesPickToolsAndFoodAndRespawn() throws Exception {
        player.aD.a[0] = new bi(z.DIAMOND_SWORD);
        player.aD.a[1] = new bi(z.DIAMOND_PICKAXE);
        player.aD.a[2] = new bi(z.BREAD);
        player.aD.d = 2;
        on("Auto Tool");
        bus.onBlockClick(new net.minecraft.t.b.b_2(0, 63, 1));
        assertEquals(1, player.aD.d, "the pickaxe for stone");
        bus.onAttack(alex);
        assertEquals(0, player.aD.d, "the sword for a fight");
        player.bW().level = 10;
        on("Auto Eat");
        ticks(1);
        assertEquals(2, player.aD.d);
        assertTrue(mc.gameSettings.ac.a, "eats");
        mc.gameSettings.ac.a = false;
        player.M_2 = true;
        on("Auto Respawn");
        bus.onDeath();
        assertFalse(player.M_2);
        net.minecraft.i.Inventory chest = new net.minecraft.i.Inventory(27);
        chest.items[4] = new bi(z.BOW);
        player.bC = new net.minecraft.i.j(3, chest, player.aD);
        on("Chest Steal");
        assertTrue(await(() -> {
            ticks(1);
            return chest.items[4] == null;
        }));
        assertEquals(z.BOW, player.aD.a[3].a());
    }

    @Test
    void renderModulesOutlineDrawAndChooseBlocks() {
        world.a(4, new net.minecraft.g.e.U(world, "Zombie"));
        on("PlayerESP", "MobESP");
        ticks(1);
        assertTrue(alex.isGlowing() && world.c.get(3).isGlowing());
        assertFalse(player.isGlowing());
        modules.setModuleState("PlayerESP", false);
        ticks(1);
        assertFalse(alex.isGlowing(), "the outline goes with the module");
        frame();
        int before = GL11.primitives;
        on("Tracer");
        frame();
        assertEquals(2, GL11.primitives - before, "a line to Alex and one to Bob");
        on("Full Bright");
        ticks(1);
        assertEquals(10.0F, mc.gameSettings.aA);
        assertTrue(modules.getXRay().containsBlock(net.minecraft.h.b_2.ag));
        assertFalse(modules.getXRay().containsBlock(net.minecraft.a.a_2.a("stone")));
    }

    @Test
    void worldModulesBreakBlocksAndRunTheServerCommand() {
        world.setBlock(new net.minecraft.t.b.b_2(1, 62, 1), net.minecraft.a.a_2.a("gold_ore"));
        type(".nuker gold_ore");
        on("Nuker");
        ticks(1);
        assertEquals(java.util.List.of("START_DESTROY_BLOCK (1, 62, 1)", "STOP_DESTROY_BLOCK (1, 62, 1)"),
                sentText().stream().filter(p -> p.contains("DESTROY")).toList());
        type(".nuker -r gold_ore");
        on("WorldEdit Nuker");
        assertTrue(sentText().contains("chat /sphere 0 5"));
        assertFalse(module("WorldEdit Nuker").isEnabled());
        on("Fast Build");
        mc.rightClickDelayTimer = 4;
        ticks(1);
        assertEquals(0, mc.rightClickDelayTimer);
    }

    @Test
    void chatModulesSpamAndFlagsShowTheirState() {
        type(".spam ");
        on("Chat Spammer");
        ticks(20);
        assertTrue(sentText().stream().anyMatch(p -> p.startsWith("chat 0x")), "random text without a message");
        for (ModuleType flag : new ModuleType[] {ModuleType.NameProtect, ModuleType.MuteChat, ModuleType.FancyChat}) {
            modules.toggleModule(flag);
            assertTrue(modules.isModuleEnabled(flag));
            modules.toggleModule(flag);
            assertFalse(modules.isModuleEnabled(flag));
        }
    }
}
