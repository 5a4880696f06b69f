/*
 * Runs the server side of a wearable symbiote suit: merging worn armor into four bound suit
 * pieces, a 0–100 hunger value kept in the chestplate's custom data, abilities that are gated on
 * hunger and cooldowns, and separation back into a pod item. The player tick handler drives most
 * of the logic. It keeps the stat modifiers present, drains hunger, heals, repairs the suit, runs
 * the hunger-0 takeover, advances a pending bite and detects pounce landings. Per-player state
 * lives in static maps keyed by UUID, and the tick handler clears the transient ones once the full
 * suit is no longer worn. Each ability follows the same order: allowed() checks it, the caller
 * spends hunger, records a ready tick, then applies the effect and sends payloads to clients.
 */
package com.lorrira.venom;

import com.lorrira.network.VenomFxPayload;
import com.lorrira.network.VenomHeadPayload;
import com.lorrira.network.VenomQuipPayload;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.suit.SuitHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side logic of the Venom suit: the transformation and its stat
 * modifiers, Venom Hunger (draining slowly over time, restored by meat, kills
 * and feeding), the Hunger-0 takeover, symbiote separation (and the bell "rip"),
 * and the ability set — weak-before-kill feed, Symbiote Lash, Toxin Pounce,
 * Feral Rage and Crush Spikes.
 */
@EventBusSubscriber(modid = "lorrira")
public final class VenomServer {

    /**
     * Key in the chestplate's custom data; hunger(), feed() and spend() all read a missing key as
     * a full 100.
     */
    private static final String TAG_HUNGER = "Hunger";

    /** Bell ring count and last ring tick per player — three quick rings rip the symbiote free. */
    private static final Map<UUID, int[]> RINGS = new HashMap<>();

    /** Active takeovers: uuid → ticks left. */
    private static final Map<UUID, Integer> TAKEOVER = new HashMap<>();

    // ─── SUIT STATE ───────────────────────────────────────────────────────

