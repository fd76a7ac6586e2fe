/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A digging tool: faster on the blocks
 * made of the material it is for. The code never names this type.
 */
package net.minecraft.j;

import net.minecraft.a.a.c_2;

public class Tool extends e {
    private final c_2 material;
    private final float speed;

    public Tool(int id, String name, c_2 material, float speed) {
        super(id, name);
        this.material = material;
        this.speed = speed;
    }

    @Override
    public float getStrength(net.minecraft.a.a_2 block) {
        return block.a() == material ? speed : 1.0F;
    }
}
