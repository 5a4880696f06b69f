package com.lorrira.fx;

import com.lorrira.suit.SuitTier;

import net.minecraft.world.entity.Entity;

/**
 * Suit-jet constants and a client-side forwarding hook for jet effects.
 */
public final class Jets {
    private Jets() {}

    /** Drive styles: the flame's colours. */
    public static final int FIRE = 0;
    public static final int PLASMA = 1;
    public static final int NANO = 2;
    public static final int RED = 3;

    /** Thruster points. */
    public static final int SUIT = 0;
    public static final int BEYOND = 1;
    public static final int BOOTS = 2;
    public static final int BELOW = 3;
    public static final int TRAIL = 4;
    public static final int PAIR = 5;
    public static final int BACK = 6;

    /** Receiver for client-side pings; a no-op until one is set. */
    public interface Sink {
        void ping(int entityId, int style, int mask, float power);
    }

    /**
     * Volatile so a sink set on one thread is seen by the thread that calls ping; the default
     * lambda drops every ping.
     */
    public static volatile Sink sink = (id, style, mask, power) -> {};

    public static void ping(Entity entity, int style, int mask, float power) {
        // Forwards only on the client side, so server-side calls do nothing.
        if (entity.level().isClientSide) sink.ping(entity.getId(), style, mask, power);
    }

    public static int style(SuitTier tier) {
        if (tier == null) return PLASMA;
        // Relies on SuitTier declaration order: every tier declared up to MARK_3 gets FIRE. A null
        // tier gets PLASMA.
        if (tier == SuitTier.IRON_PATRIOT || tier.ordinal() <= SuitTier.MARK_3.ordinal()) return FIRE;
        return tier == SuitTier.MARK_50 ? NANO : PLASMA;
    }
}
