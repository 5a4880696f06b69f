/*
 * Runs the server side of the bat-suit ability tree: research and crafting at the BAT computer,
 * per-tick suit bonuses, damage changes and the grappling hook. open() records which computer
 * block a player opened, and start() and craft() act only while that block is still a computer
 * within reach. sync() pushes the research state, kept in the player's BAT attachment, to the
 * client. Five static maps keyed by player UUID hold the short-lived state: open computer, grapple
 * cooldown, fall grace, active pull and gliding; onLogout clears all of them. grapple() stores a
 * Haul, onPlayerTick continues it through haul() each tick, and each pull tick renews the fall
 * grace that onDamage checks.
 */
package com.lorrira.bat;

import com.lorrira.network.BatPayloads;
import com.lorrira.registry.ModAttachments;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModParticles;
import com.lorrira.suit.SuitAbilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Все игровые эффекты дерева способностей. Исследование идёт на сервере,
 * клиент получает его состояние пакетом синхронизации.
 */
@EventBusSubscriber(modid = "lorrira")
public final class BatServer {

    /** Дальность доступа к BAT-компьютеру. */
    private static final double COMPUTER_REACH = 10.0;
    /** Дальность кибер-кошки. */
    private static final double GRAPPLE_RANGE = 42.0;
    /**
     * Ticks between successful grapple shots. haul() also compares a pull's remaining ticks
     * against this value minus 3, and pulls start at 30, so the stuck check is skipped for the
     * first four haul() calls (ticks 30 down to 27).
     */
    private static final int GRAPPLE_COOLDOWN = 30;
    /** Сколько тиков после выстрела падение ещё не наносит урона. */
    private static final int GRAPPLE_GRACE = 80;
    /** Противоударное покрытие срезает часть любого урона. */
    private static final float PLATING_CUT = 0.9f;
    /** Нанотехнологии срезают ещё часть урона. */
    private static final float NANO_CUT = 0.85f;
    /** Ближе этого расстояния моб не теряет крадущегося игрока из прицела. */
    private static final double STEALTH_SIGHT = 4.0;

    /**
     * Ids of the transient suit modifiers; modifier() looks them up by id, so each is added once
     * and removed by the same id.
     */
    private static final ResourceLocation SPEED_ID = id("bat_speed");
    private static final ResourceLocation JUMP_ID = id("bat_jump");
    private static final ResourceLocation STRENGTH_ID = id("bat_strength");
    private static final ResourceLocation FALL_ID = id("bat_safe_fall");

    /** Игрок → блок BAT-компьютера, поверх которого открыт интерфейс. */
    private static final Map<UUID, BlockPos> OPEN_AT = new HashMap<>();
    /**
     * Player to the game time at which the grapple may fire again. A miss sets it 10 ticks ahead
     * and a hit sets it GRAPPLE_COOLDOWN ticks ahead.
     */
    private static final Map<UUID, Long> GRAPPLE_READY = new HashMap<>();
    /** Игрок → тик, до которого после выстрела крюка не штрафуем за удар о землю. */
    private static final Map<UUID, Long> GRACE_UNTIL = new HashMap<>();

