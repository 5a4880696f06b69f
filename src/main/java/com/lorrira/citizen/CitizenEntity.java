package com.lorrira.citizen;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A townsperson of the Citizen villages. Wanders the streets around the village centre, chats
 * when talked to and hands out favours (CitizenQuests). The look is one of nine variants; the
 * favour state is synced so the owner sees a "?" over the citizen.
 */
public class CitizenEntity extends PathfinderMob {

    /** 0 to 8: texture and chat lines. */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.INT);
    /** 0 no favour, 1 pending, 2 ready to turn in. */
    private static final EntityDataAccessor<Integer> QUEST_STATE =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> QUEST_OWNER =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Streets run up to 48 blocks out from the centre. */
    private static final int HOME_RADIUS = 48;

    /** The current favour, read and replaced by CitizenQuests; an empty tag is an idle citizen. */
    CompoundTag quest = new CompoundTag();
    private BlockPos home;

    public CitizenEntity(EntityType<? extends CitizenEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VARIANT, 0);
        builder.define(QUEST_STATE, 0);
        builder.define(QUEST_OWNER, Optional.empty());
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.6));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    public int variant() {
        return entityData.get(VARIANT);
    }

    public void setVariant(int variant) {
        entityData.set(VARIANT, variant);
    }

    /**
     * Whether the variant's skin has slim arms: the women among the chat lines (1 sells face cream,
     * 4 mentions her husband, 8 walks him on a lead).
     */
    public static boolean isSlim(int variant) {
        return variant == 1 || variant == 4 || variant == 8;
    }

    /** The village centre the citizen stays around. */
    public void setHome(BlockPos home) {
        this.home = home.immutable();
        restrictTo(this.home, HOME_RADIUS);
    }

    public int questState() {
        return entityData.get(QUEST_STATE);
    }

    public Optional<UUID> questOwner() {
        return entityData.get(QUEST_OWNER);
    }

    /** Re-reads the favour after a change and syncs its state and owner to clients. */
    public void refreshQuest(ServerPlayer owner) {
        int state = quest.getInt("Type") == 0 ? 0 : CitizenQuests.ready(quest, owner) ? 2 : 1;
        entityData.set(QUEST_STATE, state);
        entityData.set(QUEST_OWNER, quest.hasUUID("Owner") ? Optional.of(quest.getUUID("Owner")) : Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        // A fetch favour becomes ready when the owner's inventory does, so it is rechecked once a
        // second while the owner is in this level.
        if (tickCount % 20 == 0 && quest.hasUUID("Owner") && level() instanceof ServerLevel level
                && level.getPlayerByUUID(quest.getUUID("Owner")) instanceof ServerPlayer owner) {
            refreshQuest(owner);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) CitizenQuests.talk(this, sp);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Variant", variant());
        tag.put("Quest", quest);
        if (home != null) tag.putLong("Home", home.asLong());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setVariant(tag.getInt("Variant"));
        quest = tag.getCompound("Quest");
        if (tag.contains("Home")) setHome(BlockPos.of(tag.getLong("Home")));
    }
}
