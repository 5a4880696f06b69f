package com.lorrira.registry;

import com.lorrira.hulk.HulkEffect;
import com.lorrira.strange.BoundEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Status effects. */
public final class ModEffects {

    /**
     * Entries take effect only once this register is added to the mod event bus.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "lorrira");

    /**
     * The registry id is "lorrira:hulk". The BOUND effect uses the id "crimson_bands", not its
     * field name.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HULK =
            EFFECTS.register("hulk", HulkEffect::new);

    /** Crimson Bands binding effect. */
    public static final DeferredHolder<MobEffect, MobEffect> BOUND =
            EFFECTS.register("crimson_bands", BoundEffect::new);

    private ModEffects() {}
}
