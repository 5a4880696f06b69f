package com.lorrira.hero;

import net.minecraft.server.level.ServerPlayer;

/**
 * The powers of one hero.
 */
public interface HeroPowers {

    /** A bound ability fired. */
    void ability(ServerPlayer player, int slot, boolean pressed);

    /** Base energy regeneration rate. */
    default float baseRegen() { return 1f; }

    /** Whether the hero may fly right now; yes by default. */
    default boolean canFly(ServerPlayer player) { return true; }

    /** Called every tick while worn. */
    default void tick(ServerPlayer player) {}

    /** Called when the powers switch off; undo anything applied to the player here. */
    default void off(ServerPlayer player) {}
}
