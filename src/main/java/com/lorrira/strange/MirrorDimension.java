/*
 * Runs a spell and a boss trial that pull a player, and optionally up to five nearby mobs, into a
 * shared pocket dimension, then bring everyone back when the session ends. Each live session is
 * kept in a static map keyed by its owner, with its own arena cell on a fixed grid. Its
 * participants' original positions are stored until return. cast and startTrial both call open,
 * which picks a free cell and builds the arena, then enter, which records the owner's origin and
 * teleports them. The server tick handler closes a session once its end tick passes or its owner
 * leaves the dimension. Death, logout and login handlers force a return, keeping any pending
 * return point in the player's persistent NBT.
 */
package com.lorrira.strange;

import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.strange.boss.MirrorWraithEntity;
import com.lorrira.strange.boss.SorcererBossEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Mirror Dimension (lorrira:mirror) lifecycle:
 * *build on demand, teleport, contain, clean up and restore*.
 *
 * The arenas of all simultaneous sessions live INSIDE the pocket dimension on a 512-block
 * grid (x = slot*512 - 1_024_000), so no new DataStorage is needed: the arena is rebuilt
 * idempotently from its centre block.
 */
@EventBusSubscriber(modid = "lorrira")
public final class MirrorDimension {

    public static final ResourceKey<Level> MIRROR = ResourceKey.create(Registries.DIMENSION,
        ResourceLocation.fromNamespaceAndPath("lorrira", "mirror"));

    /**
     * Floor height of every arena; the barrier ceiling sits RADIUS + 1 blocks higher, at y 115.
     */
    private static final int ARENA_Y = 100;
    private static final int RADIUS = 14;
    /**
     * Key in the player's persistent NBT holding the return point written at logout and read by
     * rescue.
     */
    private static final String RETURN_TAG = "lorrira_mirror_return";
    /**
     * Where an entity stood before entering, so sendBack can restore its dimension, position and
     * yaw.
     */
    private record Origin(ResourceKey<Level> dimension, Vec3 pos, float yaw) {
    }

    /**
     * State of one open mirror: the owner, the arena centre, the trial flag, everyone pulled in
     * with their origins, the server tick at which it closes, and the trial boss if there is one.
     */
    private static final class Session {
        final UUID owner;
        final BlockPos center;
        final boolean trial;
        final Map<UUID, Origin> participants = new HashMap<>();
        long endTick;
        @Nullable UUID boss;

        Session(UUID owner, BlockPos center, boolean trial) {
            this.owner = owner;
            this.center = center;
            this.trial = trial;
        }
    }

