package org.bukkit;

/**
 * Stand-in for the Bukkit server's item types (host API, not served): a few materials with their
 * maximum stack sizes.
 */
public enum Material {
    AIR(0), STONE(64), DIAMOND(64), DIAMOND_SWORD(1), ENDER_PEARL(16), BEDROCK(64), BARRIER(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
