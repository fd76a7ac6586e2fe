/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An action of an entity, such as starting to fly with wings.
 */
package net.minecraft.l.d.a;

public class m implements net.minecraft.l.L {
    public final net.minecraft.g.a_2 entity;
    public final n action;

    public m(net.minecraft.g.a_2 entity, n action) {
        this.entity = entity;
        this.action = action;
    }

    @Override
    public String toString() {
        return action + " " + entity;
    }
}
