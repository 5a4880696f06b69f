/*
 * Runs a floating suit entity that moves only by setPos, with no physics or gravity, and carries
 * four armor pieces in synced entity data. On the server, each tick takes one of three paths. If
 * recalled, flyHome steers it to its assembler and docks it there. If the owner can't be found, it
 * drifts down and drops its pieces after a timeout. Otherwise it steers to a bobbing spot ahead of
 * the owner. On the client, the tick only emits jet particles styled by the pieces' tier. A click
 * from the owner moves the pieces into the armor slots, uses up one bracelet and removes the
 * entity.
 */
package com.lorrira.suit;

import com.lorrira.accessory.Accessories;
import com.lorrira.block.SuitAssemblerBlockEntity;
import com.lorrira.fx.Jets;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A suit flying on its own: it follows its owner until equipped by a click,
 * or flies back to its suit assembler when recalled.
 */
public class FlyingSuitEntity extends Entity {

    /**
     * Owner's numeric entity id for clients, -1 until set; the server saves and looks up the owner
     * by ownerUuid and rewrites this id in tick whenever the found owner's id differs.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(FlyingSuitEntity.class, EntityDataSerializers.INT);
    /**
     * Four piece slots; index i goes into SuitHelper.ARMOR_SLOTS[i] in interact, and the client
     * reads them through tier() to style the jets.
     */
    private static final EntityDataAccessor<ItemStack>[] PIECES = new EntityDataAccessor[]{
            SynchedEntityData.defineId(FlyingSuitEntity.class, EntityDataSerializers.ITEM_STACK),
            SynchedEntityData.defineId(FlyingSuitEntity.class, EntityDataSerializers.ITEM_STACK),
            SynchedEntityData.defineId(FlyingSuitEntity.class, EntityDataSerializers.ITEM_STACK),
            SynchedEntityData.defineId(FlyingSuitEntity.class, EntityDataSerializers.ITEM_STACK)};

    /**
     * Speed cap in blocks per tick; with speed = dist * 0.22 the cap applies beyond about 7.27
     * blocks, so at 3 blocks the wanted speed is 0.66.
     */
    private static final double MAX_SPEED = 1.6;
    private static final double HOVER_DISTANCE = 1.8;
    /**
     * 600 ticks of continuous absence, 30 seconds at 20 ticks per second.
     */
    private static final int OWNER_LOST_TICKS = 600;

    @Nullable private UUID ownerUuid;
    private int lostTicks;
    /**
     * Latched within 1.2 blocks and cleared beyond 4, so the clank and message fire once per
     * approach; while set, the thruster sound stays quiet.
     */
    private boolean arrived;

    /** The assembler to dock at when recalled. */
    @Nullable private BlockPos home;
    private boolean returning;
    /**
     * Counts flyHome ticks; past 20 * 60 = 1200 ticks the suit comes apart instead of docking.
     */
    private int returnTicks;

    /** Sets the assembler this suit flies back to when recalled. */
    public void setHome(BlockPos pos) { this.home = pos.immutable(); }
    public boolean returning() { return returning; }

