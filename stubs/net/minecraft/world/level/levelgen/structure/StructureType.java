// Stand-in for Minecraft's StructureType (not the real game): the registered type of a structure (its codec).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
