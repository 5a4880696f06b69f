package com.lorrira.spider;

import com.lorrira.network.SpiderInputPayload;
import com.lorrira.network.SpiderVisualPayload;
import com.lorrira.spider.tech.WebTech;
import com.lorrira.spider.tech.WebTechServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server side of the Spider Suit runtime: validates clients' web/crawl claims,
 * broadcasts the state to tracking players, maintains the full-suit passives,
 * and handles the pull and trap abilities.
 */
@EventBusSubscriber(modid = "lorrira")
public final class SpiderServer {
    /**
     * Consecutive failed wall checks allowed before the server cancels a crawl. At 20 ticks per
     * second, 40 ticks is two seconds.
     */
    private static final int MAX_INVALID_CRAWL_TICKS = 40;

    /**
     * The server's record of one player's last accepted claim. An entry is created on the first
     * state packet from a full-suit wearer and removed by clear or on logout. The normal and
     * heading default to straight up and +Z.
     */
    private static final class State {
        boolean web;
        Vec3 anchor = Vec3.ZERO;
        boolean crawl;
        Vec3 normal = new Vec3(0, 1, 0);
        Vec3 heading = new Vec3(0, 0, 1);
        int invalidTicks;
    }

    /**
     * Holds entries only for players who sent a state while wearing the full suit. Passives in
     * onPlayerTick are applied whether or not an entry exists.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private SpiderServer() {
    }

    /**
     * Applies one client state packet. A player without the full suit has the state dropped, and
     * trackers are told to stop drawing it. The sounds play only for a new or moved anchor, so
     * repeated packets for the same web stay silent.
     */
    public static void handleState(ServerPlayer player, SpiderInputPayload payload) {
        if (!SpiderSuit.isWearingFullSuit(player)) {
            clear(player);
            return;
        }
        ServerLevel level = player.serverLevel();
        State state = STATES.computeIfAbsent(player.getUUID(), (uuid) -> new State());
        // A rejected anchor turns the web off, and the last accepted anchor is kept.
        boolean shotWeb = payload.web() && validAnchor(level, player, payload.anchor());
        if (shotWeb && (!state.web || !state.anchor.equals(payload.anchor()))) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FISHING_BOBBER_THROW,
                    SoundSource.PLAYERS, 0.8F, 1.9F);
            level.playSound(null, payload.anchor().x, payload.anchor().y, payload.anchor().z,
                    SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 0.6F, 1.5F);
        }
        state.web = shotWeb;
        if (shotWeb) {
            state.anchor = payload.anchor();
        }
        // This must be read before state.crawl is overwritten on the next line.
        boolean started = payload.crawl() && !state.crawl;
        // A crawl claim the server found invalid for too long stays cancelled until
        // the client releases crawl, so server collision remains authoritative.
        state.crawl = payload.crawl() && state.invalidTicks < MAX_INVALID_CRAWL_TICKS;
        // The counter resets only when the client releases crawl. So the check above sees the
        // count built up by earlier onPlayerTick calls.
        if (!payload.crawl()) {
            state.invalidTicks = 0;
        }
        // The claimed normal is checked later, in onPlayerTick through validWall, and not here.
        state.normal = payload.normal();
        state.heading = payload.heading();
        // The pose is set on every crawl start on a ceiling, and again whenever something else has
        // changed the pose.
        if (state.crawl && onCeiling(state) && (started || player.getPose() != Pose.SWIMMING)) {
            player.setPose(Pose.SWIMMING);
        }
        // Broadcasts on every packet, even when nothing changed.
        broadcast(player, state);
    }

    /**
     * For a unit normal this means it points within 60 degrees of straight down. (0,-1,0) counts;
     * (0.87,-0.5,0) does not.
     */
    private static boolean onCeiling(State state) {
        return state.normal.y < -0.5;
    }

    /**
     * The range test compares squared distances to avoid a square root. An anchor sitting
     * on a block face passes because the probe on the inside lands in the block. Any non-air block
     * counts, including ones without collision.
     */
    private static boolean validAnchor(ServerLevel level, ServerPlayer player, Vec3 anchor) {
        // Rejects anchors further than 70 blocks from the player's eyes (90 with Turbine Swing,
        // whose webs the client casts up to 90 blocks).
        double range = WebTechServer.has(player, WebTech.TURBINE_SWING) ? 90.0 : 70.0;
        if (anchor.distanceToSqr(player.getEyePosition()) > range * range) {
            return false;
        }
        double e = 0.06;
        Vec3[] probes = {
                new Vec3(e, 0, 0), new Vec3(-e, 0, 0), new Vec3(0, e, 0),
                new Vec3(0, -e, 0), new Vec3(0, 0, e), new Vec3(0, 0, -e)
        };
        for (Vec3 probe : probes) {
            if (!level.getBlockState(BlockPos.containing(anchor.add(probe))).isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans a few probes opposite the claimed surface normal for a colliding block;
     * failing that, any collision close around the player's box also counts.
     */
    private static boolean validWall(ServerLevel level, ServerPlayer player, Vec3 normal) {
        // Fifteen probes: five reaches into the wall, opposite the normal, at three heights. With
        // normal (1,0,0) and reach 0.3, the probe sits 0.3 blocks toward -X from the box center.
        Vec3 c = player.getBoundingBox().getCenter();
        for (double height : new double[]{0.0, 0.6, -0.6}) {
            for (double reach : new double[]{0.3, 0.5, 0.8, 1.1, 1.4}) {
                BlockPos pos = BlockPos.containing(c.add(normal.scale(-reach)).add(0, height, 0));
                if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                    return true;
                }
            }
        }
        // The fallback ignores the normal. Any collision within 0.6 of the box on any side counts.
        return !level.noCollision(player, player.getBoundingBox().inflate(0.6));
    }

    private static void broadcast(ServerPlayer player, State state) {
        // Only players tracking this player receive this packet; the player themself does not.
        PacketDistributor.sendToPlayersTrackingEntity(player,
                new SpiderVisualPayload(player.getId(), state.web, state.anchor, state.crawl, state.normal, state.heading));
    }

    /**
     * Trackers get an "off" packet only if they were showing a web or a crawl.
     */
    private static void clear(ServerPlayer player) {
        State state = STATES.remove(player.getUUID());
        if (state != null && (state.web || state.crawl)) {
            PacketDistributor.sendToPlayersTrackingEntity(player,
                    new SpiderVisualPayload(player.getId(), false, Vec3.ZERO, false, state.normal, state.heading));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // This event also fires for client-side players, which are skipped here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        boolean complete = SpiderSuit.isWearingFullSuit(player);
        // Runs before the state lookup, so taking off the suit removes the modifiers even for
        // players without an entry.
        applyPassives(player, complete);
        State state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        if (!complete || player.isInWater() || player.isInLava() || !player.isAlive()) {
            clear(player);
            return;
        }
        if (state.crawl) {
            // Counts consecutive failed ticks and resets on any pass. On reaching the limit, crawl
            // turns off and one broadcast goes out. Later packets keep crawl off until the client
            // releases it.
            state.invalidTicks = validWall(player.serverLevel(), player, state.normal) ? 0 : state.invalidTicks + 1;
            if (state.invalidTicks >= MAX_INVALID_CRAWL_TICKS) {
                state.crawl = false;
                broadcast(player, state);
            }
        }
        // Keep the swimming pose while crawling on a ceiling.
        if (state.crawl && onCeiling(state) && player.getPose() != Pose.SWIMMING) {
            player.setPose(Pose.SWIMMING);
        }
        if (state.crawl || state.web) {
            // Fall distance restarts from zero at release, so only the drop after letting go
            // counts.
            player.resetFallDistance();
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the entry without sending a packet. The cooldowns, kept as game times, go too: the
        // next world's clock may be behind them.
        STATES.remove(event.getEntity().getUUID());
        PULL_READY.remove(event.getEntity().getUUID());
        TRAP_READY.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer tracked && event.getEntity() instanceof ServerPlayer viewer) {
            State state = STATES.get(tracked.getUUID());
            if (state != null) {
                PacketDistributor.sendToPlayer(viewer,
                        new SpiderVisualPayload(tracked.getId(), state.web, state.anchor, state.crawl, state.normal, state.heading));
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Passive attribute modifiers, pull and trap abilities.
    // ---------------------------------------------------------------------------
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "spider_speed");
    /**
     * Fixed ids let modifier tell whether a modifier is already present, so repeated calls add or
     * remove it at most once.
     */
    private static final ResourceLocation JUMP_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "spider_jump");
    private static final ResourceLocation SAFE_FALL_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "spider_safe_fall");
    private static final ResourceLocation FALL_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "spider_fall_damage");

    /**
     * Base range handed to WebTechServer.pullRange.
     */
    private static final double PULL_RANGE = 30.0;
    /**
     * 25 game ticks, 1.25 seconds.
     */
    private static final int PULL_COOLDOWN = 25;
    /**
     * Per player, the game time at which the next pull is allowed.
     */
    private static final Map<UUID, Long> PULL_READY = new HashMap<>();

    // Trap: damages and snares the targeted entity (heavy slowness, no jumping) and
    // covers non-heavy targets in temporary cobweb blocks.
    private static final int TRAP_COOLDOWN = 300;
    /**
     * 100 ticks, five seconds.
     */
    private static final int TRAP_TICKS = 100;
    /** Damage dealt to the trapped target. */
    private static final float TRAP_DAMAGE = 4f;
    /**
     * Per player, the game time at which the next trap is allowed.
     */
    private static final Map<UUID, Long> TRAP_READY = new HashMap<>();
    /** A temporary cobweb block placed over a trapped entity. Removed once the server
     *  tick count reaches {@code expires}. */
    private record TempWeb(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension,
                           BlockPos pos, int expires) {}
    /**
     * Shared across dimensions. Expiry uses the server tick count, not level game time.
     */
    private static final java.util.List<TempWeb> TEMP_WEBS = new java.util.ArrayList<>();
    /** Jump strength modifier that keeps a snared entity from jumping. */
    private static final ResourceLocation SNARE_JUMP_ID = ResourceLocation.fromNamespaceAndPath("lorrira", "spider_snare_jump");
    /**
     * Per snared entity, the server tick count at which its jump block is removed.
     */
    private static final Map<LivingEntity, Integer> SNARED = new HashMap<>();

    /** Zeroes the target's jump strength until the snare length has passed in server ticks. */
    public static void snareJump(LivingEntity target, int ticks) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance jump = target.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump == null) {
            return;
        }
        jump.addOrUpdateTransientModifier(new AttributeModifier(SNARE_JUMP_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        SNARED.merge(target, target.getServer().getTickCount() + ticks, Math::max);
    }

    /**
     * The living entity under the crosshair within pull range, stopping at the first
     * block in the way. Returns null if there is none.
     */
    @Nullable
    public static LivingEntity pullTarget(Player player) {
        // The block clip uses collision shapes and ignores fluids. The entity search then runs
        // only up to the first block hit.
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(player.getLookAngle().scale(WebTechServer.pullRange(player,PULL_RANGE)));
        net.minecraft.world.phys.BlockHitResult block = player.level().clip(
                new net.minecraft.world.level.ClipContext(eye, end,
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        net.minecraft.world.phys.Vec3 to = block.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? end : block.getLocation();
        // The search box is the player's box stretched to the end point and grown by 1. Dead
        // entities, spectators, the player and armor stands are excluded.
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(
                player, eye, to,
                player.getBoundingBox().expandTowards(to.subtract(eye)).inflate(1.0),
                (net.minecraft.world.entity.Entity e) ->
                        e instanceof net.minecraft.world.entity.LivingEntity le && le.isAlive()
                                && !e.isSpectator() && e != player
                                && !(e instanceof net.minecraft.world.entity.decoration.ArmorStand),
                eye.distanceToSqr(to));
        return hit != null && hit.getEntity() instanceof net.minecraft.world.entity.LivingEntity living ? living : null;
    }

    /**
     * The cooldown starts only once a target is found, so a miss can be retried on the next tick.
     */
    public static void pull(ServerPlayer player) {
        if (!SpiderSuit.isWearingFullSuit(player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Long ready = PULL_READY.get(player.getUUID());
        if (ready != null && now < ready) {
            return;
        }
        LivingEntity victim = pullTarget(player);
        if (victim == null) {
            return;
        }
        PULL_READY.put(player.getUUID(), now + PULL_COOLDOWN);
        Vec3 target = victim.getBoundingBox().getCenter();
        // The pull aims at a point 0.3 above the player's feet.
        Vec3 playerPos = player.position().add(0, 0.3, 0);
        Vec3 delta = playerPos.subtract(target);
        double dist = delta.length();
        // This return happens after the cooldown has already been set.
        if (dist < 0.001) {
            return;
        }
        boolean mega = victim.getMaxHealth() > 100.0f;
        // Targets above 100 max health get a much weaker yank.
        double strength = mega ? 0.25 : 1.0;
        // Speed grows with distance (clamped), plus a small upward lift.
        double pull = Math.max(0.45, Math.min(2.4, (dist - 1.5) / 2.2)) * strength;
        Vec3 dir = delta.normalize();
        Vec3 yank = dir.scale(pull).add(0, 0.22 * strength, 0);
        // Replaces the victim's velocity rather than adding to it.
        victim.setDeltaMovement(yank);
        // Make sure the new velocity reaches the clients.
        victim.hurtMarked = true;
        victim.hasImpulse = true;
        // Clears fall distance so the yank starts with none built up.
        victim.fallDistance = 0.0f;
        // Cobweb particle line from the player's hand to the target.
        Vec3 hand = player.getEyePosition().add(player.getLookAngle().scale(0.6)).add(0, -0.3, 0);
        ItemParticleOption fleck = new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.COBWEB));
        // Places 2.5 segments per block, with at least 4. The inclusive loop gives segments+1 particles:
        // 10 blocks gives 25 segments and 26 particles.
        int segments = (int)Math.max(4, hand.distanceTo(target) * 2.5);
        for (int i = 0; i <= segments; i++) {
            Vec3 p = hand.lerp(target, i / (double)segments);
            level.sendParticles(fleck, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        // Impact pop at the target.
        level.sendParticles(fleck, target.x, target.y, target.z, 12, 0.3, 0.4, 0.3, 0.05);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.COBWEB_PLACE, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Glue shot at the entity under the crosshair: deals damage, applies heavy slowness
     * and blocks jumping, and covers non-heavy targets in temporary cobweb blocks.
     */
    public static void trap(ServerPlayer player) {
        if (!SpiderSuit.isWearingFullSuit(player)) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Long ready = TRAP_READY.get(player.getUUID());
        if (ready != null && now < ready) {
            // Remaining seconds are rounded up. 21 ticks shows 2, and 20 ticks shows 1.
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.lorrira.spider.trap_cooldown", ((ready - now) + 19) / 20), true);
            return;
        }
        // Glue sticks to the entity the player is looking at.
        LivingEntity victim = pullTarget(player);
        if (victim == null) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.lorrira.spider.no_target"), true);
            return;
        }
        boolean webSnare = WebTechServer.has(player,WebTech.WEB_SNARE);   // web snare: half cooldown, full length on heavy targets, chains to nearby enemies
        // The cooldown is 150 ticks with web snare and 300 ticks otherwise.
        TRAP_READY.put(player.getUUID(), now + (webSnare ? 150 : TRAP_COOLDOWN));
        victim.hurt(level.damageSources().playerAttack(player), TRAP_DAMAGE);
        // Heavy targets (over 100 max health) get a shorter snare unless web snare is installed.
        boolean boss = victim.getMaxHealth() > 100f;
        // The snare lasts 50 ticks for heavy targets without web snare and 100 otherwise.
        // Reinforced doubles it to 100 or 200.
        int ticks = boss && !webSnare ? 50 : TRAP_TICKS;       // heavy target: ~2.5s, no web blocks
        if (WebTechServer.has(player,WebTech.REINFORCED)) ticks *= 2;  // upgrade: reinforced
        // Slowness amplifier 6 is level VII, non-ambient with no particles, and shows an icon.
        // Jumping is blocked by zeroing jump strength for the same length.
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 6, false, false, true));
        snareJump(victim, ticks);
        // Horizontal velocity is zeroed and upward velocity is cut. Downward velocity is kept, so
        // an airborne target still falls.
        victim.setDeltaMovement(0.0, Math.min(0.0, victim.getDeltaMovement().y), 0.0);
        victim.hurtMarked = true;
        // Non-heavy targets: fill air blocks over the body (up to 3 high) with cobweb,
        // remembered in TEMP_WEBS so they are removed when the snare ends.
        if (!boss) {
            BlockPos feet = victim.blockPosition();
            // A 1.95-tall zombie gets 2 blocks. Only air is replaced, so existing blocks are never
            // overwritten. Each web expires when the snare length has passed in server ticks.
            int height = Math.max(1, (int) Math.ceil(victim.getBbHeight()));
            for (int yi = 0; yi < Math.min(height, 3); yi++) {
                BlockPos at = feet.above(yi);
                if (level.getBlockState(at).isAir()) {
                    level.setBlock(at, net.minecraft.world.level.block.Blocks.COBWEB.defaultBlockState(), 3);
                    TEMP_WEBS.add(new TempWeb(level.dimension(), at,
                            level.getServer().getTickCount() + ticks));
                }
            }
        }
        // Visuals — a little flurry flicked out from you to the target.
        Vec3 mid = victim.getBoundingBox().getCenter();
        Vec3 hand = player.getEyePosition().add(player.getLookAngle().scale(0.6)).add(0, -0.3, 0);
        ItemParticleOption fleck = new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.COBWEB));
        // Uses the same particle spacing as in pull.
        int segments = (int)Math.max(4, hand.distanceTo(mid) * 2.5);
        for (int i = 0; i <= segments; i++) {
            Vec3 p = hand.lerp(mid, i / (double)segments);
            level.sendParticles(fleck, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        level.sendParticles(fleck, mid.x, mid.y, mid.z, 24, 0.35, 0.5, 0.35, 0.05);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.playSound(null, mid.x, mid.y, mid.z,
                SoundEvents.COBWEB_PLACE, SoundSource.PLAYERS, 1.2f, 0.9f);
        level.playSound(null, mid.x, mid.y, mid.z,
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0f, 1.0f);
        // Web snare also catches up to two other enemies within 6 blocks of the target.
        if (webSnare) {
            // Chained targets get only slowness and the jump block, with no damage and no webs.
            // Only Enemy instances qualify. The search area is the target's box grown 6 on each
            // side, not a sphere.
            int extra = 0;
            for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                    victim.getBoundingBox().inflate(6.0), e -> e != victim && e != player
                            && e.isAlive() && e instanceof net.minecraft.world.entity.monster.Enemy)) {
                // Breaks on the third candidate, so at most two are chained, in the order
                // getEntitiesOfClass returns them.
                if (extra++ >= 2) break;
                other.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 6, false, false, true));
                snareJump(other, ticks);
                Vec3 c2 = other.getBoundingBox().getCenter();
                for (int i = 0; i <= 6; i++)
                    { Vec3 p = mid.lerp(c2, i / 6.0); level.sendParticles(fleck, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0); }
                level.sendParticles(fleck, c2.x, c2.y, c2.z, 16, 0.3, 0.4, 0.3, 0.05);
            }
        }
    }

    /** Removes temporary cobwebs whose time is up. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips creating an iterator on the common empty tick.
        if (TEMP_WEBS.isEmpty() && SNARED.isEmpty()) return;
        int now = event.getServer().getTickCount();
        SNARED.entrySet().removeIf(entry -> {
            if (now < entry.getValue()) {
                return false;
            }
            net.minecraft.world.entity.ai.attributes.AttributeInstance jump = entry.getKey().getAttribute(Attributes.JUMP_STRENGTH);
            if (jump != null) {
                jump.removeModifier(SNARE_JUMP_ID);
            }
            return true;
        });
        java.util.Iterator<TempWeb> it = TEMP_WEBS.iterator();
        while (it.hasNext()) {
            TempWeb web = it.next();
            if (now >= web.expires()) {
                removeWeb(event.getServer(), web);
                // Removes through the iterator so the list can shrink during the scan.
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(net.neoforged.neoforge.event.server.ServerStoppingEvent event) {
        // Removes every web at shutdown, so none remain placed.
        for (TempWeb web : TEMP_WEBS) removeWeb(event.getServer(), web);
        TEMP_WEBS.clear();
        SNARED.clear();
    }

    /** Removes a temporary web only if the block there is still cobweb. */
    private static void removeWeb(net.minecraft.server.MinecraftServer server, TempWeb web) {
        net.minecraft.server.level.ServerLevel lvl = server.getLevel(web.dimension());
        // Nothing is removed if the level is not loaded or the block there is no longer cobweb.
        if (lvl != null && lvl.getBlockState(web.pos()).is(net.minecraft.world.level.block.Blocks.COBWEB)) {
            lvl.setBlock(web.pos(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * Called every tick for every player. modifier only changes anything when the suit state
     * flips.
     */
    private static void applyPassives(ServerPlayer player, boolean complete) {
        // Speed is multiplied by 1.12 and jump gains a flat 0.14. Safe fall distance gains 6
        // blocks, and fall damage is multiplied by 0.3 (1 - 0.7).
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, 0.12, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, complete);
        modifier(player, Attributes.JUMP_STRENGTH, JUMP_ID, 0.14, AttributeModifier.Operation.ADD_VALUE, complete);
        // Reduced fall damage: extra safe fall distance plus a lower damage multiplier.
        modifier(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL_ID, 6.0, AttributeModifier.Operation.ADD_VALUE, complete);
        modifier(player, Attributes.FALL_DAMAGE_MULTIPLIER, FALL_DAMAGE_ID, -0.7, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, complete);
    }

    private static void modifier(ServerPlayer player, net.minecraft.core.Holder<Attribute> attributeHolder,
                                 ResourceLocation id, double amount, AttributeModifier.Operation op, boolean enabled) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance attribute = player.getAttribute(attributeHolder);
        // Players without this attribute are skipped.
        if (attribute == null) {
            return;
        }
        boolean present = attribute.hasModifier(id);
        if (enabled && !present) {
            // Transient modifiers are not saved with the player; the per-tick call adds them back
            // after loading.
            attribute.addTransientModifier(new AttributeModifier(id, amount, op));
        } else if (!enabled && present) {
            attribute.removeModifier(id);
        }
    }
}
