// Stand-in for Minecraft's StructurePieceSerializationContext (not the real game): what piece (de)serialisation may read.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;

public record StructurePieceSerializationContext(RegistryAccess registryAccess) {
}