    /**
     * From the next server tick, tick takes the flyHome path; the timer and arrival latch restart.
     */
    public void sendHome() {
        returning = true;
        returnTicks = 0;
        arrived = false;
        if (level() instanceof ServerLevel server) {
            server.playSound(null, getX(), getY(), getZ(),
                    ModSounds.THRUSTER.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    /** Fly home and dock. Pieces the assembler hands back drop by it. */
    private void flyHome(ServerLevel server) {
        returnTicks++;
        // Null when no home is set or the block entity there is not an assembler, and both cases
        // drop the pieces.
        SuitAssemblerBlockEntity assembler = home == null ? null
                : server.getBlockEntity(home) instanceof SuitAssemblerBlockEntity a ? a : null;
        if (assembler == null || returnTicks > 20 * 60) {
            // No assembler at home or out of time: the suit comes apart.
            dropPieces();
            return;
        }
        Vec3 stand = assembler.standPosition();
        Vec3 to = stand.subtract(position());
        double dist = to.length();
        Vec3 v = getDeltaMovement();
        // Same easing as following: at rest 10 blocks out, speed = min(1.6, 2.2) = 1.6, and
        // blending 25% toward that gives 0.4 this tick.
        double speed = Math.min(MAX_SPEED, dist * 0.22);
        // Avoids dividing by a zero distance when already on the stand.
        Vec3 want = dist < 1.0e-4 ? Vec3.ZERO : to.scale(speed / dist);
        v = v.add(want.subtract(v).scale(0.25));
        setDeltaMovement(v);
        // With noPhysics set, the position is moved directly and nothing blocks the path.
        setPos(position().add(v));
        if (v.horizontalDistanceSqr() > 1.0e-4)
            setYRot((float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90F);
        if (tickCount % 10 == 0)
            server.playSound(null, getX(), getY(), getZ(),
                    ModSounds.THRUSTER.get(), SoundSource.PLAYERS, 0.5f, 1.1f);
        // dist is measured before this tick's move.
        if (dist < 0.8) {
            // At the stand: hand the pieces to the assembler and disappear.
            ItemStack[] pieces = new ItemStack[4];
            for (int i = 0; i < 4; i++) {
                // Copies are taken before the slots are cleared, so the assembler gets stacks
                // separate from the entity's data.
                pieces[i] = piece(i).copy();
                entityData.set(PIECES[i], ItemStack.EMPTY);
            }
            // Whatever dockRecalled hands back is dropped half a block above the stand.
            for (ItemStack left : assembler.dockRecalled(pieces))
                if (!left.isEmpty())
                    server.addFreshEntity(new ItemEntity(
                            server, stand.x, stand.y + 0.5, stand.z, left));
            discard();
        }
    }

    public FlyingSuitEntity(EntityType<? extends FlyingSuitEntity> type, Level level) {
        super(type, level);
        // Without physics or gravity, the entity moves only through the setPos calls in tick and
        // flyHome.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * pieces must have at least four non-null stacks; each is copied into its slot.
     */
    public FlyingSuitEntity(Level level, Player owner, ItemStack[] pieces) {
        this(ModEntities.FLYING_SUIT.get(), level);
        this.ownerUuid = owner.getUUID();
        this.entityData.set(OWNER, owner.getId());
        for (int i = 0; i < 4; i++) this.entityData.set(PIECES[i], pieces[i].copy());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        for (var p : PIECES) builder.define(p, ItemStack.EMPTY);
    }

    public ItemStack piece(int i) { return this.entityData.get(PIECES[i]); }
    public int ownerId() { return this.entityData.get(OWNER); }

    /** The player's live flying suit in the player's level, if one is out. */
    @Nullable
    public static FlyingSuitEntity findFor(ServerPlayer player) {
        // Scans every entity in the player's level and returns the first live suit whose saved
        // owner UUID matches.
        for (var entity : player.serverLevel().getAllEntities())
            if (entity instanceof FlyingSuitEntity fs && player.getUUID().equals(fs.ownerUuid)
                    && fs.isAlive())
                return fs;
        return null;
    }

    // ---- flight -------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        // Clients only show jets; all steering and state changes happen on the server.
        if (level().isClientSide) {
            jets(v);
            return;
        }
        ServerLevel server = (ServerLevel) level();

        if (returning) {
            flyHome(server);
            return;
        }

        Player owner = ownerUuid == null ? null : server.getPlayerByUUID(ownerUuid);
        // An owner who is dead or a spectator counts as lost, the same as one who isn't found.
        if (owner == null || !owner.isAlive() || owner.isSpectator()) {
            // Owner lost: drift down slowly, then drop the pieces.
            lostTicks++;
            // Velocity shrinks by 0.85 and sinks 0.01 each tick, settling at a fall of 0.01 / 0.15
            // ≈ 0.067 blocks per tick.
            setDeltaMovement(v.scale(0.85).add(0, -0.01, 0));
            setPos(position().add(getDeltaMovement()));
            if (lostTicks > OWNER_LOST_TICKS) dropPieces();
            return;
        }
        // The loss counter restarts once the owner is found again.
        lostTicks = 0;
        if (entityData.get(OWNER) != owner.getId()) entityData.set(OWNER, owner.getId());

        // Steer to a slowly bobbing spot ahead of the owner.
        float yaw = owner.getYRot() * 0.0174532925F;
        Vec3 target = owner.position()
                .add(-Mth.sin(yaw) * HOVER_DISTANCE, 0.1 + Mth.sin(tickCount * 0.15f) * 0.05,
                        Mth.cos(yaw) * HOVER_DISTANCE);
        Vec3 to = target.subtract(position());
        double dist = to.length();
        double speed = Math.min(MAX_SPEED, dist * 0.22); // ease in as it nears
        Vec3 want = dist < 1.0e-4 ? Vec3.ZERO : to.scale(speed / dist);
        // Far away (over 6 blocks) it blends 18% toward the wanted velocity per tick, and 35% when
        // closer.
        v = v.add(want.subtract(v).scale(dist > 6 ? 0.18 : 0.35)); // turn faster when close
        setDeltaMovement(v);
        setPos(position().add(v));

        // Uses the distance from before this tick's move.
        boolean near = dist < 1.2;
        if (near && !arrived) {
            arrived = true;
            server.playSound(null, getX(), getY(), getZ(), ModSounds.CLANK.get(),
                    SoundSource.PLAYERS, 0.7f, 1.3f);
            owner.displayClientMessage(Component.translatable("message.lorrira.bracelets.arrived"), true);
        } else if (dist > 4) {
            arrived = false;
        }
        // Face the owner when close, otherwise the direction of flight.
        double fx = near || dist < 3 ? owner.getX() - getX() : v.x;
        double fz = near || dist < 3 ? owner.getZ() - getZ() : v.z;
        if (fx * fx + fz * fz > 1.0e-4)
            setYRot((float) (Mth.atan2(fz, fx) * Mth.RAD_TO_DEG) - 90F);
        // The thruster sounds every 10 ticks, but only while not yet arrived.
        if (tickCount % 10 == 0 && !arrived)
            server.playSound(null, getX(), getY(), getZ(), ModSounds.THRUSTER.get(),
                    SoundSource.PLAYERS, 0.5f, 1.1f);
    }

    /** Tier of the first piece that has one, or null. */
    private SuitTier tier() {
        // Returns the first tier found in slot order, and null if no piece has one.
        for (int i = 0; i < 4; i++) {
            SuitTier t = SuitHelper.tierOf(piece(i));
            if (t != null) return t;
        }
        return null;
    }

    private void jets(Vec3 v) {
        // Thruster particles styled by the suit's tier.
        Jets.ping(this, Jets.style(tier()), 2, 1f);
    }

    // ---- docking ------------------------------------------------------------

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The client reports success without changing anything; the server does the equipping.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        // A suit with no owner UUID can be equipped by any player.
        if (ownerUuid != null && !ownerUuid.equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.lorrira.bracelets.not_yours"), true);
            return InteractionResult.FAIL;
        }
        // Refuse (and keep the bracelet) if any target slot still holds armor.
        for (int i = 0; i < 4; i++)
            if (!piece(i).isEmpty() && !player.getItemBySlot(SuitHelper.ARMOR_SLOTS[i]).isEmpty()) {
                player.displayClientMessage(Component.translatable("message.lorrira.assembler.armor_on"), true);
                return InteractionResult.FAIL;
            }
        // Equip every piece into its armor slot.
        for (int i = 0; i < 4; i++) {
            if (piece(i).isEmpty()) continue;
            EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[i];
            // The piece is copied into the slot and then cleared, so it can't be equipped twice.
            player.setItemSlot(slot, piece(i).copy());
            entityData.set(PIECES[i], ItemStack.EMPTY);
        }
        // Use up one bracelet from the inventory, the offhand or an accessory slot.
        Item bracelets = ModItems.COLANTOTTE_BRACELETS.get();
        boolean spent = false;
        // Tries the first matching inventory stack, then the offhand, then an accessory slot; if
        // none is found, the pieces are still equipped.
        for (ItemStack s : player.getInventory().items)
            if (s.is(bracelets)) { s.shrink(1); spent = true; break; }
        if (!spent && player.getOffhandItem().is(bracelets)) { player.getOffhandItem().shrink(1); spent = true; }
        if (!spent) {
            ItemStack worn = Accessories.find(player, bracelets);
            if (!worn.isEmpty()) worn.shrink(1);
        }

        ServerLevel server = (ServerLevel) level();
        server.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.ASSEMBLER_LOCK.get(), SoundSource.PLAYERS, 1.0f, 0.9f);
        server.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
        server.sendParticles(ModParticles.ELECTRIC.get(), player.getX(), player.getY() + 1, player.getZ(),
                30, 0.35, 0.7, 0.35, 0.15);
        // Removed after equipping; the pieces now live only in the armor slots.
        discard();
        return InteractionResult.CONSUME;
    }

    /** The suit comes apart where it floats. */
    private void dropPieces() {
        // Each non-empty piece drops as an item half a block up, and its slot is cleared.
        for (int i = 0; i < 4; i++)
            if (!piece(i).isEmpty()) {
                level().addFreshEntity(new ItemEntity(
                        level(), getX(), getY() + 0.5, getZ(), piece(i).copy()));
                entityData.set(PIECES[i], ItemStack.EMPTY);
            }
        discard();
    }

    // ---- misc ---------------------------------------------------------------

    @Override public boolean isPickable() { return true; }
    /**
     * Attacks are skipped, while isPickable still lets a click reach interact.
     */
    @Override public boolean skipAttackInteraction(Entity attacker) { return true; }
    @Override public boolean isPushable() { return false; }
    /**
     * Renders within 160 blocks, compared as squared distance.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 160 * 160; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // arrived, lostTicks and returnTicks are not saved and start over after loading; the
        // synced owner id is refreshed by the next tick.
        this.ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Home is stored as a packed long.
        this.home = tag.contains("Home") ? BlockPos.of(tag.getLong("Home")) : null;
        this.returning = tag.getBoolean("Returning");
        for (int i = 0; i < 4; i++)
            this.entityData.set(PIECES[i],
                    tag.contains("Piece" + i) ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Piece" + i)) : ItemStack.EMPTY);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUuid != null) tag.putUUID("Owner", ownerUuid);
        if (home != null) tag.putLong("Home", home.asLong());
        tag.putBoolean("Returning", returning);
        for (int i = 0; i < 4; i++)
            if (!piece(i).isEmpty()) tag.put("Piece" + i, piece(i).save(registryAccess()));
    }
}