    /**
     * Live sessions keyed by owner UUID, so a player can own at most one. It lives only in memory;
     * sessions do not survive a restart.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public static boolean isMirror(Level level) {
        return level.dimension().equals(MIRROR);
    }

    public static boolean inSession(Player player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    // ---- mirror spell ----------------------------------------------------------------

    /** Pulls (up to 5) nearby mobs into the mirror until the duration runs out. */
    static void cast(ServerPlayer player, SorceryData data) {
        Spell spell = Spell.MIRROR_DIMENSION;
        // The spell must already be learned; winning the trial teaches it through wraithDefeated.
        if (!data.knows(spell)) {
            return;
        }
        // Casting is refused inside the mirror and while this player already owns a session, so
        // sessions never nest.
        if (isMirror(player.level()) || SESSIONS.containsKey(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.lorrira.mirror.already"), true);
            return;
        }
        if (!StrangeServer.ready(player, spell)) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Candidates are mobs within a box of 12 blocks around the player, roughly inside a 60
        // degree cone of the look direction (dot product > 0.5), in line of sight, and with no
        // mounts or riders. The sorcerer boss is excluded.
        List<LivingEntity> targets = new ArrayList<>(player.serverLevel().getEntitiesOfClass(LivingEntity.class,
            player.getBoundingBox().inflate(12), e -> e instanceof Mob
                && e.isAlive()
                && !(e instanceof SorcererBossEntity)
                && !e.isPassenger() // not riding anything
                && !e.isVehicle() // not carrying riders
                && e.getBoundingBox().getCenter().subtract(eye).normalize().dot(look) > 0.5
                && player.hasLineOfSight(e)));
        if (targets.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.lorrira.strange.no_target"), true);
            return;
        }
        // Nearest targets come first, so the cap of five keeps the closest ones.
        targets.sort((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)));
        if (targets.size() > 5) {
            targets = targets.subList(0, 5);
        }
        int level = data.level(spell);
        // Mana is spent and the cooldown started only after a target was found, so a failed cast
        // costs nothing.
        if (!StrangeServer.spend(player, data, spell.cost * Spell.costScale(level))) {
            return;
        }
        StrangeServer.cooldown(player, spell, level);

        Session session = open(player, false);
        ServerLevel mirror = mirror(player.server);
        long now = player.server.getTickCount();
        // The session lasts 30 seconds, or 600 ticks at a duration scale of 1, and the scale
        // stretches it by level. The entered message reports the remaining ticks divided by 20.
        session.endTick = now + Math.round(30 * 20 * Spell.durationScale(level));

        int i = 0;
        for (LivingEntity target : targets) {
            // Targets are spread over a half circle in front of the player's entry spot. With two
            // targets, i=0 gives an angle of -π/2 and lands at (-6, 1, 4) from the centre, and i=1
            // gives 0 and lands at (0, 1, 7). The yaw of 180 faces them toward the player at z -6.
            double angle = (double) i++ / targets.size() * Math.PI - Math.PI / 2;
            Vec3 spot = Vec3.atBottomCenterOf(session.center)
                .add(Math.sin(angle) * 6, 1, 6 * Math.cos(angle) * 0.5 + 4);
            // Each mob's origin is recorded before it is moved, so close can send it back.
            session.participants.put(target.getUUID(),
                new Origin(target.level().dimension(), target.position(), target.getYRot()));
            shimmer(player.serverLevel(), target.position());
            target.changeDimension(new DimensionTransition(mirror, spot, Vec3.ZERO, 180, 0, DimensionTransition.DO_NOTHING));
        }
        enter(player, session, mirror);
        StrangeServer.gainXp(player, spell, 3 + targets.size());
        StrangeServer.sync(player);
        player.displayClientMessage(Component.translatable("message.lorrira.mirror.entered",
            (session.endTick - now) / 20), true);
    }

    // ---- trial -----------------------------------------------------------------------

    /** Opens the arena and summons the Mirror Wraith. Skips mana and cooldowns. */
    public static void startTrial(ServerPlayer player) {
        // Unlike cast, the trial is not blocked from inside the mirror, only by an existing
        // session for this player.
        if (SESSIONS.containsKey(player.getUUID())) {
            return;
        }
        Session session = open(player, true);
        ServerLevel mirror = mirror(player.server);
        session.endTick = Long.MAX_VALUE; // ends when the wraith goes down
        enter(player, session, mirror);

        // If the wraith cannot be created, boss stays null and the session ends only when the
        // owner leaves the dimension.
        MirrorWraithEntity wraith = ModEntities.MIRROR_WRAITH.get().create(mirror);
        if (wraith != null) {
            Vec3 spot = Vec3.atBottomCenterOf(session.center).add(0, 2.5, 8);
            wraith.moveTo(spot.x, spot.y, spot.z, 180, 0);
            // The wraith gets the spawn setup of an event spawn and is aimed at the player before
            // it is added, so it fights from its first tick.
            wraith.finalizeSpawn(mirror, mirror.getCurrentDifficultyAt(session.center),
                MobSpawnType.EVENT, null);
            wraith.setTarget(player);
            mirror.addFreshEntity(wraith);
            session.boss = wraith.getUUID();
        }
        player.displayClientMessage(Component.translatable("message.lorrira.mirror.trial"), false);
    }

    /**
     * Called with the defeated wraith. It finds the trial session whose boss UUID matches, gives
     * the owner five seconds (100 ticks) before the tick handler closes the arena, teaches the
     * spell and hands over the reward item.
     */
    public static void wraithDefeated(ServerLevel level, MirrorWraithEntity wraith) {
        for (Session session : SESSIONS.values()) {
            if (session.trial && wraith.getUUID().equals(session.boss)) {
                session.boss = null;
                session.endTick = level.getServer().getTickCount() + 100; // wrap-up, then close
                ServerPlayer owner = level.getServer().getPlayerList().getPlayer(session.owner);
                if (owner != null) {
                    StrangeServer.learn(owner, Spell.MIRROR_DIMENSION);
                    ItemStack eye = new ItemStack(ModItems.EYE_OF_AGAMOTTO.get());
                    // When the inventory is full, the item is dropped at the owner instead.
                    if (!owner.getInventory().add(eye)) {
                        owner.drop(eye, false);
                    }
                    owner.displayClientMessage(Component.translatable("message.lorrira.mirror.won"), false);
                }
                return;
            }
        }
    }

