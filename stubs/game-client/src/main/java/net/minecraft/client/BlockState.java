/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A block in place. The code never names
 * this type.
 */
package net.minecraft.client;

public class BlockState {
    private final net.minecraft.a.a_2 block;

    public BlockState(net.minecraft.a.a_2 block) {
        this.block = block;
    }

    /** The block. */
    public net.minecraft.a.a_2 h() {
        return block;
    }
}
