package com.lorrira.venom;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The meteorite at the heart of a symbiote crater. Now and then a symbiote oozes out of it, as
 * long as no other one still lurks near the rock.
 */
public class SymbioteMeteoriteBlock extends Block {
    /** Radius, in blocks, in which another symbiote keeps the rock quiet. */
    private static final double CROWD_RANGE = 16.0;

    public SymbioteMeteoriteBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(4) != 0
                || !level.getEntitiesOfClass(SymbioteEntity.class, new AABB(pos).inflate(CROWD_RANGE)).isEmpty()) {
            return;
        }
        SymbioteEntity symbiote = ModEntities.SYMBIOTE.get().create(level);
        if (symbiote == null) return;
        symbiote.moveTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, random.nextFloat() * 360f, 0f);
        symbiote.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        level.addFreshEntity(symbiote);
        level.sendParticles(ModParticles.GOO.get(), pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                30, 0.4, 0.3, 0.4, 0.05);
    }
}