    // ---- session plumbing ----------------------------------------------------------

    private static ServerLevel mirror(MinecraftServer server) {
        // Every caller needs the dimension, so its absence is treated as a configuration error
        // rather than skipped.
        @Nullable ServerLevel level = server.getLevel(MIRROR);
        if (level == null) {
            throw new IllegalStateException("lorrira:mirror dimension is missing (datapack disabled?)");
        }
        return level;
    }

    private static Session open(ServerPlayer player, boolean trial) {
        ServerLevel mirror = mirror(player.server);
        // The start cell comes from the owner's UUID hash, from 0 to 3999, and cells taken by
        // other sessions are skipped with wraparound. For example, hash 4005 gives slot 5 and x =
        // 5*512 - 1,024,000 = -1,021,440. All centres lie between x -1,024,000 and 1,023,488 at z
        // 0.
        int slot = Math.floorMod(player.getUUID().hashCode(), 4000);
        BlockPos center;
        while (true) {
            BlockPos c = new BlockPos(slot * 512 - 1_024_000, ARENA_Y, 0);
            if (SESSIONS.values().stream().noneMatch(s -> s.center.equals(c))) {
                center = c;
                break;
            }
            slot = (slot + 1) % 4000;
        }
        // The arena is built before the session is registered, so it already stands when anyone
        // arrives.
        buildArena(mirror, center);
        Session session = new Session(player.getUUID(), center, trial);
        SESSIONS.put(player.getUUID(), session);
        return session;
    }

    private static void enter(ServerPlayer player, Session session, ServerLevel mirror) {
        // The origin is taken before teleporting, while the player is still in the source
        // dimension.
        session.participants.put(player.getUUID(),
            new Origin(player.level().dimension(), player.position(), player.getYRot()));
        shimmer(player.serverLevel(), player.position());
        Vec3 spot = Vec3.atBottomCenterOf(session.center).add(0, 1, -6);
        // The owner arrives 6 blocks north of the centre with yaw 0, facing the pulled mobs and
        // the wraith spawn. The fall distance is reset so the landing does not count a fall.
        player.teleportTo(mirror, spot.x, spot.y, spot.z, 0, 0);
        player.fallDistance = 0;
        mirror.playSound(null, spot.x, spot.y, spot.z, ModSounds.SPELL_MIRROR.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
    }

    // ---- lifecycle: expiry, death, logout ------------------------------------------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (SESSIONS.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        Iterator<Session> it = SESSIONS.values().iterator();
        while (it.hasNext()) {
            Session session = it.next();
            ServerPlayer owner = server.getPlayerList().getPlayer(session.owner);
            // A session also ends once its owner is offline or has left the mirror by any means.
            boolean ownerGone = owner == null || !isMirror(owner.level());
            if (now >= session.endTick || ownerGone) {
                close(server, session);
                // Removal goes through the iterator because the map is changed during iteration.
                it.remove();
            } else if (!session.trial && session.endTick - now == 100) {
                owner.displayClientMessage(Component.translatable("message.lorrira.mirror.closing"), true);
            }
        }
    }

