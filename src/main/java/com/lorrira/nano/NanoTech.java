/*
 * Runs server-side nanotech armor behavior from NeoForge game-bus events plus one public entry
 * point, toggle. Each player tick may repair worn nano pieces. Incoming damage first meets the
 * high-priority Mark 50 phasing check, which can cancel the hit, and then the adaptation handler,
 * which halves big hits on a full nano suit under a per-player cooldown kept in ADAPT_READY.
 * toggle folds worn nano pieces into a housing item or unpacks a housing back onto the body;
 * effects supplies particles and sounds, and deploy also notifies clients with NanoDeployPayload.
 * Repair, adaptation and the toggle all decide what counts as nano armor through isNanoPiece.
 */
package com.lorrira.nano;

import com.lorrira.accessory.Accessories;
import com.lorrira.ant.AntManServer;
import com.lorrira.network.NanoDeployPayload;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Nanotech armor: worn nano pieces slowly repair themselves, a full suit
 * adapts to heavy hits, the Mark 50 ignores phasing damage, and the suit
 * can be folded into and deployed from a nano housing.
 */
@EventBusSubscriber(modid = "lorrira")
public final class NanoTech {

    private NanoTech() {
    }

    /** Ticks between one-point repairs of each damaged nano piece. */
    private static final int REPAIR_INTERVAL = 40;

    /** Incoming damage at or above which a full nano suit adapts. */
    private static final float ADAPT_THRESHOLD = 6.0f;
    /**
     * Ticks of level game time that must pass after an adaptation before the next one; 300 ticks
     * is 15 seconds at the normal 20 ticks per second.
     */
    private static final int ADAPT_COOLDOWN = 300;
    /**
     * Per player UUID, the game time from which adaptation is allowed again; a missing entry means
     * the player may adapt now. Written only in onIncomingDamage, and only when an adaptation
     * fires.
     */
    private static final Map<UUID, Long> ADAPT_READY = new HashMap<>();

    /**
     * Red dust given as RGB components between 0 and 1 with particle scale 0.8; used for the
     * adaptation burst and the even layers of the fold effect.
     */
    public static final DustParticleOptions NANITES =
            new DustParticleOptions(new Vector3f(0.55f, 0.05f, 0.08f), 0.8f);
    /**
     * Gold dust at scale 0.7, shared by adaptation, the Mark 50 phasing block and the odd layers
     * of the fold effect.
     */
    public static final DustParticleOptions NANITES_GOLD =
            new DustParticleOptions(new Vector3f(0.95f, 0.75f, 0.25f), 0.7f);

    // =========================== helpers ===========================

    public static boolean isNanoPiece(ItemStack stack) {
        // A stack counts when its suit tier reports nanotech, or, whatever its tier, when its item
        // is an IronSpiderSuitItem; a null tier simply falls through to that second test.
        SuitTier tier = SuitHelper.tierOf(stack);
        return (tier != null && tier.isNanotech())
                || stack.getItem() instanceof IronSpiderSuitItem;
    }

