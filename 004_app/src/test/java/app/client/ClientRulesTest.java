/*
 * Checks client rules against one game started for the whole class, with a fresh world before each
 * test: config keys that differ only in case, module toggles, chat commands that refuse bad
 * arguments, Blink's packet holding and Kill Aura's choice of targets. Tests drive the client
 * through the statically imported helpers and read back chat lines, sent packets and attacks.
 */
package app.client;

import static app.client.StandInGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.client2.ConfigManager;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rules and branches the jobs rest on. */
class ClientRulesTest {

    /**
     * Runs once, so every test shares one client; only the world is rebuilt per test.
     */
    @BeforeAll
    static void startClient() throws Exception {
        StandInGame.start();
    }

    @BeforeEach
    void world() {
        newWorld();
    }

    @Test
    void configKeepsOneLinePerKeyWhateverItsCase() throws Exception {
        // The two keys differ only in case, so the second write must replace the first line, not
        // add one.
        ConfigManager.setValue("Rule_Key", "1");
        ConfigManager.setValue("rule_key", "2");
        List<String> lines = Files.readAllLines(CONFIG);
        // The version header stays the file's first line after writes.
        assertEquals("[ver] 0.0.1", lines.get(0));
        assertEquals(1, lines.stream().filter(line -> line.toLowerCase().startsWith("rule_key:")).count());
        assertEquals("2", ConfigManager.getValue("RULE_KEY", "none"));
        assertEquals("none", ConfigManager.getValue("no_such_key", "none"));
        // A missing key yields a one-element list holding the default.
        assertEquals(List.of("none"), ConfigManager.getValues("no_such_key", "none"));
        // The value holds a colon, the character after the key on its line, and must come back
        // whole.
        ConfigManager.setValue("rule_host", "localhost:8080");
        assertEquals("localhost:8080", ConfigManager.getValue("rule_host", "none"));
        // An empty value is kept as "" rather than replaced by the default.
        ConfigManager.setValue("rule_key", "");
        assertEquals("", ConfigManager.getValue("rule_key", "none"));
    }

    @Test
    void speedKeepsTheWalkSpeedOffBeforeAnyTickAndRefusesAWordForANumber() {
        player.bT.b(0.2F);
        on("Speed");
        // Speed goes off with no tick in between, so the walk speed set before must stay 0.2.
        modules().setModuleState("Speed", false);
        assertEquals(0.2F, player.bT.b());
        type(".walkspeed fast");
        assertEquals("Syntax error: usage: .walkspeed <arguments>", lastChat());
    }

    @Test
    void bindRefusesAnUnknownKeyOrModule() {
        // The key f13 is refused, so Kill Aura keeps its earlier bind 19.
        type(".bind Kill Aura f13");
        assertEquals("Failed to set keybind", lastChat());
        assertEquals(19, module("Kill Aura").getKeyBind());
        type(".bind Nobody k");
        assertEquals("Syntax error: usage: .bind <module> <key>", lastChat());
    }

    @Test
    void blinkHoldsMovementPacketsOnlyAndKeepsThemOnlyAfterAMove() {
        on("Blink");
        player.b("hi");
        player.d.a(new net.minecraft.l.d.a.r(true));
        assertEquals(List.of("chat hi"), sentText(), "chat passes; a movement packet without a move is dropped");
        // Changing v makes the next movement packet one that is held, then sent when Blink turns
        // off.
        player.v += 1;
        player.d.a(new net.minecraft.l.d.a.r(false));
        modules().setModuleState("Blink", false);
        assertEquals(List.of("chat hi", "player onGround=false"), sentText());
    }

    @Test
    void flightStaysOnWithoutAutoOff() {
        type(".autoflight");
        on("Flight");
        ticks(80);
        type(".autoflight");
        assertTrue(module("Flight").isEnabled());
    }

    @Test
    void killAuraLeavesInvisiblePlayersAlone() throws Exception {
        world.b(3);
        alex.invisible = true;
        on("Kill Aura");
        // Five ticks 40 ms apart give an attack time to happen; none may.
        for (int i = 0; i < 5; i++) {
            ticks(1);
            Thread.sleep(40);
        }
        assertTrue(mc.playerController.attacked.isEmpty());
        alex.invisible = false;
        assertTrue(await(() -> {
            ticks(1);
            return !mc.playerController.attacked.isEmpty();
        }));
    }

    private static app.module.ModuleManager modules() {
        return Client.getInstance().getModuleManager();
    }
}
