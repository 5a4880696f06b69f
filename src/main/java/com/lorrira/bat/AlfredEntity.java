/*
 * A mob that mostly stays put: it keeps afloat in water, turns toward nearby players and glances
 * around at random, and none of its three goals walks it anywhere. The static summon picks a free
 * block beside a given spot on the server and adds him there facing the player. A right-click
 * hands a server player to BatGadgets.openArmoury.
 */
package com.lorrira.bat;

import com.lorrira.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Alfred, who comes with the ALFRED research node. He keeps to the research base; talking to
 * him opens the Armoury, where gadgets are equipped.
 */
public class AlfredEntity extends PathfinderMob {

    public AlfredEntity(EntityType<? extends AlfredEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the base mob attributes and sets 20 health and a 0.25 movement speed. The speed
     * only matters if something else paths him, since his own goals never walk.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 outranks the rest, so staying afloat comes first. The look goals at 6 and 7
        // both use the look control, so the random glance runs only while no player within 8
        // blocks holds his gaze.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** Brings Alfred in beside {@code at}, facing the player, on the first free side. */
    public static void summon(ServerPlayer player, BlockPos at) {
        ServerLevel level = player.serverLevel();
        // create can return null when the type cannot be made in this level; summon then does
        // nothing.
        AlfredEntity alfred = ModEntities.ALFRED.get().create(level);
        if (alfred == null) return;
        // With every side blocked he stands on the spot itself.
        BlockPos spot = at;
        // Sides are tried in the fixed order north, east, south, west. The first whose spawn box,
        // centred on that block, collides with nothing is used.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos side = at.relative(d);
            if (level.noCollision(alfred.getType().getSpawnAABB(side.getX() + 0.5, side.getY(), side.getZ() + 0.5))) {
                spot = side;
                break;
            }
        }
        // Yaw is the player's plus 180, so he faces back toward the player; a player at yaw 90
        // gets Alfred at 270, with level pitch.
        alfred.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, player.getYRot() + 180f, 0f);
        level.addFreshEntity(alfred);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // This runs on both sides, but only the server player opens the Armoury. sidedSuccess
        // gives SUCCESS on the client and CONSUME on the server.
        if (player instanceof ServerPlayer sp) BatGadgets.openArmoury(sp);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }
}