    public static boolean isVenom(Player player) {
        // Every armor slot must hold a suit piece; the first slot that does not returns false.
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            if (!(player.getItemBySlot(slot).getItem() instanceof VenomSuitItem)) return false;
        }
        return true;
    }

    /**
     * copyTag hands back a copy, so edits only take effect through save(); a chestplate with no
     * custom data yields an empty tag and therefore default values.
     */
    private static CompoundTag data(Player player) {
        CustomData d = player.getItemBySlot(EquipmentSlot.CHEST).get(DataComponents.CUSTOM_DATA);
        return d == null ? new CompoundTag() : d.copyTag();
    }

    /**
     * Replaces the chestplate's whole custom data with the given tag, so callers must start from
     * data() to keep the other keys.
     */
    private static void save(Player player, CompoundTag t) {
        player.getItemBySlot(EquipmentSlot.CHEST).set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }

    /**
     * Example: a chestplate whose tag has no hunger key reports 100.
     */
    public static int hunger(Player player) {
        CompoundTag t = data(player);
        return t.contains(TAG_HUNGER) ? t.getInt(TAG_HUNGER) : 100;
    }

    /**
     * Adds and clamps at 100, so hunger 90 fed 35 becomes 100; every caller here passes a positive
     * amount.
     */
    private static void feed(Player player, int amount) {
        CompoundTag t = data(player);
        int h = t.contains(TAG_HUNGER) ? t.getInt(TAG_HUNGER) : 100;
        t.putInt(TAG_HUNGER, Math.min(100, h + amount));
        save(player, t);
    }

    // ─── TRANSFORMATION & SEPARATION ──────────────────────────────────────

    /** Merge: armor → venom pieces (enchanted binding, can't be shed). */
    static void merge(ServerPlayer player, int bond, int cap) {
        // The loop pairs types[i] with slots[i], so this order must stay aligned with
        // SuitHelper.ARMOR_SLOTS.
        ArmorItem.Type[] types = { ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS };
        EquipmentSlot[] slots = SuitHelper.ARMOR_SLOTS;
        // Both lookups throw if the enchantment registry or the binding curse entry is absent.
        Holder<Enchantment> binding = player.level().registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.BINDING_CURSE);

        for (int i = 0; i < 4; i++) {
            // Worn armor goes into the inventory first, or is dropped if the inventory is full, so
            // nothing is lost when the slot is overwritten.
            ItemStack old = player.getItemBySlot(slots[i]);
            if (!old.isEmpty()) {
                player.setItemSlot(slots[i], ItemStack.EMPTY);
                if (!player.getInventory().add(old)) player.drop(old, false);
            }
            // Each piece is a new stack of the registered item for its armor type, with binding
            // applied at level 1.
            ItemStack piece = new ItemStack(ModItems.VENOM_PIECES.get(types[i]).get());
            piece.enchant(binding, 1);
            // Only the chestplate carries bond, cap and a fresh hunger of 100, which is why data()
            // and save() always use the CHEST slot.
            if (slots[i] == EquipmentSlot.CHEST) {
                CompoundTag t = new CompoundTag();
                t.putInt("Bond", bond);
                t.putInt("Cap", cap);
                t.putInt(TAG_HUNGER, 100);
                piece.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
            }
            player.setItemSlot(slots[i], piece);
        }

        // The burst of goo particles and the two sounds play at the player for everyone nearby.
        ServerLevel level = player.serverLevel();
        level.sendParticles(ModParticles.GOO.get(), player.getX(), player.getY() + 1, player.getZ(),
                80, 0.5, 0.9, 0.5, 0.08);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_EMERGE, SoundSource.PLAYERS, 1f, 1.2f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.5f, 0.4f);
        player.displayClientMessage(Component.translatable("message.lorrira.venom.merged"), true);
        // Kind 0 is only ever quipped with a zero cooldown, so this line is never held back.
        quip(player, 0, 0);
    }

    /** Separate: strip venom, hand back the symbiote pod at a reduced bond. */
    public static void separate(ServerPlayer player, int bondLoss) {
        // A partial suit leaves everything untouched.
        if (!isVenom(player)) return;
        // Bond and cap must be read before the slots are cleared, because clearing the chestplate
        // discards its custom data; a missing key counts as 100.
        CompoundTag t = data(player);
        int bond = t.contains("Bond") ? t.getInt("Bond") : 100;
        int cap = t.contains("Cap") ? t.getInt("Cap") : 100;

        // Shed the venom skin (bypasses binding curse server-side: piece by piece).
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) player.setItemSlot(slot, ItemStack.EMPTY);
        // Removes the stat modifiers and clamps health to the lowered maximum.
        strip(player);

        // The pod's bond drops by bondLoss; a bell rip passes 30, so bond 100 comes back as 70.
        ItemStack pod = SymbiotePodItem.withBond(player.level(), bond - bondLoss, cap);
        // If the inventory is full, the pod is dropped at the player instead.
        if (!player.getInventory().add(pod)) player.drop(pod, false);

        ServerLevel level = player.serverLevel();
        level.sendParticles(ModParticles.GOO.get(), player.getX(), player.getY() + 1, player.getZ(),
                60, 0.5, 0.9, 0.5, 0.08);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.5f, 0.6f);
        // Any positive loss (the bell path) shows the ripped message, and zero shows the plain
        // separation message.
        player.displayClientMessage(Component.translatable(
                bondLoss > 0 ? "message.lorrira.venom.ripped"
                             : "message.lorrira.venom.separated"), true);
        quip(player, 1, 0);
        // Ends any running takeover so it does not carry over into a later merge.
        TAKEOVER.remove(player.getUUID());
    }

    /** Bell callback: pain, slowness and nausea — three rings rip the symbiote free. */
    static void bell(Player p) {
        // Rings only count against server players wearing the full suit.
        if (!(p instanceof ServerPlayer player) || !isVenom(player)) return;
        long now = player.level().getGameTime();
        // r[0] is the ring count and r[1] the tick of the last ring; the entry is created at zero
        // on the first ring.
        int[] r = RINGS.computeIfAbsent(player.getUUID(), k -> new int[]{0, 0});
        // Three rings needs rhythm: a lull since the last ring restarts the count.
        r[0] = (now - r[1] > 8 * 20) ? 1 : r[0] + 1;
        // Example: rings at ticks 1000, 1100 and 1200 count 1, 2, 3; a ring at 1400, 200 ticks
        // after the previous one and over the 160-tick lull, restarts the count at 1.
        r[1] = (int) now;
        // Every ring costs 2 magic damage, Slowness III for 2 s and nausea for 4 s, whether or not
        // it reaches three.
        player.hurt(player.damageSources().magic(), 2f);
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2));
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0));
        // The third ring in rhythm clears the record, so the next merge starts counting from zero,
        // and separates with a bond loss of 30.
        if (r[0] >= 3) {
            RINGS.remove(player.getUUID());
            separate(player, 30);
        }
    }

    // ─── WEAK-BEFORE-KILL (head-zoom feed) ────────────────────────────────

    /** A consumption in progress: the prey's head is locked on the jaw. */
    private record Meal(int preyId, long biteAt) {}

    /**
     * At most one meal per player: consume() refuses while an entry exists, and bite() removes it.
     */
    private static final java.util.Map<UUID, Meal> MEALS = new java.util.HashMap<>();
    /** Per-player rest after a meal (digestion downtime). */
    private static final java.util.Map<UUID, Long> CONSUME_READY = new java.util.HashMap<>();

    /** How long the camera sits on the jaw before it closes (ticks). */
    public static final int EAT_BITE_TICK = 8;
    /** Digestion rest after a consumption (ticks). */
    public static final int CONSUME_COOLDOWN_TICKS = 10 * 20;

    /** Lock the camera on the weakened mob being looked at and devour it. */
    public static void consume(ServerPlayer player) {
        // No new meal while one is still being bitten.
        if (!isVenom(player) || MEALS.containsKey(player.getUUID())) return;
        long now = player.level().getGameTime();
        // The remaining digestion time is shown in whole seconds rounded up; for example, 21 ticks
        // left shows 2.
        Long ready = CONSUME_READY.get(player.getUUID());
        if (ready != null && now < ready) {
            player.displayClientMessage(Component.translatable("message.lorrira.venom.digesting",
                    (int) Math.ceil((ready - now) / 20.0)), true);
            return;
        }

        // A 4.5-block ray from the eyes; the entity search box is the ray inflated by 1, with a
        // 0.3 hit margin, and players and spectators are skipped.
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(4.5));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eye, end,
                new AABB(eye, end).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !(e instanceof Player) && !e.isSpectator(),
                0.3f);
        // Tamed pets (ownable entities with an owner) are refused the same way as a miss.
        if (!(hit != null && hit.getEntity() instanceof LivingEntity prey
                && (!(prey instanceof net.minecraft.world.entity.OwnableEntity pet) || pet.getOwnerUUID() == null))) {
            player.displayClientMessage(Component.translatable("message.lorrira.venom.nothing"), true);
            return;
        }
        // Weak-before-kill: mercy on the healthy.
        if (prey.getHealth() > prey.getMaxHealth() * 0.4f && prey.getHealth() > 8.0f) {
            // Prey is edible only at 40% of max health or below, or at 8 health or below. A 20-max
            // mob at 9 health passes neither test, so it is refused; at 8 it is eaten. A 100-max
            // mob at 30 qualifies by the 40% rule.
            player.displayClientMessage(Component.translatable("message.lorrira.venom.weaken"), true);
            return;
        }

        ServerLevel level = player.serverLevel();
        // The quip has a 100-tick cooldown, so rapid feeds do not repeat it.
        quip(player, 6, 100);
        // The bite lands 8 ticks from now; until then bite() holds the prey in place every tick.
        MEALS.put(player.getUUID(), new Meal(prey.getId(), level.getGameTime() + EAT_BITE_TICK));
        // Digestion is counted from the bite tick and set before the bite resolves, so the
        // cooldown applies even if the prey vanishes: the next consume is possible 208 ticks from
        // now.
        CONSUME_READY.put(player.getUUID(), level.getGameTime() + EAT_BITE_TICK + CONSUME_COOLDOWN_TICKS);
        // The head-locked feed camera (client + every tracker).
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new VenomHeadPayload(player.getId(), prey.getId()));
        // The roar plays at the player when the camera lock starts.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    /** Bite tick: the jaw closes — the kill lands and the Venom feeds. */
    private static void bite(ServerPlayer player) {
        // Called every tick from onPlayerTick; returns at once when there is no meal.
        Meal meal = MEALS.get(player.getUUID());
        if (meal == null) return;
        ServerLevel level = player.serverLevel();
        boolean killed = false;
        // The prey is looked up again by entity id on each tick, so a despawned or dead prey drops
        // to the else branch.
        if (level.getEntity(meal.preyId()) instanceof LivingEntity prey && prey.isAlive()) {
            if (level.getGameTime() < meal.biteAt()) {         // still rooted in the jaw
                // Horizontal motion is zeroed and only downward vertical motion is kept, so the
                // prey cannot walk or rise out of the jaw; hurtMarked pushes the new velocity to
                // clients.
                prey.setDeltaMovement(0, Math.min(0, prey.getDeltaMovement().y), 0);
                prey.hurtMarked = true;
                return;
            }
            // Crunch + gore, then the kill.
            level.sendParticles(ModParticles.GOO.get(), prey.getX(), prey.getY() + prey.getBbHeight() * 0.5,
                    prey.getZ(), 30, 0.3, 0.3, 0.3, 0.1);
            level.playSound(null, prey.getX(), prey.getY(), prey.getZ(),
                    SoundEvents.WARDEN_ATTACK_IMPACT, SoundSource.PLAYERS, 1f, 0.7f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 1.2f, 0.5f);
            // The kill is credited to the player as a player attack; if the prey still lives
            // afterwards it is discarded, so it always leaves the world.
            prey.hurt(player.damageSources().playerAttack(player), Float.MAX_VALUE);
            if (prey.isAlive()) prey.discard(); else prey.remove(net.minecraft.world.entity.Entity.RemovalReason.KILLED);
            killed = true;
        } else if (level.getGameTime() < meal.biteAt()) {
            return;   // prey missing but bite not due
        }
        // The meal ends here whether it killed or the prey vanished after the bite tick.
        MEALS.remove(player.getUUID());
        // Rewards only follow a kill: 8 health, 6 food with 0.6 saturation, and 35 suit hunger.
        if (killed) {
            player.heal(8f);
            player.getFoodData().eat(6, 0.6f);
            feed(player, 35);
        }
    }

    // ─── ABILITIES ────────────────────────────────────────────────────────

    private static final java.util.Map<UUID, Long> LASH_READY = new java.util.HashMap<>();
    /**
     * The cooldown maps hold the game tick at which the ability is ready again; allowed() compares
     * the current tick against it.
     */
    private static final java.util.Map<UUID, Long> POUNCE_READY = new java.util.HashMap<>();
    private static final java.util.Map<UUID, Long> SPIKES_READY = new java.util.HashMap<>();
    private static final java.util.Map<UUID, Long> RAGE_READY = new java.util.HashMap<>();
    /** End tick of an active Feral Rage. */
    private static final java.util.Map<UUID, Long> RAGE_UNTIL = new java.util.HashMap<>();
    /**
     * Holds the tick a pounce started; while the entry exists, onFall zeroes fall damage.
     */
    private static final java.util.Map<UUID, Long> POUNCING = new java.util.HashMap<>();

    /**
     * Cooldowns in ticks: lash 1.5 s, pounce 4 s, spikes 5 s.
     */
    public static final int LASH_COOLDOWN = 30;
    public static final int POUNCE_COOLDOWN = 80;
    public static final int SPIKES_COOLDOWN = 100;
    /**
     * Rage lasts 240 ticks, and its cooldown of 400 is counted from the end of the rage (see
     * rage()).
     */
    public static final int RAGE_TICKS = 12 * 20;
    public static final int RAGE_COOLDOWN = 20 * 20;
    /**
     * Maximum reach in blocks of the lash ray.
     */
    private static final double LASH_RANGE = 14.0;

    /**
     * A shared gate that only checks: full suit, no active takeover, cooldown elapsed, and hunger
     * of at least the cost. The caller spends hunger and sets the cooldown afterwards.
     */
    private static boolean allowed(ServerPlayer player, java.util.Map<UUID, Long> ready, int cost) {
        if (!isVenom(player) || TAKEOVER.containsKey(player.getUUID())) return false;
        long now = player.level().getGameTime();
        Long at = ready.get(player.getUUID());
        if (at != null && now < at) {
            player.displayClientMessage(Component.translatable("message.lorrira.venom.recovering",
                    (int) Math.ceil((at - now) / 20.0)), true);
            return false;
        }
        // Example: at hunger 5, rage (cost 12) is refused, while lash (cost 2) passes.
        if (hunger(player) < cost) {
            player.displayClientMessage(Component.translatable("message.lorrira.venom.too_hungry"), true);
            return false;
        }
        return true;
    }

    /**
     * Subtracts with a floor of 0; hunger 4 minus a cost of 6 leaves 0.
     */
    private static void spend(Player player, int cost) {
        CompoundTag t = data(player);
        int h = t.contains(TAG_HUNGER) ? t.getInt(TAG_HUNGER) : 100;
        t.putInt(TAG_HUNGER, Math.max(0, h - cost));
        save(player, t);
    }

    /** True if this entity is a legitimate target (never owned pets, creative or spectating players). */
    private static boolean fair(Player user, net.minecraft.world.entity.Entity e) {
        // Survival players are valid targets; only creative and spectator players, owned pets, the
        // user and dead or spectating entities are excluded.
        return e instanceof LivingEntity && e != user && e.isAlive() && !e.isSpectator()
                && !(e instanceof net.minecraft.world.entity.OwnableEntity pet && pet.getOwnerUUID() != null)
                && !(e instanceof Player other && (other.isCreative() || other.isSpectator()));
    }

    /** Symbiote Lash: a barbed tendril — yank what you see to you. */
    public static void lash(ServerPlayer player) {
        // The cost of 2 is checked here but only spent when the lash hits.
        if (!allowed(player, LASH_READY, 2)) return;
        quip(player, 2, 180);
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(LASH_RANGE));

        // Entity aim is graded against the wall — no lashing through cover.
        net.minecraft.world.phys.BlockHitResult block = level.clip(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // The ray is cut at the first solid block, so the entity search that follows cannot reach
        // past a wall.
        Vec3 reach = block.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? end : block.getLocation();

        // The margin of 0.4 is a little wider than consume's 0.3.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, player, eye, reach,
                new AABB(eye, reach).inflate(1.0), e -> fair(player, e), 0.4f);
        long now = level.getGameTime();
        Vec3 origin = eye.add(0, -0.35, 0).add(player.getLookAngle().scale(0.4)); // dangle in front

        // On a miss, the FX has no target (-1) and points at the ray end, no hunger is spent, and
        // only a 10-tick cooldown is set.
        if (hit == null) {
            fx(player, 1, -1, reach);
            LASH_READY.put(player.getUUID(), now + 10);   // short whiff cooldown
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.8f, 1.4f);
            return;
        }

        // fair() admits only LivingEntity, so the cast holds.
        LivingEntity target = (LivingEntity) hit.getEntity();
        Vec3 at = target.position().add(0, target.getBbHeight() * 0.5, 0);
        fx(player, 0, target.getId(), at);
        spend(player, 2);
        LASH_READY.put(player.getUUID(), now + LASH_COOLDOWN);

        // Deals 7 damage, or 11 during rage.
        target.hurt(player.damageSources().playerAttack(player), rageActive(player) ? 11f : 7f);
        // Yank the prey to your boots.
        Vec3 pull = player.position().subtract(target.position());
        // Targets within 2 blocks are hit but not pulled. Horizontal speed is 0.25 + 0.14·dist,
        // capped at 1.7, and lift is 0.25 + min(0.3, 0.02·dist). At 10 blocks that gives 1.65
        // horizontal and 0.45 up; at 14 blocks, 1.7 horizontal and 0.53 up.
        double dist = pull.length();
        if (dist > 2.0) {
            Vec3 v = pull.normalize().scale(Math.min(1.7, 0.25 + dist * 0.14));
            target.setDeltaMovement(v.x, 0.25 + Math.min(0.3, dist * 0.02), v.z);
            target.hurtMarked = true;
        }
        level.sendParticles(ModParticles.GOO.get(), at.x, at.y, at.z, 18, 0.3, 0.3, 0.3, 0.08);
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.WARDEN_ATTACK_IMPACT, SoundSource.PLAYERS, 0.8f, 1.3f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1f, 0.6f);
    }

    /** Sends an ability FX broadcast to the caster and everyone tracking them. */
    private static void fx(ServerPlayer player, int kind, int target, Vec3 at) {
        // The payload carries the caster's id, the effect kind, a target entity id or -1, and a
        // position narrowed to floats.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new VenomFxPayload(player.getId(), kind, target,
                        (float) at.x, (float) at.y, (float) at.z));
    }

    /** A tendril of goo particles sampled along a sagging line toward the target. */
    private static void tendril(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        int steps = Math.max(2, (int) (d.length() / 0.45));
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double sag = Math.sin(t * Math.PI) * 0.25;     // the cable hangs a little
            level.sendParticles(ModParticles.GOO.get(),
                    from.x + d.x * t, from.y + d.y * t - sag, from.z + d.z * t,
                    1, 0.04, 0.04, 0.04, 0);
        }
    }

    /** Toxin Pounce: a forward leap, ending in a shockwave slam on landing. */
    public static void pounce(ServerPlayer player) {
        // A pounce costs 3 hunger.
        if (!allowed(player, POUNCE_READY, 3)) return;
        quip(player, 3, 180);
        ServerLevel level = player.serverLevel();

        Vec3 look = player.getLookAngle();
        // Looking straight up or down leaves almost no horizontal direction, so the leap falls
        // back to +Z.
        Vec3 flat = new Vec3(look.x, 0, look.z);
        flat = flat.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : flat.normalize();
        // Mostly horizontal burst; looking up adds some lift.
        player.setDeltaMovement(flat.x * 1.7, 0.75 + Math.max(0, look.y) * 0.8, flat.z * 1.7);
        // hurtMarked sends the launch velocity to the client; resetting fall distance keeps an
        // earlier fall from counting against the leap.
        player.hurtMarked = true;
        player.resetFallDistance();
        spend(player, 3);
        long now = level.getGameTime();
        POUNCE_READY.put(player.getUUID(), now + POUNCE_COOLDOWN);
        // onPlayerTick triggers the landing slam once the player is on the ground more than 4
        // ticks after this start tick, and gives up after 120 ticks.
        POUNCING.put(player.getUUID(), now);

        // The launch FX is sent at the take-off position.
        fx(player, 2, -1, player.position());
        level.sendParticles(ModParticles.GOO.get(), player.getX(), player.getY() + 0.2, player.getZ(),
                30, 0.5, 0.1, 0.5, 0.1);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.RAVAGER_STEP, SoundSource.PLAYERS, 1.5f, 0.6f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.2f, 0.5f);
    }

    /** Touchdown of a pounce: ground slam + shockwave. */
    private static void pounceLanding(ServerPlayer player) {
        // Hits fair targets within 3.5 blocks horizontally and 1.5 vertically for 7 damage (11 in
        // rage), knocked 0.9 outward and 0.45 up. A target exactly at the player's position is
        // pushed along +Z.
        ServerLevel level = player.serverLevel();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(3.5, 1.5, 3.5),
                x -> fair(player, x))) {
            e.hurt(player.damageSources().playerAttack(player), rageActive(player) ? 11f : 7f);
            Vec3 away = e.position().subtract(player.position());
            away = away.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : away.normalize();
            e.setDeltaMovement(away.x * 0.9, 0.45, away.z * 0.9);
            e.hurtMarked = true;
        }
        level.sendParticles(ModParticles.GOO.get(), player.getX(), player.getY() + 0.2, player.getZ(),
                60, 1.6, 0.1, 1.6, 0.1);
        level.sendParticles(ModParticles.SHOCKWAVE.get(), player.getX(), player.getY() + 0.1, player.getZ(),
                1, 0, 0, 0, 0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_ATTACK_IMPACT, SoundSource.PLAYERS, 1.2f, 0.6f);
        // The landing FX is sent after the shockwave particle, at the landing position.
        fx(player, 3, -1, player.position());
    }

    /** Crush Spikes: spikes erupt outward from the body, hitting and knocking back everything near. */
    public static void spikes(ServerPlayer player) {
        // Spikes cost 6 hunger and have a 100-tick cooldown; both are applied before any target is
        // hit.
        if (!allowed(player, SPIKES_READY, 6)) return;
        quip(player, 4, 180);
        ServerLevel level = player.serverLevel();
        spend(player, 6);
        SPIKES_READY.put(player.getUUID(), level.getGameTime() + SPIKES_COOLDOWN);

        // The box reaches 4.5 blocks in every direction; damage is 9, or 13 in rage, with a 1.0
        // outward and 0.3 upward knockback.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(4.5), x -> fair(player, x))) {
            e.hurt(player.damageSources().playerAttack(player), rageActive(player) ? 13f : 9f);
            Vec3 away = e.position().subtract(player.position());
            away = away.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : away.normalize();
            e.setDeltaMovement(away.x * 1.0, 0.3, away.z * 1.0);
            e.hurtMarked = true;
        }
        // The FX and particles are centered at half the player's height, so a scaled-up body
        // places them higher.
        Vec3 c = player.position().add(0, player.getBbHeight() * 0.5, 0);
        fx(player, 4, -1, c);
        level.sendParticles(ModParticles.GOO.get(), c.x, c.y, c.z, 30, 0.5, 0.6, 0.5, 0.25);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.7f, 1.5f);
    }

    /** Feral Rage: a berserk window — stronger abilities and combat buffs. */
    public static void rage(ServerPlayer player) {
        // Rage costs 12 hunger, the most of any ability.
        if (!allowed(player, RAGE_READY, 12)) return;
        quip(player, 5, 180);
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        spend(player, 12);
        // The ready tick counts from the start, so rage becomes available 640 ticks after it
        // begins, which is 400 after it ends.
        RAGE_UNTIL.put(player.getUUID(), now + RAGE_TICKS);
        RAGE_READY.put(player.getUUID(), now + RAGE_TICKS + RAGE_COOLDOWN);

        // Strength, speed and resistance for the whole rage.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, RAGE_TICKS, 1, false, false));
        // All three effects are hidden (no ambient, no particles) and last exactly the rage
        // window: Strength II, Speed I, Resistance I.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, RAGE_TICKS, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, RAGE_TICKS, 0, false, false));

        level.sendParticles(ModParticles.GOO.get(), player.getX(), player.getY() + 1, player.getZ(),
                70, 0.6, 1.0, 0.6, 0.1);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 1f, 1.1f);
        // The action-bar message goes only to the raging player.
        player.displayClientMessage(Component.translatable("message.lorrira.venom.rage"), true);
        // Tell clients the rage started; x carries its duration in ticks.
        fx(player, 5, -1, new Vec3(RAGE_TICKS, 0, 0));
    }

    /**
     * Rage expires by comparing the game time against the stored tick; the entry itself is only
     * removed when the suit comes off.
     */
    public static boolean rageActive(Player player) {
        Long until = RAGE_UNTIL.get(player.getUUID());
        return until != null && player.level().getGameTime() < until;
    }

    /** Pouncing players take no fall damage. */
    @SubscribeEvent
    public static void onFall(net.neoforged.neoforge.event.entity.living.LivingFallEvent event) {
        // Fall damage is zeroed only while a pounce entry exists; it is removed at landing or
        // timeout, so later falls count normally.
        if (event.getEntity() instanceof ServerPlayer player && POUNCING.containsKey(player.getUUID())) {
            event.setDamageMultiplier(0f);
        }
    }

    // ─── PER-TICK: STATS, HUNGER, TAKEOVER ────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after each player tick, on the server only.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Without the full suit, any leftover modifiers are stripped (hasMods tests the scale
        // one), and takeover, meal, pounce and rage state are dropped. Ability and quip cooldowns
        // are kept.
        if (!isVenom(player)) {
            if (hasMods(player)) strip(player);
            TAKEOVER.remove(player.getUUID());
            MEALS.remove(player.getUUID());
            POUNCING.remove(player.getUUID());
            RAGE_UNTIL.remove(player.getUUID());
            return;
        }

        // Re-adds any missing modifier each tick, since transient modifiers are lost on relog or
        // respawn.
        apply(player);

        // Hunger is read once per tick and passed on, so the drain below works from this value.
        int hunger = hunger(player);

        // Mood chatter.
        if (player.tickCount % 100 == 0) {
            // Every 100 ticks, a low-hunger line (hunger 20 or less, 1000-tick cooldown) or a
            // general line (2800-tick cooldown) is tried.
            if (hunger <= 20) quip(player, 7, 1000);
            else quip(player, 11, 2800);
        }

        // One point every 300 ticks, so a full 100 drains to 0 in 30000 ticks (25 minutes) without
        // feeding; the drain stops at 0.
        if (player.tickCount % 300 == 0 && hunger > 0) {          // ~15 s, gentle
            CompoundTag t = data(player);
            t.putInt(TAG_HUNGER, hunger - 1);
            save(player, t);
        }
        // While hunger is above 20, the host regains 1 health every 40 ticks until full.
        if (hunger > 20 && player.tickCount % 40 == 0 && player.getHealth() < player.getMaxHealth()) {
            player.heal(1f);
        }
        // Self-repair: the symbiote mends the suit's wear, one point every 2 s.
        if (player.tickCount % 40 == 0) {
            // Each damaged piece loses one point of damage per 40 ticks.
            for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
                ItemStack s = player.getItemBySlot(slot);
                if (s.isDamaged()) s.setDamageValue(s.getDamageValue() - 1);
            }
        }

        // Takeover runs before the bite and the pounce checks on the same tick.
        tickTakeover(player, hunger);

        // Advance an in-progress bite (also freezes the prey in the jaw).
        bite(player);
        // The age above 4 keeps the take-off ticks, when the player is still on the ground, from
        // counting as a landing; after 120 ticks (6 s) the pounce ends without a slam.
        Long pounced = POUNCING.get(player.getUUID());
        if (pounced != null) {
            long age = player.level().getGameTime() - pounced;
            if (age > 4 && player.onGround()) {
                POUNCING.remove(player.getUUID());
                pounceLanding(player);
            } else if (age > 120) {
                POUNCING.remove(player.getUUID());
            }
        }
        // A faint particle trail every 3 ticks while rage is active.
        if (rageActive(player) && player.tickCount % 3 == 0) {
            net.minecraft.server.level.ServerLevel lvl = (net.minecraft.server.level.ServerLevel) player.level();
            lvl.sendParticles(ModParticles.GOO.get(), player.getX(),
                    player.getY() + player.getBbHeight() * 0.5, player.getZ(),
                    2, 0.4, 0.6, 0.4, 0.02);
        }
    }

    /** At hunger 0 the symbiote may rarely take over and hunt for a while. */
    private static void tickTakeover(ServerPlayer player, int hunger) {
        // TAKEOVER holds the ticks left; no entry means the player is in control.
        Integer left = TAKEOVER.get(player.getUUID());
        if (left == null) {
            // At hunger 0 there is a 1-in-1200 chance per tick, about once a minute on average, to
            // start an 80-tick (4 s) takeover.
            if (hunger == 0 && player.getRandom().nextInt(1200) == 0) {
                TAKEOVER.put(player.getUUID(), 80);
                player.displayClientMessage(Component.translatable("message.lorrira.venom.takeover"), true);
                quip(player, 8, 0);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 0.8f, 1.3f);
            }
            return;
        }
        // Any feeding that lifts hunger above 0 ends the takeover, as does the countdown running
        // out.
        if (left <= 0 || hunger > 0) {        // fed again (or clock out): back in control
            TAKEOVER.remove(player.getUUID());
            return;
        }
        // The countdown is stored decremented, but the checks below use the value from before the
        // decrement.
        TAKEOVER.put(player.getUUID(), left - 1);

        // The suit shoves the host after the nearest living thing and strikes it.
        LivingEntity prey = player.level().getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(16), e -> e != player && e.isAlive() && !(e instanceof Player))
                .stream().min(java.util.Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        // The nearest living non-player within 16 blocks is picked, owned pets included; with
        // none, the countdown simply runs.
        if (prey == null) return;
        player.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, prey.getEyePosition());
        Vec3 to = prey.position().subtract(player.position());
        // Beyond 2.5 blocks the host is steered at 0.45 horizontally, keeping vertical motion.
        // Within range, it strikes when the tick counter is a multiple of 10, so at most once per
        // 10 ticks (80, 70, …, 10).
        if (to.length() > 2.5) {
            Vec3 v = to.normalize().scale(0.45);
            player.setDeltaMovement(v.x, player.getDeltaMovement().y, v.z);
            player.hurtMarked = true;
        } else if (left % 10 == 0) {
            player.attack(prey);
            player.swing(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        }
    }

    // ─── STAT MODIFIERS (transient: re-added when missing, never saved) ───

    /** One Venom stat modifier on the player's attribute. */
    private record Mod(Holder<Attribute> attribute, String key, double amount, AttributeModifier.Operation op) {}

    /**
     * All modifiers are transient, so they are never saved. Scale adds 30% of base and speed 15%
     * of the total; the rest add flat values.
     */
    private static final Mod[] MODS = {
            new Mod(Attributes.SCALE, "venom_scale", 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
            new Mod(Attributes.ATTACK_DAMAGE, "venom_attack", 6.0, AttributeModifier.Operation.ADD_VALUE),
            new Mod(Attributes.MAX_HEALTH, "venom_health", 12.0, AttributeModifier.Operation.ADD_VALUE),
            new Mod(Attributes.MOVEMENT_SPEED, "venom_speed", 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
            new Mod(Attributes.STEP_HEIGHT, "venom_step", 0.6, AttributeModifier.Operation.ADD_VALUE),
            new Mod(Attributes.KNOCKBACK_RESISTANCE, "venom_mass", 0.4, AttributeModifier.Operation.ADD_VALUE),
            new Mod(Attributes.JUMP_STRENGTH, "venom_jump", 0.15, AttributeModifier.Operation.ADD_VALUE),
    };

    /**
     * The same id is used to add, test and remove a modifier, so a key must not change between
     * those calls.
     */
    private static ResourceLocation id(String key) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", key);
    }

    /**
     * Keeps the same health fraction when max health changes: 20/20 becomes 32/32 after +12, and
     * 10/20 becomes 16/32, never below 1. Health is only touched on ticks where at least one
     * modifier was added.
     */
    private static void apply(Player player) {
        float share = player.getHealth() / player.getMaxHealth();
        boolean changed = false;
        for (Mod m : MODS) {
            AttributeInstance inst = player.getAttribute(m.attribute());
            if (inst == null || inst.hasModifier(id(m.key()))) continue;
            inst.addTransientModifier(new AttributeModifier(id(m.key()), m.amount(), m.op()));
            changed = true;
        }
        // Adding +health raises max health — keep the same health share as before the change.
        if (changed) player.setHealth(Math.max(1f, share * player.getMaxHealth()));
    }

    /**
     * The scale modifier alone serves as the marker that the set is applied.
     */
    private static boolean hasMods(Player player) {
        AttributeInstance scale = player.getAttribute(Attributes.SCALE);
        return scale != null && scale.hasModifier(id("venom_scale"));
    }

    /**
     * Health is clamped after removal because max health drops by 12; for example, 30 of 32
     * becomes 20 of 20.
     */
    private static void strip(Player player) {
        for (Mod m : MODS) {
            AttributeInstance inst = player.getAttribute(m.attribute());
            if (inst != null) inst.removeModifier(id(m.key()));
        }
        player.setHealth(Math.min(player.getHealth(), player.getMaxHealth()));
    }

    // ─── MEAT LEECH & KILL FEED ───────────────────────────────────────────

    /** Eating meat also restores Venom Hunger. */
    @SubscribeEvent
    public static void onEat(net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Finish event) {
        // Meat eaten on the server while wearing the full suit restores 15 suit hunger.
        if (event.getEntity() instanceof Player player && !player.level().isClientSide && isVenom(player)
                && event.getItem().is(ItemTags.MEAT)) {
            feed(player, 15);
        }
    }

    /** Kills restore a little Venom Hunger. */
    @SubscribeEvent
    public static void onKill(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        // Any death whose source entity is a suited player restores 5 hunger; the quip only goes
        // to server players, on a 280-tick cooldown.
        if (event.getSource().getEntity() instanceof Player player && !player.level().isClientSide && isVenom(player)) {
            feed(player, 5);
            if (player instanceof ServerPlayer sp) quip(sp, 10, 280);
        }
    }

    /** Fire hurts the symbiote more. */
    @SubscribeEvent
    public static void onHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Fire damage is multiplied by 1.5, so 4 becomes 6; any other incoming damage only tries a
        // quip on a 300-tick cooldown.
        if (event.getEntity() instanceof ServerPlayer sp && isVenom(sp)) {
            if (event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) {
                event.setAmount(event.getAmount() * 1.5f);
                quip(sp, 12, 200);
            } else {
                quip(sp, 9, 300);
            }
        }
    }

    /** Per-player, per-kind cooldowns so the suit doesn't babble in streams. */
    private static final java.util.Map<UUID, java.util.Map<Integer, Long>> QUIP_READY =
            new java.util.HashMap<>();

    /** Sends a short in-character line to the host (kind → VenomQuipPayload). */
    static void quip(ServerPlayer player, int kind, int cooldownTicks) {
        // Cooldowns are kept per kind; a kind never sent before defaults to ready at tick 0. The
        // payload goes only to the host, not to players tracking them.
        long now = player.serverLevel().getGameTime();
        java.util.Map<Integer, Long> ready = QUIP_READY.computeIfAbsent(player.getUUID(), u -> new java.util.HashMap<>());
        if (now < ready.getOrDefault(kind, 0L)) return;
        ready.put(kind, now + cooldownTicks);
        PacketDistributor.sendToPlayer(player, new VenomQuipPayload(kind));
    }

    /**
     * Static-only holder; it is never instantiated.
     */
    private VenomServer() {}
}
