/*
 * Registers a TerraBlender overworld region whose biome layout is the vanilla overworld's, with
 * three vanilla biomes swapped for lorrira:wakanda. The private constructor means instances come
 * only from register(), which builds one and hands it to Regions. When TerraBlender lays out the
 * region, it calls addBiomes, which copies the vanilla climate parameter points into the mapper,
 * rewriting the replaced biomes on the way.
 */
package com.lorrira.wakanda;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

/**
 * Adds Wakanda to the overworld by replacing a few vanilla biomes with the <code>wakanda</code> biome:
 *
 * <ul>
 *   <li>{@link Biomes#SAVANNA_PLATEAU}</li>
 *   <li>{@link Biomes#WINDSWEPT_SAVANNA}</li>
 *   <li>{@link Biomes#SPARSE_JUNGLE}</li>
 * </ul>
 */
public final class WakandaRegion extends Region {

    /**
     * The biome registry entry this key names has to exist under lorrira:wakanda, or the replaced
     * climate points would point at a missing biome.
     */
    public static final ResourceKey<Biome> WAKANDA =
            ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("lorrira", "wakanda"));

    /**
     * Relative weight for how often TerraBlender picks this region against the other overworld
     * regions.
     */
    private static final int WEIGHT = 3;

    private WakandaRegion() {
        // The region name uses the same namespace and path as the biome key, but the two sit in
        // separate registries and do not collide.
        super(ResourceLocation.fromNamespaceAndPath("lorrira", "wakanda"), RegionType.OVERWORLD, WEIGHT);
    }

    @Override
    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {
        // Each vanilla parameter point that yielded one of the three biomes below is passed to the
        // mapper paired with WAKANDA; every other point keeps its vanilla biome.
        addModifiedVanillaOverworldBiomes(mapper, builder -> {
            builder.replaceBiome(Biomes.SAVANNA_PLATEAU, WAKANDA);
            builder.replaceBiome(Biomes.WINDSWEPT_SAVANNA, WAKANDA);
            builder.replaceBiome(Biomes.SPARSE_JUNGLE, WAKANDA);
        });
    }

    /** Registers the Wakanda region with TerraBlender. */
    public static void register() {
        Regions.register(new WakandaRegion());
    }
}
