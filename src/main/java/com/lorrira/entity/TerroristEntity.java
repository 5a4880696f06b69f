package com.lorrira.entity;

import com.lorrira.gun.BulletEntity;
import com.lorrira.gun.GunItem;
import com.lorrira.gun.GunServer;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModGuns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Base defender squad member.
 *
 * <p>State machine (server authoritative, synced aiming flag for animation):
 *
 * <pre>
 *   IDLE --meet player--> HOSTAGE --reach leader--> DEMAND --hand over all weapons--> CLEARED
 *                             |  <--wait too long/flee--> HOSTILE (shoot on sight)
 * </pre>
 *
 * <ul>
 *   <li><b>Guards</b> aim their AK47 at the captive player. They never shoot in these states.</li>
 *   <li><b>Leader</b> speaks to the player through chat - demands all weapons, warns about
 *       time, and calls the alarm when the player refuses or flees.</li>
 *   <li><b>Cleared</b> means the player handed over all weapons and is pardoned by the squad.</li>
 *   <li>Hostile units hunt the area around their base and shoot with the real gun system.</li>
 * </ul>
 *
 * Persists to disk and is never despawned.
 */
public class TerroristEntity extends PathfinderMob {

    /**
     * Roles and states are synced and saved to disk as raw ints, so renumbering them changes how
     * existing saved entities load.
     */
    public static final int ROLE_GUARD = 0;
    public static final int ROLE_LEADER = 1;

    public static final int PEACEFUL = 0;
    public static final int HOSTAGE = 1;
    public static final int DEMAND = 2;
    public static final int CLEARED = 3;
    public static final int HOSTILE = 4;

    private static final double BASE_RADIUS = 26;
    /** How close a player must come before the squad takes notice at all. */
    private static final double SPOT_RANGE = 14;
    /** The leader calls the alarm if the player walks this far away from the post. */
    private static final double FLEE_RADIUS = 18;
    /** Hostile units only chase targets this close to their post. */
    private static final double LEASH = 24;

    /** Ticks the leader gives a captive to walk over, and then to hand over the weapons. */
    private static final int DEMAND_TICKS = 20 * 45;

