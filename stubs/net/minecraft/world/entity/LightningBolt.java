// Stand-in for Minecraft's LightningBolt (not the real game): a bolt that strikes the entities around it once, then fades.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private int life = 2;
    private int flashes;
    private boolean visualOnly;
    @Nullable
    private ServerPlayer cause;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.flashes = random.nextInt(3) + 1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public void setCause(@Nullable ServerPlayer cause) {
        this.cause = cause;
    }

    /** On the first tick lights a fire and strikes every entity within 3 blocks; gone after its flashes. */
    @Override
    public void tick() {
        super.tick();
        if (life == 2 && !level().isClientSide && !visualOnly) {
            BlockPos pos = blockPosition();
            // The game also checks the fire-tick game rule and the difficulty, and can light extra
            // fires nearby. This stub lights at most this one block.
            if (level().isEmptyBlock(pos)) level().setBlockAndUpdate(pos, BaseFireBlock.getState(level(), pos));
        }
        life--;
        if (life < 0) {
            if (flashes == 0) {
                discard();
                return;
            }
            if (life < -random.nextInt(10)) {
                flashes--;
                life = 1;
            }
        }
        if (life >= 0 && level() instanceof ServerLevel server && !visualOnly) {
            AABB area = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 9.0, getZ() + 3.0);
            List<Entity> struck = level().getEntities(this, area, Entity::isAlive);
            for (Entity entity : struck) {
                // The game strikes every entity in range on each tick the bolt is visible. This
                // stub strikes each entity only once per bolt.
                if (!hitEntities.add(entity)) continue;
                EntityStruckByLightningEvent event = new EntityStruckByLightningEvent(entity, this);
                NeoForge.EVENT_BUS.post(event);
                if (!event.isCanceled()) entity.thunderHit(server, this);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