    private static void close(MinecraftServer server, Session session) {
        ServerLevel mirror = mirror(server);
        // The one-block box at the centre grows to 33 x 41 x 33 blocks, which covers the floor,
        // the walls at radius 15 and the ceiling at y+15, but not the outlying daises.
        AABB arena = new AABB(session.center).inflate(16, 20, 16);
        Origin ownerOrigin = session.participants.get(session.owner);

        // Everyone back to where they came from; loose items and orbs go to the owner's origin.
        for (Map.Entry<UUID, Origin> entry : session.participants.entrySet()) {
            // Mobs are found in the mirror by UUID. Players are looked up online and sent back
            // only if they are still in the mirror.
            Entity e = mirror.getEntity(entry.getKey());
            if (e == null) {
                ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
                e = p != null && isMirror(p.level()) ? p : null;
            }
            if (e != null && e.isAlive()) {
                sendBack(server, e, entry.getValue());
            }
        }
        // Any wraith left in a trial arena is removed, so a closed cell holds no boss when it is
        // reused.
        if (session.trial) {
            for (MirrorWraithEntity w : mirror.getEntitiesOfClass(MirrorWraithEntity.class, arena)) {
                w.discard();
            }
        }
        if (ownerOrigin != null) {
            ServerLevel back = server.getLevel(ownerOrigin.dimension());
            if (back != null) {
                // Dropped items and experience orbs in the arena are moved half a block above the
                // owner's origin. If the owner has no recorded origin, they stay in the arena.
                for (Entity loot : mirror.getEntitiesOfClass(Entity.class, arena,
                    e -> e instanceof ItemEntity || e instanceof ExperienceOrb)) {
                    loot.changeDimension(new DimensionTransition(back, ownerOrigin.pos().add(0, 0.5, 0),
                        Vec3.ZERO, 0, 0, DimensionTransition.DO_NOTHING));
                }
            }
        }
    }

    private static void sendBack(MinecraftServer server, Entity e, Origin origin) {
        // When the original dimension is gone, the entity goes to the overworld at the same
        // coordinates.
        @Nullable ServerLevel back = server.getLevel(origin.dimension());
        if (back == null) {
            back = server.overworld();
        }
        shimmer(back, origin.pos());
        // Players are teleported directly and keep their pitch. Other entities go through a
        // dimension transition.
        if (e instanceof ServerPlayer player) {
            player.teleportTo(back, origin.pos().x, origin.pos().y, origin.pos().z, origin.yaw(), player.getXRot());
            player.fallDistance = 0;
            back.playSound(null, origin.pos().x, origin.pos().y, origin.pos().z,
                ModSounds.SPELL_MIRROR.get(), SoundSource.PLAYERS, 1.0F, 1.3F);
        } else {
            e.changeDimension(new DimensionTransition(back, origin.pos(), Vec3.ZERO, origin.yaw(), 0,
                DimensionTransition.DO_NOTHING));
        }
    }

    private static void shimmer(ServerLevel level, Vec3 at) {
        // Two particle bursts at body height mark the spot where an entity leaves or arrives.
        level.sendParticles(ModParticles.RIFT.get(), at.x, at.y + 1, at.z, 40, 0.4, 0.9, 0.4, 0.05);
        level.sendParticles(ModParticles.ENERGY.get(), at.x, at.y + 1, at.z, 10, 0.5, 0.9, 0.5, 0.02);
    }