    public static boolean wearsFullNanoSuit(Player player) {
        // True only if every slot in SuitHelper.ARMOR_SLOTS holds a nano piece; the first slot
        // that fails returns false at once, so one ordinary or missing piece breaks the full suit.
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            if (!isNanoPiece(player.getItemBySlot(slot))) return false;
        }
        return true;
    }

    // =========================== self-repair ===========================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Post phase of the player tick and server players only, so repairs change the server's
        // stacks once per tick.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Passes only on every 40th tick of the player's own tickCount; each damaged nano piece
        // regains one durability point per pass, so a piece 10 points down is whole after 10
        // passes, or 400 ticks.
        if (player.tickCount % REPAIR_INTERVAL != 0) return;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!isNanoPiece(stack) || !stack.isDamaged()) continue;
            // The damage value counts used durability, so subtracting one repairs; the isDamaged
            // check above keeps it from going below zero.
            stack.setDamageValue(stack.getDamageValue() - 1);
        }
    }

    // =========================== adaptation ===========================

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Three cheap gates come before any cooldown work: a server player, a hit of at least 6.0
        // (5.9 is ignored and costs no cooldown), and a full nano suit.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getAmount() < ADAPT_THRESHOLD) return;
        if (!wearsFullNanoSuit(player)) return;

        // The cooldown is measured in level game time, not the player's tickCount.
        long now = player.serverLevel().getGameTime();
        Long ready = ADAPT_READY.get(player.getUUID());
        // Still cooling down, so the hit passes unchanged. Example: adapting at time 1000 stores
        // 1300, so a big hit at 1299 is not reduced and one at 1300 is.
        if (ready != null && now < ready) return;
        // The next-ready time is stored before the effects run, and only when adaptation actually
        // fires.
        ADAPT_READY.put(player.getUUID(), now + ADAPT_COOLDOWN);

        // Halves only this hit, e.g. 10 becomes 5; later hits within the next 60 ticks still meet
        // the Resistance effect added below.
        event.setAmount(event.getAmount() * 0.5f);
        // Resistance with amplifier 1, which is level II, for 60 ticks, not ambient and with its
        // particles shown.
        player.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE, 60, 1, false, true));
        ServerLevel level = player.serverLevel();
        // 40 red and 20 gold dust particles spread around the torso, one block above the feet.
        level.sendParticles(NANITES,
                player.getX(), player.getY() + 1.0, player.getZ(),
                40, 0.35, 0.6, 0.35, 0.02);
        level.sendParticles(NANITES_GOLD,
                player.getX(), player.getY() + 1.0, player.getZ(),
                20, 0.35, 0.6, 0.35, 0.02);
        // A null player argument excludes no one, so the wearer hears the sound too.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE.value(),
                SoundSource.PLAYERS, 1f, 1.6f);
        // Passing true shows the translated text on the action bar instead of in chat.
        player.displayClientMessage(
                Component.translatable("message.lorrira.nano.adapt"), true);
    }

    // =========================== anti-phase ===========================

    /** Damage types that count as phasing. */
    public static final TagKey<DamageType> PHASING =
            TagKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("lorrira", "phasing"));

    public static boolean isPhasing(DamageSource source) {
        // A damage type in the lorrira:phasing tag counts before any attacker check runs.
        if (source.is(PHASING)) {
            return true;
        }

        // attacker is the entity credited with the damage and direct is the one that actually
        // struck, such as a projectile; either may be null.
        Entity attacker = source.getEntity();
        Entity direct = source.getDirectEntity();

        // 基于缩放的检测：被蚁人缩小（缩放 < 0.9 且已调整尺寸）的攻击者
        if (attacker instanceof LivingEntity le
                && (le.getScale() < 0.9f && AntManServer.isResized(le))) {
            // Example: an attacker resized to scale 0.5 counts; one at 0.95, or one below 0.9 that
            // AntManServer does not report as resized, goes on to the magic check.
            return true;
        }

        // Magic damage counts as phasing when the direct entity is the attacker itself, or when
        // the direct entity or the attacker is a class under com.lorrira.strange. Other magic
        // does not count. With both entities null the result is false.
        if (source.is(DamageTypes.INDIRECT_MAGIC) || source.is(DamageTypes.MAGIC)) {
            if (direct != null && (direct == attacker
                    || direct.getClass().getName().startsWith("com.lorrira.strange"))) {
                return true;
            }
            return attacker != null
                    && attacker.getClass().getName().startsWith(
                            "com.lorrira.strange");
        }
        // All other damage without the tag, from an attacker that is not shrunk, is not phasing.
        return false;
    }

    /** Mark 50 战衣：完全豁免 PHASING 伤害（反相位）。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPhasing(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only a worn tier of exactly MARK_50 is immune; other nanotech tiers take phasing damage
        // normally.
        if (SuitHelper.getWornTier(player) != SuitTier.MARK_50) return;
        if (!isPhasing(event.getSource())) return;
        // Canceling drops the hit entirely. HIGH priority puts this before the default-priority
        // adaptation handler, which does not receive canceled events, so a blocked phasing hit is
        // neither halved nor allowed to start the adaptation cooldown.
        event.setCanceled(true);
        player.serverLevel().sendParticles(NANITES_GOLD,
                player.getX(), player.getY() + 1.0, player.getZ(),
                16, 0.4, 0.6, 0.4, 0.01);
        // Particles appear on every blocked hit, but the message appears only when the hit lands
        // on a tick count divisible by 20, so a rapid stream of hits cannot flood the action bar;
        // a lone hit on any other tick shows no message.
        if (player.tickCount % 20 == 0) {
            player.displayClientMessage(
                    Component.translatable("message.lorrira.nano.anti_phase"), true);
        }
    }

    // =========================== toggle ===========================

    public static void toggle(ServerPlayer player) {
        // A single nano piece in any armor slot selects folding, and deploying is tried only when
        // none is worn. Example: a nano helmet worn with iron boots folds just the helmet.
        boolean wearing = false;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            wearing |= isNanoPiece(player.getItemBySlot(slot));
        }
        if (wearing) {
            fold(player);
        } else {
            deploy(player);
        }
    }

    private static void fold(ServerPlayer player) {
        List<ItemStack> pieces = new ArrayList<>();
        // Adds one entry per ARMOR_SLOTS slot in slot order, with an empty stack for each non-nano
        // slot, so positions stay aligned for deploy; non-nano armor stays on the body.
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            ItemStack worn = player.getItemBySlot(slot);
            if (isNanoPiece(worn)) {
                // The copy is packed and the slot is then cleared, so the piece leaves the body
                // and exists only inside the housing.
                pieces.add(worn.copy());
                player.setItemSlot(slot, ItemStack.EMPTY);
            } else {
                pieces.add(ItemStack.EMPTY);
            }
        }
        // toggle calls this only when at least one nano piece is worn, so the housing receives at
        // least one real piece.
        ItemStack housing = NanoHousingItem.pack(pieces);
        // With no free inventory room the housing is dropped into the world rather than lost.
        if (!player.getInventory().add(housing)) {
            player.drop(housing, false);
        }
        effects(player, false);
        player.displayClientMessage(
                Component.translatable("message.lorrira.nano.folded"), true);
    }

    private static void deploy(ServerPlayer player) {
        // 优先查饰品栏
        ItemStack housing = Accessories.find(player, ModItems.NANO_HOUSING.get());
        // Recorded now because the housing must later be taken from the place it came from:
        // accessory removal in one case, shrinking an inventory stack in the other.
        boolean fromAccessory = !housing.isEmpty();

        // 退路：背包里的外壳
        if (housing.isEmpty()) {
            // Falls back to the first housing in the main inventory list; that stack itself is
            // used, not a copy of it.
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(ModItems.NANO_HOUSING.get())) {
                    housing = stack;
                    break;
                }
            }
        }
        // With no housing anywhere, nothing happens and no message is shown.
        if (housing.isEmpty()) return;

        // The contents are read before the housing is removed or shrunk, because a stack of one
        // becomes empty when shrunk.
        NonNullList<ItemStack> pieces = NanoHousingItem.contents(housing);
        if (fromAccessory) {
            Accessories.remove(player, housing);
        } else {
            housing.shrink(1);
        }
        // Index i pairs with ARMOR_SLOTS[i], matching the one-entry-per-slot order in which fold
        // packs; the loop reads four entries, so the contents must hold at least four.
        for (int i = 0; i < 4; i++) {
            ItemStack piece = pieces.get(i);
            if (piece.isEmpty()) continue;
            EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[i];
            // A piece goes onto a slot only if that slot is empty. Otherwise it goes to the
            // inventory, or is dropped when the inventory is full, so no worn stack is
            // overwritten.
            if (player.getItemBySlot(slot).isEmpty()) {
                player.setItemSlot(slot, piece);
            } else if (!player.getInventory().add(piece)) {
                player.drop(piece, false);
            }
        }
        effects(player, true);
        // Clients tracking this player, and the player itself, receive the entity id for the
        // deploy visuals; the server side of a deploy in effects plays sound but sends no
        // particles.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new NanoDeployPayload(player.getId()));
        player.displayClientMessage(
                Component.translatable("message.lorrira.nano.deployed"), true);
    }

    /**
     * When deploy is true, plays the deploy sound plus a quieter, higher-pitched power-up; when
     * false, draws the fold particles and plays the fold sound.
     */
    private static void effects(ServerPlayer player, boolean deploy) {
        ServerLevel level = player.serverLevel();
        if (!deploy) {
            // nano-lattice fold: red/gold dust climbs and wraps the body
            for (int i = 0; i < 6; i++) {
                // Six layers 0.2 apart, from 1.3 to 2.3 blocks above the feet, with 14 particles
                // each; even i (0, 2, 4) use red and odd i use gold.
                double y = player.getY() + 1.3 + i * 0.2;
                level.sendParticles(i % 2 == 0 ? NANITES : NANITES_GOLD,
                        player.getX(), y, player.getZ(),
                        14, 0.30, 0.10, 0.30, 0.01);
            }
        }
        level.playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                deploy ? ModSounds.NANO_DEPLOY.get() : ModSounds.NANO_FOLD.get(),
                SoundSource.PLAYERS, 1f, 1f);
        if (deploy) {
            level.playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                    ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.5f, 1.8f);
        }
    }
}
