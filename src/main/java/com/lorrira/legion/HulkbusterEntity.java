/*
 * A rideable heavy mob that players steer. toggle boards or leaves a shell, and
 * getControllingPassenger, tickRidden and getRiddenInput turn the rider's facing and keys into
 * movement. onPlayerJump starts a leap, and causeFallDamage turns landings of more than 3 blocks
 * into an area stomp. The leaping flag ties jump, lift-off and tick together: it keeps client jets
 * firing while airborne and is cleared in tick once grounded. liftOff sets liftTicks to 0, after
 * which tick on the server skips normal behaviour, climbs and finally discards the entity.
 */
package com.lorrira.legion;

import com.lorrira.fx.Jets;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A rideable hulkbuster shell: heavy brawler with a jet leap and a shockwave landing stomp.
 * Wearers of the Mark 43 can board any nearby shell they own; stand-alone shells accept any pilot.
 */
public class HulkbusterEntity extends PathfinderMob implements PlayerRideableJumping {

    /**
     * Null means unowned: anyone who also passes the tier check may board. The owner is spared by
     * the landing stomp and is notified when the shell dies.
     */
    private @Nullable UUID owner;

    public HulkbusterEntity(EntityType<? extends HulkbusterEntity> type, Level level) {
        super(type, level);
        // Killing a shell drops no experience.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance 1.0 cancels knockback entirely, and a step height of 1.5 lets the
        // shell walk up ledges up to 1.5 blocks high.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.ARMOR, 24.0)
                .add(Attributes.ARMOR_TOUGHNESS, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 20.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    public void setOwner(Player player) { this.owner = player.getUUID(); }

    public @Nullable UUID owner() { return owner; }

    /** Whether this shell can be boarded without wearing the Mark 43. */
    public boolean standalone() { return false; }

    /** Leaves the current hulkbuster, or boards a free one owned by the player within 4 blocks. */
    public static void toggle(ServerPlayer player) {
        // Form-based piloting is handled first. Otherwise a player already riding a shell is
        // simply dismounted, with a servo sound.
        if (HulkbusterForm.isPiloting(player)) { HulkbusterForm.exit(player); return; }
        if (player.getVehicle() instanceof HulkbusterEntity hb) {
            player.stopRiding();
            hb.level().playSound(null, hb.getX(), hb.getY() + 2, hb.getZ(),
                    com.lorrira.registry.ModSounds.ASSEMBLER_SERVO.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.7f);
            return;
        }
        // The worn tier is read once and reused for every shell found in the search.
        com.lorrira.suit.SuitTier tier = com.lorrira.suit.SuitHelper.getWornTier(player);
        boolean foundAny = false;
        // Searches the player's bounding box grown by 4 blocks each way. foundAny becomes true for
        // any shell found, including occupied or foreign ones.
        for (HulkbusterEntity hb : player.level().getEntitiesOfClass(HulkbusterEntity.class, player.getBoundingBox().inflate(4))) {
            foundAny = true;
            // A shell qualifies only if it is empty, unowned or owned by this player, and either
            // standalone or the player wears the Mark 43. The first match in list order is
            // boarded.
            if (hb.getPassengers().isEmpty() && (hb.owner == null || hb.owner.equals(player.getUUID()))
                    && (hb.standalone() || tier == com.lorrira.suit.SuitTier.MARK_43)) {
                HulkbusterForm.enter(player, hb); return;
            }
        }
        // The hint appears only when shells are nearby and the player lacks the Mark 43. A Mark 43
        // wearer who finds only occupied or foreign shells gets no message.
        if (foundAny && tier != com.lorrira.suit.SuitTier.MARK_43) {
            player.displayClientMessage(Component.translatable("message.lorrira.hulkbuster.need_43"), true);
        }
    }

    /** Boarding goes through {@link #toggle}, not through interaction. */
    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public @Nullable LivingEntity getControllingPassenger() {
        // Only a player in the first passenger seat can steer; any other passenger leaves the
        // shell uncontrolled.
        return getFirstPassenger() instanceof Player p ? p : null;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // Centred, at 45% of the body height.
        return new Vec3(0.0, dimensions.height() * 0.45, 0.0);
    }

    @Override
    protected void tickRidden(Player player, Vec3 input) {
        super.tickRidden(player, input);
        // The body follows the rider's yaw, and setting yRotO to it avoids interpolating from the
        // previous facing.
        setYRot(player.getYRot());
        yRotO = getYRot();
        // Half the rider's pitch tilts the body.
        setXRot(player.getXRot() * 0.5f);
        yBodyRot = getYRot(); yHeadRot = getYRot();
    }

    @Override protected Vec3 getRiddenInput(Player player, Vec3 input) {
        // Strafing runs at 60%, reversing at 40% and forward at full input, with no vertical
        // component. For example, zza -1 becomes -0.4.
        return new Vec3(player.xxa * 0.6f, 0, player.zza < 0 ? player.zza * 0.4f : player.zza);
    }

    @Override protected float getRiddenSpeed(Player player) { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    // Boot-jet leap.
    @Override public void onPlayerJump(int jumpPower) {
        // Jumps while airborne are ignored, which matches canJump.
        if (!this.onGround()) return;
        // Jump power is scaled down by 100, with a floor of 0.3. Power 50 gives force 0.5:
        // horizontal speed 0.6 along the facing and vertical speed 1.15.
        float force = Math.max(0.3f, jumpPower / 100f);
        // Only the yaw is used, with pitch 0, so the push is purely horizontal.
        Vec3 look = Vec3.directionFromRotation(0, getYRot());
        setDeltaMovement(look.x * 1.2 * force, 0.8 + 0.7 * force, look.z * 1.2 * force);
        this.hasImpulse = true;
        leaping = true;
        this.playSound(com.lorrira.registry.ModSounds.ROCKET.get(), 1.0f, 0.6f);
    }
    @Override public boolean canJump() { return this.onGround(); }
    @Override public void handleStartJump(int h) { }
    @Override public void handleStopJump() { }

    private boolean leaping;
    /**
     * -1 means no lift-off is in progress; tick increments it from 0 once liftOff starts.
     */
    private int liftTicks = -1;   // >=0 while the hulkbuster is taking off vertically

    /** Starts a vertical take-off that ends in despawning; only while unmanned. */
    public void liftOff() {
        // Starts only once and only when no one is aboard.
        if (liftTicks < 0 && getPassengers().isEmpty()) {
            liftTicks = 0;
            if (level() instanceof net.minecraft.server.level.ServerLevel server) {
                server.playSound(null, getX(), getY(), getZ(), com.lorrira.registry.ModSounds.ROCKET.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 2f, 0.6f);
                server.playSound(null, getX(), getY(), getZ(), com.lorrira.registry.ModSounds.VERONICA_INCOMING.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 3f, 1.3f);
                server.sendParticles(com.lorrira.registry.ModParticles.DUST.get(), getX(), getY() + 0.2, getZ(),
                        40, 2.5, 0.2, 2.5, 0.1);
            }
            leaping = true;
        }
    }
    public boolean liftingOff() { return liftTicks >= 0; }

    @Override
    public void tick() {
        super.tick();
        // Runs server-side only, and the return skips all normal ticking during lift-off.
        if (!level().isClientSide && liftTicks >= 0) {           // vertical lift-off, then discard
            liftTicks++;
            setNoGravity(true);
            this.noPhysics = true;
            // Upward speed starts at 0.16 on the first tick and grows by 0.06 per tick. It reaches
            // the 3.0 cap at tick 49, where 0.10 + 49 × 0.06 = 3.04.
            setDeltaMovement(0, Math.min(3.0, 0.10 + liftTicks * 0.06), 0);
            leaping = true;
            if (liftTicks % 3 == 0 && level() instanceof net.minecraft.server.level.ServerLevel s)
                s.sendParticles(com.lorrira.registry.ModParticles.SMOKE.get(), getX(), getY(), getZ(), 6, 0.5, 0.2, 0.5, 0.02);
            // The entity is removed after 90 ticks, or sooner if it climbs more than 64 blocks
            // above the build limit.
            if (liftTicks > 90 || getY() > level().getMaxBuildHeight() + 64) discard();
            return;
        }
        // Pitch is reset on the server whenever no one is aboard.
        if (!level().isClientSide && getPassengers().isEmpty()) setXRot(0);   // unmanned stands level
        // Jets are drawn only on the client, while airborne and either flagged as leaping or
        // rising faster than 0.5.
        if (level().isClientSide && (leaping || getDeltaMovement().y > 0.5) && !onGround()) {
            Jets.ping(this, 1, 6, 1.0f);                          // boot/drop jets
        }
        // The leap flag clears only when grounded and not rising, and this check runs every second
        // tick.
        if (onGround() && leaping && tickCount % 2 == 0 && getDeltaMovement().y <= 0) leaping = false;
    }

    /** Landing stomp — a shockwave, plus a small crater after a long fall. */
    @Override public boolean causeFallDamage(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        // Falls of 3 blocks or less do nothing. The method always returns false, so the shell
        // itself never takes fall damage.
        if (distance > 3 && level() instanceof net.minecraft.server.level.ServerLevel server) {
            // Damage is 6 + 1.5 × distance, capped at 28. A 10-block fall deals 21, and the cap is
            // reached at about 14.7 blocks.
            float power = Math.min(28f, 6f + distance * 1.5f);
            server.sendParticles(com.lorrira.registry.ModParticles.BLAST.get(), getX(), getY(), getZ(), 3, 1.5, 0.2, 1.5, 0);
            server.sendParticles(com.lorrira.registry.ModParticles.DUST.get(), getX(), getY() + 0.2, getZ(), 40, 3.0, 0.2, 3.0, 0.15);
            server.playSound(null, getX(), getY(), getZ(), com.lorrira.registry.ModSounds.HULKBUSTER_LAND.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, Math.min(4f, 1.2f + distance * 0.06f), 1f);
            server.playSound(null, getX(), getY(), getZ(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.5f);
            // Beyond 8 blocks a crater is dug below the shell, with radius 1.5 + 0.08 × distance
            // capped at 3.5. It is attributed to the pilot if there is one.
            if (distance > 8) com.lorrira.combat.Destruction.crater(server, position().add(0, -1, 0), Math.min(3.5, 1.5 + distance * 0.08), 2f, getFirstPassenger() != null ? getFirstPassenger() : this);
            // The stomp reaches 5 blocks horizontally and 1.5 blocks vertically, and spares the
            // shell, its passengers and its owner.
            for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5, 1.5, 5),
                    t -> t != this && !hasPassenger(t) && (owner == null || !owner.equals(t.getUUID()))))
            {
                e.hurt(damageSources().mobAttack(this), power);
                Vec3 away = e.position().subtract(position());
                // Knockback moves a target opposite the given direction, so the negated offset
                // pushes each victim away from the shell.
                e.knockback(2.0, -away.x, -away.z);
                e.push(0.0, 0.6, 0.0);
                e.hurtMarked = true;
            }
        }
        return false;
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        // Runs only on the server, with an owner who is online. The second argument is 2 for
        // standalone shells and 1 otherwise.
        if (!level().isClientSide && owner != null && level() instanceof net.minecraft.server.level.ServerLevel server) {
            ServerPlayer p = server.getServer().getPlayerList().getPlayer(owner);
            if (p != null) HulkbusterForm.unregister(p, standalone() ? 2 : 1);
        }
    }

    @Override public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // A passenger cannot damage its own shell. Other damage is cut to 60%, so a 10-point hit
        // deals 6.
        if (source.getEntity() != null && hasPassenger(source.getEntity())) return false;
        return super.hurt(source, amount * 0.6f);
    }

    /** True while the player pilots any hulkbuster; {@link #isMk48} narrows it to the Mark 48. */
    public static boolean isPiloting(Player player) {
        // A player counts as piloting either through HulkbusterForm state or by riding a shell
        // entity.
        return HulkbusterForm.isPiloting(player) || player.getVehicle() instanceof HulkbusterEntity;
    }

    public static boolean isMk48(Player player) {
        // True if the form kind is 2 or the player rides a HulkbusterMk2Entity.
        return HulkbusterForm.kind(player) == 2 || player.getVehicle() instanceof HulkbusterMk2Entity;
    }

    /**
     * Shells never despawn for being far from players.
     */
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override public boolean isPushable() { return false; }

    @Override public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner is written only when set, and is read back only if the tag holds it, so
        // unowned shells stay null after loading.
        if (owner != null) tag.putUUID("Owner", owner);
    }
    @Override public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
    }
}
