/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Acts for the local player: attacks,
 * slot clicks and the held-item sync. The stand-in has no server, so it keeps what was done.
 */
package net.minecraft.client.e;

import java.util.ArrayList;
import java.util.List;

public class e {
    public final List<net.minecraft.g.a_2> attacked = new ArrayList<>();
    /** Each click as {window, slot, button, click type ordinal}. */
    public final List<int[]> clicks = new ArrayList<>();
    public boolean hud = true;
    private int syncedSlot;

    /** Attacks target. */
    public void a(net.minecraft.g.g.a_2 player, net.minecraft.g.a_2 target) {
        attacked.add(target);
    }

    /** Clicks a slot of a window. A quick move out of an open chest puts the stack in the first free slot. */
    public void a(int window, int slot, int button, net.minecraft.i.b_2 type, net.minecraft.g.g.a_2 player) {
        clicks.add(new int[] {window, slot, button, type.ordinal()});
        int free = player.aD.g();
        if (type == net.minecraft.i.b_2.QUICK_MOVE && player.bC instanceof net.minecraft.i.j && player.bC.d == window
                && slot < ((net.minecraft.i.j) player.bC).a().y() && free != -1) {
            player.aD.a[free] = player.bC.a(slot).a();
            player.bC.a(slot).set(null);
        }
    }

    /** Tells the server the selected hotbar slot, if it changed since last told. */
    public void e() {
        net.minecraft.client.b.c_2 player = net.minecraft.client.Minecraft.getMinecraft().thePlayer;
        if (player != null && player.aD.d != syncedSlot) {
            syncedSlot = player.aD.d;
            player.d.a(new net.minecraft.l.d.a.o(syncedSlot));
        }
    }

    /** True if the game shows its HUD (not in spectator mode). */
    public boolean g() {
        return hud;
    }
}