    /** Death inside the mirror is cancelled: set a little health, clear fire and effects, pull out. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        // Only players dying in the mirror are saved; mobs die normally.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isMirror(player.level())) {
            return;
        }
        // The high priority lets this handler run before normal-priority listeners, and cancelling
        // keeps the player alive with 4 health (two hearts).
        event.setCanceled(true);
        player.setHealth(4.0F);
        player.clearFire();
        player.removeAllEffects();
        Session session = SESSIONS.get(player.getUUID());
        if (session != null) {
            // An end tick of 0 is always at or below the current tick, so the next tick handler
            // run closes the session and returns everyone.
            session.endTick = 0; // out this tick (the tick handler cleans up)
        } else {
            // A player who dies without owning a session is pulled out on the next main-thread
            // task rather than in the middle of death handling.
            player.server.execute(() -> rescue(player));
        }
        player.displayClientMessage(Component.translatable(
            session != null && session.trial ? "message.lorrira.mirror.trial_failed"
                : "message.lorrira.mirror.thrown_out"), false);
    }

    /**
     * The stored logout return point is consumed first. Without one, the player goes to the
     * overworld's shared spawn, centred on the block.
     */
    private static void rescue(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.contains(RETURN_TAG)) {
            CompoundTag tag = data.getCompound(RETURN_TAG);
            data.remove(RETURN_TAG);
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("Dim")));
            sendBack(player.server, player, new Origin(dim,
                new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")), tag.getFloat("Yaw")));
        } else {
            ServerLevel overworld = player.server.overworld();
            var spawn = overworld.getSharedSpawnPos();
            player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        }
    }

    /** Logging out mid-session: the owner's departure closes the session; the return is
     * remembered so logging back in inside the dimension snaps the player out. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The session is taken out of the map here, so the tick handler never sees it again.
        Session session = SESSIONS.remove(player.getUUID());
        if (session == null) {
            return;
        }
        // The owner's origin is removed before close, so close does not teleport the departing
        // player. The origin is saved to NBT instead and used at the next login.
        Origin origin = session.participants.remove(player.getUUID());
        close(player.server, session);
        if (origin != null) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dim", origin.dimension().location().toString());
            tag.putDouble("X", origin.pos().x);
            tag.putDouble("Y", origin.pos().y);
            tag.putDouble("Z", origin.pos().z);
            tag.putFloat("Yaw", origin.yaw());
            player.getPersistentData().put(RETURN_TAG, tag);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Logging in inside the mirror means the session is already gone, so the player is sent to
        // the stored point or spawn. Anywhere else, a leftover return point is discarded.
        if (event.getEntity() instanceof ServerPlayer player && isMirror(player.level())) {
            rescue(player);
        } else {
            event.getEntity().getPersistentData().remove(RETURN_TAG);
        }
    }

    // ---- arena ----------------------------------------------------------------------

    /** Builds (idempotently) a round mirror-tiled floor with a glowing centre, amethyst rays
     * and ring, enclosed by barrier walls and ceiling. */
    private static void buildArena(ServerLevel level, BlockPos c) {
        // The centre of every built arena is a sea lantern, so finding one there means this cell
        // was already built and can be reused.
        if (level.getBlockState(c).is(Blocks.SEA_LANTERN)) {
            return; // already built for this session slot
        }
        BlockState tile = ModBlocks.MIRROR_TILE.get().defaultBlockState();
        BlockState inlay = Blocks.AMETHYST_BLOCK.defaultBlockState();
        BlockState glow = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState barrier = Blocks.BARRIER.defaultBlockState();
        // The floor is a disc of radius 14.5 at y 0 with a barrier ceiling above it at y 15. A
        // ring of barriers from 14.5 to 15.5 blocks out, running from y 0 to 15, forms the walls.
        int dome = RADIUS + 1;
        for (int dx = -dome; dx <= dome; dx++) {
            for (int dz = -dome; dz <= dome; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d <= RADIUS + 0.5) {
                    double angle = Math.atan2(dz, dx);
                    // The sine of 4θ is near zero on the axes and diagonals, giving eight amethyst
                    // rays beyond two blocks from the centre. Blocks between 8.5 and 9.5 from the
                    // centre form the ring, and the nine blocks nearest the centre are sea
                    // lanterns.
                    boolean ray = Math.abs(Math.sin(angle * 4)) < 0.12 && d > 2;
                    boolean ring = Math.abs(d - 9.0) < 0.5;
                    // Flag 2 sends block changes to clients without neighbour updates.
                    level.setBlock(c.offset(dx, 0, dz),
                        d < 1.5 ? glow : ray || ring ? inlay : tile, 2);
                    level.setBlock(c.offset(dx, RADIUS + 1, dz), barrier, 2);
                }
                if (d > RADIUS + 0.5 && d <= dome + 0.5) {
                    for (int dy = 0; dy <= RADIUS + 1; dy++) {
                        level.setBlock(c.offset(dx, dy, dz), barrier, 2);
                    }
                }
            }
        }
        // A few dais of mirror tiles scattered beyond the dome, visible from the arena.
        RandomSource random = RandomSource.create(c.asLong());
        for (int i = 0; i < 14; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double radius = RADIUS + 5 + random.nextDouble() * 14;
            BlockPos spot = c.offset(Mth.floor(Math.cos(angle) * radius),
                random.nextInt(24) - 10, Mth.floor(Math.sin(angle) * radius));
            int size = 1 + random.nextInt(3);
            for (int dx = -size; dx <= size; dx++) {
                for (int dz = -size; dz <= size; dz++) {
                    if (dx * dx + dz * dz <= size * size) {
                        level.setBlock(spot.offset(dx, 0, dz),
                            random.nextInt(5) == 0 ? inlay : tile, 2);
                    }
                }
            }
        }
    }

    private MirrorDimension() {
    }
}
