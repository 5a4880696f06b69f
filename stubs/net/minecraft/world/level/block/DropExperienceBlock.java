// Stand-in for Minecraft's DropExperienceBlock (not the real game): an ore that drops experience when mined.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DropExperienceBlock extends Block {
    private final IntProvider xpRange;

    public DropExperienceBlock(IntProvider xpRange, BlockBehaviour.Properties properties) {
        super(properties);
        this.xpRange = xpRange;
    }

    @Override
    protected MapCodec<? extends DropExperienceBlock> codec() {
        return simpleCodec(p -> new DropExperienceBlock(xpRange, p));
    }

    @Override
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool,
                                   boolean dropExperience) {
        super.spawnAfterBreak(state, level, pos, tool, dropExperience);
        // This stub ignores the tool. In Minecraft, a Silk Touch tool stops the experience from
        // dropping.
        int xp = xpRange.sample(level.random);
        if (dropExperience && xp > 0) ExperienceOrb.award(level, pos.getCenter(), xp);
    }
}
