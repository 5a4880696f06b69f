// Stand-in for Minecraft's Feature (not the real game): a world decoration whose place() writes to a level.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    /** Places this feature at origin in the level, with the given configuration. */
    public boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random,
                         BlockPos origin) {
        return level.ensureCanWrite(origin)
                && place(new FeaturePlaceContext<>(level, generator, random, origin, config));
    }
}