    /** Полёт к зацепке крюком: скорость, а не телепорт. */
    private record Haul(Vec3 anchor, int ticks) {}
    /**
     * At most one active pull per player; a new grapple overwrites the old entry. haul() removes
     * the entry when the pull ends, and onLogout removes it as well.
     */
    private static final Map<UUID, Haul> HAULS = new HashMap<>();
    /**
     * Players with gliding switched on. Membership alone makes onPlayerTick zero their fall
     * distance, so every path that turns gliding off must remove the player here.
     */
    private static final Set<UUID> GLIDING = new HashSet<>();

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", path);
    }

    /**
     * Every research check in this class reads the player's BAT attachment through here.
     */
    public static BatData data(Player player) {
        return player.getData(ModAttachments.BAT);
    }

    public static boolean has(Player player, BatNode node) {
        return data(player).has(node);
    }

    // ---- компьютер ----

    /** Открывает интерфейс BAT-компьютера, если на игроке полный костюм. */
    public static void open(ServerPlayer player, BlockPos core) {
        // Without a full suit no session is stored, so later start() and craft() requests return
        // silently unless an earlier entry is still present.
        if (!BatSuit.isWearing(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.need_suit"), true);
            return;
        }
        // The position is stored as an immutable copy, so a mutable position passed in cannot
        // change it later. start() and craft() re-check reach and block type against this
        // position.
        OPEN_AT.put(player.getUUID(), core.immutable());
        // open=true tells the client to show the interface with the fresh state.
        sync(player, true);
    }

    /**
     * Converts absolute game times into a countdown. Example: start 1000, end 1600, now 1300 gives
     * remaining 300 and total 600. Past the end, remaining clamps to 0, and total is never below
     * 1, even when start and end match. With no active research both values are sent as 0.
     */
    public static void sync(ServerPlayer player, boolean open) {
        BatData data = data(player);
        BatNode active = data.active();
        long now = player.serverLevel().getGameTime();
        int remaining = active == null ? 0 : (int) Math.max(0, data.endTime() - now);
        int total = active == null ? 0 : (int) Math.max(1, data.endTime() - data.startTime());
        PacketDistributor.sendToPlayer(player, new BatPayloads.Sync(data.unlockedIds(),
                active == null ? "" : active.id(), remaining, total, open));
    }

    /**
     * Checks run in this order: a known node and an open session, reach and a computer still at
     * the block, node not yet unlocked, no research running, then all known parents unlocked. Only
     * the busy and cost failures tell the player; the other checks return silently.
     */
    public static void start(ServerPlayer player, String nodeId) {
        BatNode node = BatNode.byId(nodeId);
        BlockPos at = OPEN_AT.get(player.getUUID());
        if (node == null || at == null) {
            return;
        }
        // Compares squared distances: 10 blocks of reach means at most 100, so no square root is
        // needed.
        if (player.distanceToSqr(Vec3.atCenterOf(at)) > COMPUTER_REACH * COMPUTER_REACH
                || !player.level().getBlockState(at).is(ModBlocks.BAT_COMPUTER.get())) {
            return;
        }
        BatData data = data(player);
        if (data.has(node)) {
            return;
        }
        if (data.active() != null) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.busy"), true);
            return;
        }
        // Parent ids that BatNode.byId cannot resolve are skipped rather than blocking the node.
        for (String parent : node.parents()) {
            BatNode p = BatNode.byId(parent);
            if (p != null && !data.has(p)) {
                return;
            }
        }
        // Creative mode skips both the cost check and the payment, and then completes the node at
        // once.
        boolean creative = player.isCreative();
        if (!creative) {
            if (!canAfford(player, node)) {
                player.displayClientMessage(Component.translatable("message.lorrira.bat.cant_afford"), true);
                return;
            }
            pay(player, node);
        }
        if (creative) {
            finish(player, node);
        } else {
            // onPlayerTick completes the research once game time reaches the end time stored here.
            data.begin(node, player.serverLevel().getGameTime(), node.ticks(), at);
            player.serverLevel().playSound(null, at, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8f, 1.6f);
            player.displayClientMessage(Component.translatable("message.lorrira.bat.started",
                    Component.translatable(node.nameKey())), true);
        }
        // In creative mode finish() has already synced with open=false; this second sync with
        // open=true keeps the interface showing.
        sync(player, true);
    }

    /**
     * Рецепт нельзя изготовить, пока не исследован узел, от которого он зависит.
     */
    public static void craft(ServerPlayer player, String id) {
        // Uses the same session, reach and block checks as start(), then the research requirement.
        // Every cost is checked before anything is removed, so a shortfall in any one item takes
        // nothing at all.
        BatCraft recipe = BatCraft.byId(id);
        BlockPos at = OPEN_AT.get(player.getUUID());
        if (recipe == null || at == null) {
            return;
        }
        if (player.distanceToSqr(Vec3.atCenterOf(at)) > COMPUTER_REACH * COMPUTER_REACH
                || !player.level().getBlockState(at).is(ModBlocks.BAT_COMPUTER.get())) {
            return;
        }
        BatData data = data(player);
        // A recipe whose needs is null has no research requirement.
        if (recipe.needs != null && !data.has(recipe.needs)) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.not_researched",
                    Component.translatable(recipe.needs.nameKey())), true);
            return;
        }
        boolean creative = player.isCreative();
        if (!creative) {
            for (BatNode.Cost cost : recipe.costs) {
                if (count(player, item(cost.item())) < cost.count()) {
                    player.displayClientMessage(Component.translatable("message.lorrira.bat.cant_afford"), true);
                    return;
                }
            }
            for (BatNode.Cost cost : recipe.costs) {
                Item item = item(cost.item());
                int left = cost.count();
                // Takes from the main inventory stacks in order. Example: a cost of 10 with stacks
                // of 4 and 8 takes 4, then 6, leaving 0, and the offhand is untouched.
                for (var stack : player.getInventory().items) {
                    if (left > 0 && stack.is(item)) {
                        int take = Math.min(left, stack.getCount());
                        stack.shrink(take);
                        left -= take;
                    }
                }
                // The offhand is drawn from last; count() includes it, so the check above already
                // covered it.
                var off = player.getOffhandItem();
                if (left > 0 && off.is(item)) {
                    off.shrink(Math.min(left, off.getCount()));
                }
            }
        }
        var made = new net.minecraft.world.item.ItemStack(item(recipe.result), recipe.count);
        // When the inventory reports it could not take the result, the stack is dropped at the
        // player instead.
        if (!player.getInventory().add(made)) {
            player.drop(made, false);
        }
        player.serverLevel().playSound(null, at, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.6f, 1.4f);
        player.displayClientMessage(Component.translatable("message.lorrira.bat.crafted", made.getHoverName()), true);
    }

    /**
     * Resolves an item id string through the built-in item registry.
     */
    private static net.minecraft.world.item.Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    /**
     * Counts the main inventory list plus the offhand; armor slots are not searched.
     */
    private static int count(Player player, Item item) {
        int total = 0;
        for (var stack : player.getInventory().items) {
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        if (player.getOffhandItem().is(item)) {
            total += player.getOffhandItem().getCount();
        }
        return total;
    }

    /**
     * Fails on the first cost the player cannot cover.
     */
    private static boolean canAfford(Player player, BatNode node) {
        for (BatNode.Cost cost : node.costs()) {
            if (count(player, item(cost.item())) < cost.count()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes items in the same order as craft(): main stacks first, then the offhand. The caller
     * must already have confirmed the cost with canAfford().
     */
    private static void pay(Player player, BatNode node) {
        for (BatNode.Cost cost : node.costs()) {
            Item item = item(cost.item());
            int left = cost.count();
            for (var stack : player.getInventory().items) {
                if (left > 0 && stack.is(item)) {
                    int take = Math.min(left, stack.getCount());
                    stack.shrink(take);
                    left -= take;
                }
            }
            var off = player.getOffhandItem();
            if (left > 0 && off.is(item)) {
                off.shrink(Math.min(left, off.getCount()));
            }
        }
    }

    /**
     * The research base is read first, before unlock() and clearActive() run. The completion
     * message goes to chat (overlay false) rather than the action bar.
     */
    private static void finish(ServerPlayer player, BatNode node) {
        BatData data = data(player);
        BlockPos base = data.base();
        data.unlock(node);
        data.clearActive();
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1, 1);
        player.displayClientMessage(Component.translatable("message.lorrira.bat.done",
                Component.translatable(node.nameKey())), false);
        if (node == BatNode.ALFRED) {
            // Alfred appears at the research base if there is one; otherwise at the open computer,
            // and failing that at the player's own position.
            AlfredEntity.summon(player, base != null ? base : OPEN_AT.getOrDefault(player.getUUID(), player.blockPosition()));
        }
        sync(player, false);
    }

    // ---- тик: прогресс исследования, бафы, автовосстановление ----

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side ticks are ignored; all state here is server-owned.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        BatData data = data(player);
        BatNode active = data.active();

        // The pull continues every tick before any suit check, so taking the suit off does not
        // stop a pull already under way.
        haul(player);

        if (active != null) {
            // Completes research once the end time is reached; otherwise a resync every 100 ticks
            // refreshes the client's countdown.
            if (now >= data.endTime()) {
                finish(player, active);
            } else if (player.tickCount % 100 == 0) {
                sync(player, false);
            }
        }

        // Modifiers are reconciled every tick against wearing, so bonuses appear or vanish on the
        // tick after the suit changes. Speed and jump get +10% through a total multiplier.
        boolean wearing = BatSuit.isWearing(player);
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, wearing);
        modifier(player, Attributes.JUMP_STRENGTH, JUMP_ID, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, wearing);
        // Полный костюм даёт +5 к урону атаки.
        modifier(player, Attributes.ATTACK_DAMAGE, STRENGTH_ID, 5.0, AttributeModifier.Operation.ADD_VALUE, wearing);
        // И +1.5 блока падения без урона.
        modifier(player, Attributes.SAFE_FALL_DISTANCE, FALL_ID, 1.5, AttributeModifier.Operation.ADD_VALUE, wearing);

        // Without a full suit, gliding is cleared and the nanotech and stealth effects below are
        // skipped.
        if (!wearing) {
            GLIDING.remove(player.getUUID());
            return;
        }

        // Пока включено планирование, сервер каждый тик сбрасывает накопленное падение.
        if (GLIDING.contains(player.getUUID())) {
            // Планирование держится, пока на игроке нагрудник любого из сетов.
            if ((data.has(BatNode.GLIDER) || com.lorrira.bat.BatSuit.isBeyond(player))
                    && !player.onGround() && !player.isInWater()
                    && com.lorrira.bat.BatSuit.wearsChest(player)) {
                player.fallDistance = 0;
                com.lorrira.suit.SuitAbilities.keepLegal(player);
            } else {
                // Landing, entering water, or losing both the GLIDER research and the Beyond set
                // turns gliding off.
                GLIDING.remove(player.getUUID());
            }
        }

        if (data.has(BatNode.NANOTECH)) {
            // Every 60 ticks each damaged armor piece regains 1 durability.
            if (player.tickCount % 60 == 0) {
                for (EquipmentSlot slot : new EquipmentSlot[] {
                        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    ItemStack armor = player.getItemBySlot(slot);
                    if (armor.isDamaged()) {
                        armor.setDamageValue(armor.getDamageValue() - 1);
                    }
                }
            }
            // Every 100 ticks, a player below half health heals 1. Example: max 20 and health 9
            // heals to 10, and healing stops there because 10 is not below 10.
            if (player.tickCount % 100 == 0 && player.getHealth() < player.getMaxHealth() * 0.5f) {
                player.heal(1.0f);
            }
        }
        // Every 10 ticks while sneaking, scans mobs in a 24-block box around the player that are
        // targeting them.
        if (data.has(BatNode.STEALTH) && player.isShiftKeyDown() && player.tickCount % 10 == 0) {
            // Мобы дальше STEALTH_SIGHT, которых игрок не бил, сбрасывают его с прицела.
            for (Mob mob : level.getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(24), m -> m.getTarget() == player)) {
                if (mob.distanceTo(player) > STEALTH_SIGHT && mob.getLastHurtByMob() != player) {
                    mob.setTarget(null);
                }
            }
        }
    }

    /**
     * Игрок в костюме крадётся и исследовал ветку STEALTH.
     */
    public static boolean isStealthy(Player player) {
        // Shared by onDamage for the stealth-strike bonus.
        return player.isShiftKeyDown() && BatSuit.isWearing(player) && has(player, BatNode.STEALTH);
    }

    /** Включает или выключает планирование. */
    public static void setGliding(ServerPlayer player, boolean on) {
        // Beyond-сет планирует и без исследования GLIDER.
        if (on && com.lorrira.bat.BatSuit.isWearing(player)
                && (has(player, BatNode.GLIDER) || com.lorrira.bat.BatSuit.isBeyond(player))
                && !player.onGround()) {
            // Звук играет ровно один раз — в момент включения.
            if (GLIDING.add(player.getUUID())) {
                player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.PLAYERS, 0.7f, 1.3f);
            }
        } else {
            // Any failed condition, including a request with on=false, turns gliding off.
            GLIDING.remove(player.getUUID());
        }
    }

    /**
     * Adds the modifier only when it is missing and removes it only when present, so repeated
     * calls each tick do nothing. Transient modifiers are not saved with the player, and a missing
     * attribute instance is ignored.
     */
    private static void modifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, double amount,
                                  AttributeModifier.Operation operation, boolean on) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        boolean has = instance.hasModifier(id);
        if (on && !has) {
            instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        } else if (!on && has) {
            instance.removeModifier(id);
        }
    }

    // ---- урон ----

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Suit protections apply only to a player wearing a full set.
        if (event.getEntity() instanceof ServerPlayer player && BatSuit.isWearing(player)) {
            // Падение после выстрела крюка не ранит.
            if (event.getSource().is(DamageTypeTags.IS_FALL)) {
                Long until = GRACE_UNTIL.get(player.getUUID());
                // Falls inside the grace window are cancelled outright. The window runs
                // GRAPPLE_GRACE ticks past the last shot or last pull tick.
                if (until != null && player.serverLevel().getGameTime() < until) {
                    event.setCanceled(true);
                    return;
                }
            }
            // Damage tagged as bypassing invulnerability is not reduced. With both upgrades, keep
            // is 0.9 × 0.85 = 0.765, so 10 damage becomes 7.65.
            if (!event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                BatData data = data(player);
                float keep = 1;
                if (data.has(BatNode.ARMOR_PLATING)) {
                    keep *= PLATING_CUT;
                }
                if (data.has(BatNode.NANOTECH)) {
                    keep *= NANO_CUT;
                }
                if (keep < 1) {
                    event.setAmount(event.getAmount() * keep);
                }
            }
        }
        // Удар из скрытности по мобу, который не целится в игрока, наносит двойной урон.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && isStealthy(attacker)) {
            // Doubles the hit only when the mob is not targeting the attacker and shows sparks at
            // the mob's eye height. The victim is a Mob, so the suit reduction above never applies
            // to the same event.
            if (event.getEntity() instanceof net.minecraft.world.entity.Mob mob && mob.getTarget() != attacker) {
                event.setAmount(event.getAmount() * 2);
                attacker.serverLevel().sendParticles(ModParticles.SPARK.get(), mob.getX(), mob.getEyeY(), mob.getZ(),
                        10, 0.3, 0.3, 0.3, 0.2);
            }
        }
    }

    // ---- кибер-кошка ----

    public static void grapple(ServerPlayer player) {
        // Requires a full suit and the GRAPPLE research; the cooldown is checked next.
        if (!BatSuit.isWearing(player) || !has(player, BatNode.GRAPPLE)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Long ready = GRAPPLE_READY.get(player.getUUID());
        if (ready != null && now < ready) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        // Casts a ray 42 blocks along the look direction from the eyes, against block colliders,
        // ignoring fluids.
        Vec3 end = eye.add(player.getLookAngle().scale(GRAPPLE_RANGE));
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(Component.translatable("message.lorrira.bat.no_anchor"), true);
            // A miss allows a retry after 10 ticks and sets no fall grace.
            GRAPPLE_READY.put(player.getUUID(), now + 10);
            return;
        }
        // Cooldown and grace are set before the distance check, so an anchor at the player's own
        // body centre uses up the shot without any pull.
        GRAPPLE_READY.put(player.getUUID(), now + GRAPPLE_COOLDOWN);
        GRACE_UNTIL.put(player.getUUID(), now + GRAPPLE_GRACE);

        // Точка зацепки чуть отступает от поверхности блока наружу.
        var anchor = hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(0.4));

        // Distance is measured from 0.9 above the player's feet, the same reference point haul()
        // uses.
        Vec3 delta = anchor.subtract(player.position().add(0, 0.9, 0));
        double dist = delta.length();
        if (dist < 1e-3) {
            return;
        }
        // Дальше игрока каждый тик тянет haul().
        HAULS.put(player.getUUID(), new Haul(anchor, 30));
        // Pulls once immediately, so movement starts this tick instead of on the next player tick.
        haul(player);
        player.fallDistance = 0;

        // Трос из частиц от руки до зацепки: 0.6 блока от глаз вперёд и 0.35 вниз.
        Vec3 hand = eye.add(player.getLookAngle().scale(0.6)).add(0, -0.35, 0);
        // Uses two particles per block of rope, with at least 5 segments. Example: a 20-block rope
        // gives 40 steps and 41 particles, since i runs from 0 to steps inclusive.
        int steps = (int) Math.max(5, hand.distanceTo(anchor) * 2);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = hand.lerp(anchor, i / (double) steps);
            level.sendParticles(ModParticles.SPARK.get(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        level.sendParticles(ModParticles.SMOKE.get(), anchor.x, anchor.y, anchor.z, 6, 0.1, 0.1, 0.1, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1f, 0.8f);
        level.playSound(null, anchor.x, anchor.y, anchor.z,
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1f, 1f);
    }

    /**
     * Тянет игрока к зацепке каждым тиком, пока игрок не долетел до точки, не упёрся
     * в препятствие или не истекло время. Короткий толчок вверх в конце позволяет
     * сесть на уступ, а не зависнуть в метре от него.
     */
    private static void haul(ServerPlayer player) {
        // Without a stored pull this does nothing, so calling it every tick is cheap.
        Haul haul = HAULS.get(player.getUUID());
        if (haul == null) {
            return;
        }
        Vec3 delta = haul.anchor().subtract(player.position().add(0, 0.9, 0));
        double dist = delta.length();
        // Игрок садится или стукается в углу на подходе?
        boolean stuck = haul.ticks() < GRAPPLE_COOLDOWN - 3
                && (player.horizontalCollision || player.verticalCollision) && dist > 2.5;
        // The pull ends within 2 blocks of the anchor, when its ticks run out, when the player is
        // stuck, or for spectators.
        if (dist < 2.0 || haul.ticks() <= 0 || stuck || player.isSpectator()) {
            HAULS.remove(player.getUUID());
            // An arrival in mid-air keeps 60% of the current velocity plus 0.25 upward. Setting
            // hurtMarked makes the server send the new velocity to the client.
            if (dist < 2.0 && !player.onGround()) {
                player.setDeltaMovement(player.getDeltaMovement().scale(0.6).add(0, 0.25, 0));
                player.hurtMarked = true;
            }
            return;
        }
        // Speed in blocks per tick grows with distance and is clamped to 1.4–3.0. Example: 20
        // blocks gives 1.1 + 1.2 = 2.3; 40 blocks gives 3.5, clamped to 3.0; 3 blocks gives 1.28,
        // raised to 1.4.
        double speed = Mth.clamp(1.1 + dist * 0.06, 1.4, 3.0);
        Vec3 v = delta.normalize().scale(Math.min(speed, dist * 0.6 + 0.4));
        // On the ground an extra 0.2 upward lifts the player off so the pull can start.
        player.setDeltaMovement(v.x, v.y + (player.onGround() ? 0.2 : 0), v.z);
        player.hurtMarked = true;
        player.fallDistance = 0;
        // Haul is an immutable record, so the next tick's state replaces the entry with one fewer
        // tick.
        HAULS.put(player.getUUID(), new Haul(haul.anchor(), haul.ticks() - 1));
        // Renewing the grace on each pull tick keeps falls harmless for 80 ticks after the pull's
        // last tick.
        GRACE_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + GRAPPLE_GRACE);
    }

    // ---- жизненный цикл ----

    /**
     * Клиент получает состояние дерева при входе, возрождении и смене измерения.
     */
    @SubscribeEvent
    public static void onLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the current research state with the interface closed.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player, false);
        }
    }

    @SubscribeEvent
    public static void onRespawn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        // Sends the research state again after a respawn, with the interface closed.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player, false);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        // Sends the research state again after a dimension change, with the interface closed.
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player, false);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears every per-player map; the research data itself stays in the player attachment.
        UUID id = event.getEntity().getUUID();
        OPEN_AT.remove(id);
        GRAPPLE_READY.remove(id);
        HAULS.remove(id);
        GRACE_UNTIL.remove(id);
        GLIDING.remove(id);
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private BatServer() {
    }
}
