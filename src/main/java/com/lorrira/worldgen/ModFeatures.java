/*
 * Registers seven worldgen feature types in a deferred register under the "lorrira" namespace.
 * Each holder pairs a name with the constructor that builds its feature. A holder resolves only
 * after FEATURES has been attached to the mod event bus and the feature registry has fired, so
 * calling get() earlier fails.
 */
package com.lorrira.worldgen;

import com.lorrira.asgard.AsgardSurfaceFeature;
import com.lorrira.asgard.BifrostRuinFeature;
import com.lorrira.groot.GrootPodFeature;
import com.lorrira.loki.LokiSanctumFeature;
import com.lorrira.venom.SymbioteMeteorFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Worldgen {@link Feature} registrations. */
public final class ModFeatures {

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModFeatures() {}

    /**
     * This namespace string is the prefix of every feature id registered below.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "lorrira");

    /**
     * Each name becomes the path of the feature id under "lorrira", e.g.
     * lorrira:meteorite_crater. Renaming one changes that id.
     */
    public static final DeferredHolder<Feature<?>, MeteoriteCraterFeature> METEORITE_CRATER = FEATURES.register(
            "meteorite_crater", MeteoriteCraterFeature::new);
    public static final DeferredHolder<Feature<?>, SymbioteMeteorFeature> SYMBIOTE_METEOR = FEATURES.register(
            "symbiote_meteor", SymbioteMeteorFeature::new);
    public static final DeferredHolder<Feature<?>, AsgardSurfaceFeature> ASGARD_SURFACE =
            FEATURES.register("asgard_surface", AsgardSurfaceFeature::new);
    public static final DeferredHolder<Feature<?>, BifrostRuinFeature> BIFROST_RUIN = FEATURES.register(
            "bifrost_ruin", BifrostRuinFeature::new);
    public static final DeferredHolder<Feature<?>, LokiSanctumFeature> LOKI_SANCTUM = FEATURES.register(
            "loki_sanctum", LokiSanctumFeature::new);
    public static final DeferredHolder<Feature<?>, GrootPodFeature> GROOT_POD = FEATURES.register(
            "groot_pod", GrootPodFeature::new);
    /**
     * WakandaSpireFeature is in this package, so it needs no import.
     */
    public static final DeferredHolder<Feature<?>, WakandaSpireFeature> WAKANDA_SPIRE = FEATURES.register(
            "wakanda_spire", WakandaSpireFeature::new);
}
