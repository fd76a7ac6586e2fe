package com.telrolin.minecraft.packetlog.api;

/**
 * Supplies timestamps; the unit and time source are left to each implementation.
 */
public interface Clock {

    /**
     * Returns a timestamp.
     */
    public long getTimestamp();

}
