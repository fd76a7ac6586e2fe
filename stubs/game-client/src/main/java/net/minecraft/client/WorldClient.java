/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The world as the client holds it:
 * its entities and blocks (air where none was set). The code never names this type.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.a.a_2;
import net.minecraft.t.b.b_2;
import net.minecraft.t.b.n;
import net.minecraft.t.b.o;
import net.minecraft.t.b.s;

public class WorldClient {
    /** The loaded entities. */
    public final List<net.minecraft.g.a_2> c = new ArrayList<>();
    private final Map<b_2, a_2> blocks = new HashMap<>();

    public void setBlock(b_2 pos, a_2 block) {
        if (block == null || block.a() == net.minecraft.a.a.c_2.a) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, block);
        }
    }

    /** The block state at pos. */
    public BlockState a(b_2 pos) {
        return new BlockState(a(pos.a(), pos.b(), pos.c()));
    }

    /** The block at x, y, z. */
    public a_2 a(int x, int y, int z) {
        a_2 block = blocks.get(new b_2(x, y, z));
        return block != null ? block : a_2.a(0);
    }

    /** Adds an entity under an id, in place of any with that id. */
    public void a(int id, net.minecraft.g.a_2 entity) {
        b(id);
        entity.setId(id);
        entity.world = this;
        c.add(entity);
    }

    /** Removes the entity with this id. */
    public void b(int id) {
        c.removeIf(e -> e.T() == id);
    }

    /**
     * The first solid block on the straight line from start to end, stepped a tenth of a block at a
     * time, or null if there is none (liquids let the line through).
     */
    public o a(s start, s end) {
        double dx = end.b - start.b, dy = end.c - start.c, dz = end.d - start.d;
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 10));
        for (int i = 0; i <= steps; i++) {
            double x = start.b + dx * i / steps, y = start.c + dy * i / steps, z = start.d + dz * i / steps;
            a_2 block = a(n.c(x), n.c(y), n.c(z));
            if (block.a() == net.minecraft.a.a.c_2.SOLID) {
                return new o(new s(x, y, z), new b_2(n.c(x), n.c(y), n.c(z)));
            }
        }
        return null;
    }

    /** True if a block of the material lies in the box. */
    public boolean b(net.minecraft.t.b.a_2 box, net.minecraft.a.a.c_2 material) {
        for (int x = n.c(box.a); x <= n.c(box.d); x++) {
            for (int y = n.c(box.b); y <= n.c(box.e); y++) {
                for (int z = n.c(box.c); z <= n.c(box.f); z++) {
                    if (a(x, y, z).a() == material) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** One tick of every entity. */
    public void tick() {
        for (net.minecraft.g.a_2 entity : new ArrayList<>(c)) {
            entity.update();
        }
    }
}