    private static final EntityDataAccessor<Integer> DATA_ROLE =
        SynchedEntityData.defineId(TerroristEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE =
        SynchedEntityData.defineId(TerroristEntity.class, EntityDataSerializers.INT);
    /** Synced so every client can show the rifle being raised. */
    private static final EntityDataAccessor<Boolean> DATA_AIMING =
        SynchedEntityData.defineId(TerroristEntity.class, EntityDataSerializers.BOOLEAN);

    // ---- squad state -----------------------------------------------------------------

    private BlockPos home = BlockPos.ZERO;
    /**
     * When false, home is meaningless: fled() and isInBase() return false, and the post is never
     * returned to.
     */
    private boolean hasHome;
    @Nullable private UUID captive;
    /** For captive guards: is this the guard that walks over to the leader with the prisoner? */
    private boolean escort;
    /**
     * This only advances on the leader. Guards keep it at 0.
     */
    private int stateTicks;

    // ---- transient combat state ----------------------------------------------------

    private int shotCooldown;
    /**
     * The first burst is 3 shots. Later bursts are 2 to 4.
     */
    private int burstLeft = 3; // shots in the current burst
    private int calmTicks;

    /** Players already pardoned at this base - the squad never captures them again. */
    private final Set<UUID> pardoned = new HashSet<>();
    /** Weapons confiscated during the standoff; dropped when this terrorist dies. */
    private final List<ItemStack> taken = new ArrayList<>();

    public TerroristEntity(EntityType<? extends TerroristEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 24.0)
            .add(Attributes.MOVEMENT_SPEED, 0.25)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // Movement is driven manually by the state machine - no vanilla melee/ranged AI.
        goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ROLE, ROLE_GUARD);
        builder.define(DATA_STATE, PEACEFUL);
        builder.define(DATA_AIMING, false);
    }

    // ---- configuration ---------------------------------------------------------------

    public void setRole(int role) {
        entityData.set(DATA_ROLE, role);
        if (role == ROLE_LEADER) {
            // Health is set after the new maximum so the leader starts full at 40 rather than 24.
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
            setHealth(40.0F);
            setCustomName(Component.literal("Raza"));
            setCustomNameVisible(false);
        }
    }

    public void setHome(BlockPos pos) {
        this.home = pos;
        this.hasHome = true;
    }

    public int getRole() {
        return entityData.get(DATA_ROLE);
    }

    public boolean isLeader() {
        return getRole() == ROLE_LEADER;
    }

    public int getState() {
        return entityData.get(DATA_STATE);
    }

    public boolean isAiming() {
        return entityData.get(DATA_AIMING);
    }

    private void setAiming(boolean aiming) {
        if (isAiming() != aiming) {
            entityData.set(DATA_AIMING, aiming);
        }
    }

    // ---- lifecycle -------------------------------------------------------------------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        ItemStack rifle = new ItemStack(ModGuns.AK47.get());
        GunItem.setAmmo(rifle, 30);
        setItemSlot(EquipmentSlot.MAINHAND, rifle);
        setDropChance(EquipmentSlot.MAINHAND, 0.0F); // the rifle never drops
        setPersistenceRequired();
        // A home assigned before spawning is kept; otherwise the spawn position becomes the post.
        if (!hasHome) setHome(blockPosition());
        return data;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false; // bases are permanent once built
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel level)) return;
        switch (getState()) {
            case PEACEFUL, CLEARED -> tickIdle(level);
            case HOSTAGE -> tickHostage(level);
            case DEMAND -> tickDemand(level);
            case HOSTILE -> tickHostile(level);
            default -> { }
        }
    }

    private Vec3 homeCenter() {
        return new Vec3(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
    }

    private boolean canCapture(Player player) {
        return player.isAlive() && !player.isCreative() && !player.isSpectator()
            && !pardoned.contains(player.getUUID());
    }

    // ---- state: peaceful ---------------------------------------------------------------

    /** Wander near the post and watch for players to capture. */
    private void tickIdle(ServerLevel level) {
        setAiming(false);
        // Movement and spotting run every fifth tick. A 1-in-40 roll per check makes idle
        // wandering roughly once per 200 ticks.
        if (tickCount % 5 != 0) return;

        if (hasHome && distanceToSqr(homeCenter()) > 8 * 8) {
            getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.6);
        } else if (getNavigation().isDone() && getRandom().nextInt(40) == 0) {
            // nextInt(7) - 3 offsets the wander point by -3 to +3 blocks on each axis.
            getNavigation().moveTo(home.getX() + 0.5 + getRandom().nextInt(7) - 3,
                home.getY(), home.getZ() + 0.5 + getRandom().nextInt(7) - 3, 0.5);
        }

        Player spotted = null;
        for (Player player : level.getEntitiesOfClass(Player.class,
            getBoundingBox().inflate(SPOT_RANGE), this::canCapture)) {
            // Players closer than 5 blocks are spotted even without line of sight.
            if (distanceTo(player) < 5 || hasLineOfSight(player)) {
                spotted = player;
                break;
            }
        }
        // CLEARED squads also run this, so they can still capture players other than the pardoned
        // ones.
        if (spotted != null) beginHostage(level, spotted);
    }

    private void beginHostage(ServerLevel level, Player player) {
        List<TerroristEntity> squad = members(level);
        TerroristEntity leader = null;
        TerroristEntity guard = null; // whichever guard is closest takes the escort posting
        for (TerroristEntity member : squad) {
            if (member.isLeader()) {
                leader = member;
            } else if (guard == null || member.distanceTo(player) < guard.distanceTo(player)) {
                guard = member;
            }
        }
        // Without a leader there is nobody to run the demand, so the squad attacks at once.
        if (leader == null) { // a base without its boss goes straight to violence
            becomeHostile(level, player);
            return;
        }
        for (TerroristEntity member : squad) {
            member.entityData.set(DATA_STATE, HOSTAGE);
            member.captive = player.getUUID();
            // Exactly one guard, the one closest to the player, escorts. With no guards, the
            // leader does the talking.
            member.escort = member == guard;
            member.stateTicks = 0;
            member.setTarget(null);
        }
        if (player instanceof ServerPlayer sp) {
            (guard != null ? guard : leader).speak(sp, "Hands up! Don't move!");
            (guard != null ? guard : leader).speak(sp, "You're coming with me. Walk. Slowly. To the man at the table.");
        }
    }

    @Nullable
    private Player captivePlayer(ServerLevel level) {
        return captive == null ? null : level.getPlayerByUUID(captive);
    }

    private boolean fled(Player player) {
        return hasHome && player.distanceToSqr(homeCenter()) > FLEE_RADIUS * FLEE_RADIUS;
    }

    private void tickHostage(ServerLevel level) {
        Player player = captivePlayer(level);
        if (player == null || !player.isAlive()
            || player.isCreative() || player.isSpectator()) {
            // Resetting does not pardon the player, so the same player can be captured again.
            resetBase(level); // losing the captive drops the whole act
            return;
        }

        // Guards raise the rifle at the captive. The leader only watches.
        setAiming(!isLeader());
        getLookControl().setLookAt(player, 40.0F, 40.0F);

        // The escort walks over to the leader; everyone else stands still
        // until the player walks in voluntarily.
        if (escort) {
            TerroristEntity leader = findLeader(level);
            if (leader != null && distanceTo(leader) > 4) {
                getNavigation().moveTo(leader, 0.6);
            } else {
                getNavigation().stop();
            }
        } else {
            getNavigation().stop();
        }

        // From here on only the leader runs. Guards never advance stateTicks or change state; the
        // leader moves the whole squad.
        if (!isLeader()) return; // guards just keep the gun on the target

        stateTicks++;
        // 4.5 blocks from the leader counts as having walked in.
        if (distanceTo(player) <= 4.5F) {
            beginDemand(level, player);
        } else if (fled(player)) {
            becomeHostile(level, player);
        } else if (player instanceof ServerPlayer sp) {
            // 400 ticks is 20 s and 700 is 35 s. DEMAND_TICKS is 900, or 45 s. The >= test fires
            // once, because becomeHostile leaves HOSTAGE.
            if (stateTicks == 400) {
                speak(sp, "Move! Come to me. Now!");
            } else if (stateTicks == 700) {
                speak(sp, "Last warning. Walk to me.");
            } else if (stateTicks >= DEMAND_TICKS) {
                speak(sp, "You had your chance.");
                becomeHostile(level, player);
            }
        }
    }

    // ---- state: the standoff -------------------------------------------------------------

    private void beginDemand(ServerLevel level, Player player) {
        for (TerroristEntity member : members(level)) {
            member.entityData.set(DATA_STATE, DEMAND);
            member.stateTicks = 0;
            // The escort's job ends once the player reaches the leader.
            member.escort = false;
        }
        if (player instanceof ServerPlayer sp) {
            speak(sp, "So. You walked into my home.");
            speak(sp, "Every weapon you carry. Hand it to me - or drop it at my feet. All of it.");
            speak(sp, "Refuse, and my men will put you in the ground.");
        }
    }

    private void tickDemand(ServerLevel level) {
        Player player = captivePlayer(level);
        if (player == null || !player.isAlive()
            || player.isCreative() || player.isSpectator()) {
            resetBase(level);
            return;
        }

        setAiming(!isLeader());
        getLookControl().setLookAt(player, 40.0F, 40.0F);
        getNavigation().stop();

        if (!isLeader()) return;

        stateTicks++;
        if (fled(player)) {
            becomeHostile(level, player);
            return;
        }

        // This runs every tick. Any weapon item within 3 blocks of the leader is taken, whoever
        // dropped it, and each one gets its own "Good.".
        collectDroppedWeapons(level, player);

        // The inventory is scanned only once a second. A player who empties it waits up to 20
        // ticks for the pardon.
        if (stateTicks % 20 == 0) {
            if (countWeapons(player) == 0) {
                pardon(level, player);
                return;
            }
        }

        // Voice warnings on a countdown.
        int left = DEMAND_TICKS - stateTicks;
        if (player instanceof ServerPlayer sp) {
            if (left == 400) {
                speak(sp, "Twenty seconds. Weapons. Now.");
            } else if (left == 200) {
                speak(sp, "Ten seconds. Last chance.");
            } else if (left <= 0) {
                speak(sp, "Wrong choice.");
                becomeHostile(level, player);
            }
        }
    }

    /** Weapons dropped on the ground in front of the leader count as handed over. */
    private void collectDroppedWeapons(ServerLevel level, Player player) {
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class,
            getBoundingBox().inflate(3), it -> isWeapon(it.getItem()));
        for (ItemEntity drop : drops) {
            taken.add(drop.getItem().copy());
            drop.discard();
            if (player instanceof ServerPlayer sp) speak(sp, "Good.");
        }
    }

    /** Right-click during the standoff hands the held weapon to the leader. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isLeader() && getState() == DEMAND) {
            if (level() instanceof ServerLevel level && player instanceof ServerPlayer sp) {
                // Other players' clicks are consumed so they neither hand over items nor reach the
                // default interaction.
                if (!player.getUUID().equals(captive)) return InteractionResult.CONSUME;
                ItemStack held = player.getItemInHand(hand);
                if (isWeapon(held)) {
                    taken.add(held.copy());
                    player.setItemInHand(hand, ItemStack.EMPTY);
                    speak(sp, "Good.");
                    // Handing over the last weapon pardons at once, without waiting for the
                    // once-a-second check in tickDemand.
                    if (countWeapons(player) == 0) pardon(level, sp);
                } else {
                    int remaining = countWeapons(player);
                    if (remaining == 0) {
                        pardon(level, sp);
                    } else {
                        speak(sp, "You still carry " + remaining + " weapon"
                            + (remaining == 1 ? "" : "s") + ". All of them.");
                    }
                }
                return InteractionResult.CONSUME;
            }
            // This path covers the client side, and non-server players on the server: it reports
            // success without touching state.
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    private void pardon(ServerLevel level, Player player) {
        for (TerroristEntity member : members(level)) {
            member.entityData.set(DATA_STATE, CLEARED);
            // Each member keeps its own pardon set. A member outside members() at this moment will
            // still capture this player later.
            member.pardoned.add(player.getUUID());
            member.captive = null;
            member.escort = false;
            member.setTarget(null);
        }
        if (player instanceof ServerPlayer sp) {
            speak(sp, "Smart. Now go. Take nothing, and forget this place exists.");
        }
    }

    // ---- state: combat ---------------------------------------------------------------------

    /**
     * Switch the whole squad to open hostility, targeting the culprit if one is given.
     */
    public void becomeHostile(ServerLevel level, @Nullable Player culprit) {
        for (TerroristEntity member : members(level)) {
            member.entityData.set(DATA_STATE, HOSTILE);
            member.captive = null;
            member.escort = false;
            member.calmTicks = 0;
            // Creative and spectator culprits still turn the squad hostile, but are never set as
            // the target.
            if (culprit != null && !culprit.isCreative() && !culprit.isSpectator()) {
                member.setTarget(culprit);
            }
        }
        if (culprit instanceof ServerPlayer sp) speak(sp, "Kill him!");
    }

    /**
     * Make every terrorist near the player stop targeting them and calm hostile ones down.
     */
    public static void forget(ServerLevel level, Player player) {
        // This covers a 160-block box around the player, independent of which squad each member
        // belongs to.
        AABB area = player.getBoundingBox().inflate(160.0);
        for (TerroristEntity member : level.getEntitiesOfClass(TerroristEntity.class, area,
            LivingEntity::isAlive)) {
            if (member.getTarget() == player) member.setTarget(null);
            if (member.getState() == HOSTILE) {
                member.entityData.set(DATA_STATE, PEACEFUL);
                member.calmTicks = 0;
                member.setAiming(false);
                member.getNavigation().stop();
            }
            if (player.getUUID().equals(member.captive)) {
                member.captive = null;
                member.escort = false;
            }
        }
    }

    /**
     * Alarms the first non-hostile squad near {@code near}. {@code mustBeInBase} ties the
     * trigger to the terrorists' own ground.
     */
    public static void provoke(ServerLevel level, BlockPos near, @Nullable Player culprit,
        boolean mustBeInBase) {
        for (TerroristEntity member : level.getEntitiesOfClass(TerroristEntity.class,
            new AABB(near).inflate(32), LivingEntity::isAlive)) {
            if (member.getState() == HOSTILE) continue;
            if (mustBeInBase && !member.isInBase(near)) continue;
            member.becomeHostile(level, culprit);
            // Only the first eligible terrorist is triggered. becomeHostile then spreads to its
            // squad through members().
            return; // the whole party reacts as a single unit
        }
    }

    /** Rough "is this block part of my base?" test - within 14 blocks across and 9 up or down of the post. */
    public boolean isInBase(BlockPos pos) {
        if (!hasHome) return false;
        double dx = pos.getX() - home.getX(), dz = pos.getZ() - home.getZ();
        // The horizontal test is a circle of radius 14. An offset of (10, 10) gives 200 > 196 and
        // is outside.
        return dx * dx + dz * dz <= 14 * 14
            && Math.abs(pos.getY() - home.getY()) <= 9;
    }

    private void tickHostile(ServerLevel level) {
        LivingEntity target = getTarget();
        // A dead, creative or spectator target, or one beyond follow range, is dropped at once. A
        // new one is sought only every 10 ticks.
        if (target == null || !target.isAlive() || !validTarget(target)
            || distanceTo(target) > getAttributeValue(Attributes.FOLLOW_RANGE)) {
            setTarget(null);
            target = null;

            // Re-acquire only around the post so units don't sprint across the server.
            if (tickCount % 10 == 0) {
                Player candidate = null;
                for (Player player : level.getEntitiesOfClass(Player.class,
                    getBoundingBox().inflate(28.0),
                    this::validTarget)) {
                    // The search box reaches 28 blocks, but a candidate must also be within
                    // BASE_RADIUS - 2 = 24 blocks of the post (576 squared). Without a home,
                    // nothing is ever re-acquired.
                    if (hasHome && player.distanceToSqr(homeCenter()) <= (BASE_RADIUS - 2) * (BASE_RADIUS - 2)
                        && (candidate == null || distanceTo(player) < distanceTo(candidate))) {
                        candidate = player;
                    }
                }
                setTarget(candidate);
                target = candidate;
            }
        }

        if (target == null) {
            setAiming(false);
            // No enemies: return to the post.
            if (hasHome && distanceToSqr(homeCenter()) > 6 * 6) {
                getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.8);
            }
            // After a long quiet spell the leader calms the whole squad down.
            if (++calmTicks > 20 * 180 && isLeader()) {
                for (TerroristEntity member : members(level)) {
                    member.entityData.set(DATA_STATE, PEACEFUL);
                    member.calmTicks = 0;
                }
            }
            return;
        }
        calmTicks = 0;

        getLookControl().setLookAt(target, 40.0F, 40.0F);
        double dist = distanceTo(target);
        boolean sees = hasLineOfSight(target);
        setAiming(sees);

        boolean targetInCompound = hasHome
            && target.distanceToSqr(homeCenter()) <= LEASH * LEASH;
        // Precedence is (sees && dist <= 16) || !targetInCompound. Units hold still when the
        // target is visible within 16 blocks or stands beyond LEASH of the post; otherwise they
        // chase.
        if (sees && dist <= 16 || !targetInCompound) {
            getNavigation().stop();
        } else {
            getNavigation().moveTo(target, 0.85);
        }

        // Firing needs line of sight and at most 30 blocks. The cooldown only counts down while
        // those hold.
        if (sees && dist <= 30) {
            if (shotCooldown > 0) {
                shotCooldown--;
            } else {
                shoot(level, target, dist);
                burstLeft--;
                if (burstLeft <= 0) {
                    burstLeft = 2 + getRandom().nextInt(3); // bursts of 2-4 shots
                    // The pause after a burst is 50 to 79 ticks, or about 2.5 to 4 s.
                    shotCooldown = 50 + getRandom().nextInt(30); // then a longer pause
                } else {
                    // 6 ticks between shots is about 3 shots a second inside a burst.
                    shotCooldown = 6; // short gap between shots in a burst
                }
            }
        }
    }

    private boolean validTarget(LivingEntity entity) {
        return entity instanceof Player player
            && player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    /**
     * Shoots with the AK47: a real BulletEntity in flight with spread growing over distance.
     */
    private void shoot(ServerLevel level, LivingEntity target, double dist) {
        // The muzzle is 0.6 blocks ahead of the eyes and 0.15 below them.
        Vec3 muzzle = getEyePosition().add(getLookAngle().scale(0.6)).subtract(0, 0.15, 0);
        Vec3 aim = target.getBoundingBox().getCenter();

        // Spread widens with distance, plus a small base wobble.
        double spread = 0.045 + dist * 0.0016;
        // The Gaussian offset is added to a unit vector and renormalised, so spread bends the
        // direction without changing speed.
        Vec3 dir = aim.subtract(muzzle).normalize()
            .add(getRandom().nextGaussian() * spread,
                getRandom().nextGaussian() * spread,
                getRandom().nextGaussian() * spread)
            .normalize();

        BulletEntity bullet = new BulletEntity(level, this, 2.5F);
        bullet.setPos(muzzle);
        // The bullet moves 3 blocks per tick.
        bullet.setDeltaMovement(dir.scale(3.0));
        level.addFreshEntity(bullet);

        GunServer.shotSound(level, getX(), getY(), getZ(), getRandom(), SoundSource.HOSTILE, 1.4F);

        // Stamp the shot time on the rifle for the recoil animation.
        ItemStack rifle = getMainHandItem();
        if (rifle.getItem() instanceof GunItem) {
            rifle.set(ModDataComponents.LAST_SHOT.get(), level.getGameTime());
        }
    }

    // ---- squad helpers ---------------------------------------------------------------------

    private List<TerroristEntity> members(ServerLevel level) {
        List<TerroristEntity> list = level.getEntitiesOfClass(TerroristEntity.class,
            new AABB(home).inflate(32), LivingEntity::isAlive);
        // Squad identity is the exact home position: only members whose post equals ours count,
        // and only within 32 blocks of it, since that is the search box.
        list.removeIf(member -> !member.home.equals(home));
        // The caller is always included, even when it fails the alive filter or stands outside the
        // box, so a dying leader still takes part in the transition it starts.
        if (!list.contains(this)) list.add(this);
        return list;
    }

    @Nullable
    private TerroristEntity findLeader(ServerLevel level) {
        for (TerroristEntity member : members(level)) {
            if (member.isLeader()) return member;
        }
        return null;
    }

    private void resetBase(ServerLevel level) {
        for (TerroristEntity member : members(level)) {
            member.entityData.set(DATA_STATE, PEACEFUL);
            member.captive = null;
            member.escort = false;
            member.stateTicks = 0;
        }
    }

    /** "<Name> words" in the player's system chat. */
    public void speak(ServerPlayer player, String text) {
        // The display name is used, so the leader shows as its custom name and guards show as the
        // type name.
        player.sendSystemMessage(Component.literal("<").append(getDisplayName())
            .append(Component.literal("> " + text)));
    }

    public static boolean isWeapon(ItemStack stack) {
        Item item = stack.getItem();
        return item instanceof SwordItem || item instanceof AxeItem
            || item instanceof BowItem || item instanceof CrossbowItem
            || item instanceof TridentItem || item instanceof MaceItem
            || item instanceof GunItem;
    }

    /**
     * This counts slots, not items, across every slot the inventory container reports. A stack of
     * weapons in one slot counts as one.
     */
    public static int countWeapons(Player player) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (isWeapon(player.getInventory().getItem(i))) count++;
        }
        return count;
    }

    // ---- alarms ------------------------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hurting one of them is an open declaration of war.
        if (level() instanceof ServerLevel level && source.getEntity() instanceof Player player
            && getState() != HOSTILE) {
            becomeHostile(level, player);
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        // The leader's death turns the squad hostile.
        if (!level().isClientSide && isLeader() && level() instanceof ServerLevel level
            && getState() != HOSTILE) {
            Player killer = source.getEntity() instanceof Player player ? player : null;
            becomeHostile(level, killer);
        }
        super.die(source);
    }

    // ---- drops & persistence -----------------------------------------------------------------

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The chance is reset here so the rifle stays in the body even if something changed it
        // after spawning.
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Confiscated weapons drop with the body.
        for (ItemStack weapon : taken) spawnAtLocation(weapon);
        // Clearing prevents the confiscated weapons from dropping a second time.
        taken.clear();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Role", getRole());
        tag.putInt("State", getState());
        tag.putBoolean("HasHome", hasHome);
        tag.putInt("HomeX", home.getX());
        tag.putInt("HomeY", home.getY());
        tag.putInt("HomeZ", home.getZ());
        if (captive != null) tag.putUUID("Captive", captive);

        ListTag pardonedTag = new ListTag();
        for (UUID id : pardoned) pardonedTag.add(NbtUtils.createUUID(id));
        tag.put("Pardoned", pardonedTag);

        ListTag takenTag = new ListTag();
        // Empty stacks are written as an empty tag, and parseOptional reads those back as
        // ItemStack.EMPTY.
        for (ItemStack weapon : taken) takenTag.add(weapon.saveOptional(registryAccess()));
        tag.put("Taken", takenTag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_ROLE, tag.getInt("Role"));
        // An unknown state number falls through to the default branch of customServerAiStep and
        // does nothing.
        entityData.set(DATA_STATE, tag.getInt("State"));
        hasHome = tag.getBoolean("HasHome");
        home = new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ"));
        captive = tag.hasUUID("Captive") ? tag.getUUID("Captive") : null;

        pardoned.clear();
        // NbtUtils.createUUID writes int arrays. A list saved with another element type reads back
        // as empty here.
        for (Tag entry : tag.getList("Pardoned", Tag.TAG_INT_ARRAY)) {
            pardoned.add(NbtUtils.loadUUID(entry));
        }
        taken.clear();
        for (Tag entry : tag.getList("Taken", Tag.TAG_COMPOUND)) {
            taken.add(ItemStack.parseOptional(registryAccess(), (CompoundTag) entry));
        }
    }
}
