/*
 * Server-side logic for the full Panther suit, driven by event hooks plus two entry points,
 * release and toggleNecklace, that are called from elsewhere. Each player tick adds or removes
 * movement and attack modifiers, drains idle energy and syncs a rounded value to the player and
 * its trackers. Incoming damage is partly absorbed into that energy, and bare-hand hits gain a
 * claw bonus. release spends all stored energy in a radial blast, and toggleNecklace folds helmet,
 * leggings and boots into the chestplate's data component and back. Energy lives in a player
 * attachment, while per-player timing and sync state sit in static UUID maps cleared on logout.
 */
package com.lorrira.panther;

import com.lorrira.accessory.Accessories;
import com.lorrira.network.PantherPayloads;
import com.lorrira.registry.ModAttachments;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Blindage cinétique + fluidité + stockage compact de la combinaison Panther (serveur).
 * Énergie stockée en attachment et synchronisée via un payload réseau.
 */
@EventBusSubscriber(modid = "lorrira")
public final class PantherServer {

    /**
     * Upper bound of stored energy; because it is 100, the rounded energy sent to clients doubles
     * as a percentage.
     */
    public static final float MAX_ENERGY = 100f;
    /**
     * Minimum energy a release needs; below it, release only shows the empty message.
     */
    private static final float MIN_RELEASE = 8f;
    private static final float ABSORB = 0.5f;          // part des dégâts absorbée
    private static final float ABSORB_FALL = 0.8f;     // part absorbée pour les chutes
    /** Énergie gagnée par point de dégât absorbé. */
    private static final float STORE_RATIO = 3f;
    /** Dégâts bonus des griffes (attaque directe à mains nues). */
    private static final float CLAW_BONUS = 5f;
    /**
     * Shared purple dust used by the idle aura, the absorption burst and the shockwave rings.
     */
    private static final DustParticleOptions PURPLE = new DustParticleOptions(new Vector3f(0.65f, 0.25f, 1f), 1.4f);

    /**
     * Fixed ids let modifier detect and remove exactly the modifiers it added.
     */
    private static final ResourceLocation SPEED_ID = id("panther_speed");
    private static final ResourceLocation JUMP_ID = id("panther_jump");
    private static final ResourceLocation STEP_ID = id("panther_step");
    private static final ResourceLocation ATTACK_SPEED_ID = id("panther_attack_speed");

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("lorrira", path); }

    private PantherServer() {}

    /**
     * Game time of the last absorption per player; a missing entry reads as 0, so energy with no
     * recorded gain starts leaking at once.
     */
    private static final Map<UUID, Long> LAST_GAIN = new HashMap<>();
    /** Prochain tick où la libération redevient possible. */
    private static final Map<UUID, Long> RELEASE_READY = new HashMap<>();
    /**
     * Last value sent per player, used to throttle sync packets.
     */
    private static final Map<UUID, Integer> LAST_SENT = new HashMap<>();
    /** True while the release's hits land; they get no claw bonus. */
    private static boolean releasing;

    // ---------- Énergie ----------

    public static float energy(ServerPlayer player) {
        // Energy is kept in the KINETIC attachment on the player, not in the static maps.
        return player.getData(ModAttachments.KINETIC);
    }

    private static void setEnergy(ServerPlayer player, float value) {
        // Every write goes through this clamp, so stored energy stays within 0 to MAX_ENERGY and
        // overflowing gains stop at 100.
        player.setData(ModAttachments.KINETIC, Mth.clamp(value, 0f, MAX_ENERGY));
    }

    // ---------- Hooks ----------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player ticks are ignored; all state changes happen on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Modifiers are re-checked every tick, but modifier only acts on a change, so they never
        // stack and vanish as soon as any suit piece comes off.
        boolean wearing = PantherSuit.isWearing(player);
        modifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, 0.35, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, wearing);
        modifier(player, Attributes.JUMP_STRENGTH, JUMP_ID, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, wearing);
        modifier(player, Attributes.STEP_HEIGHT, STEP_ID, 0.4, AttributeModifier.Operation.ADD_VALUE, wearing);
        // Griffes : vitesse d'attaque accrue.
        modifier(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_ID, 1.0, AttributeModifier.Operation.ADD_VALUE, wearing);

        // Read before the leak below, so the aura check uses the pre-leak energy while the sync
        // re-reads the updated value.
        float energy = energy(player);
        if (!wearing) {
            // Taking off any piece wipes stored energy.
            if (energy > 0f) setEnergy(player, 0f);
        } else if (energy > 0f) {
            long last = LAST_GAIN.getOrDefault(player.getUUID(), 0L);
            // After more than 200 ticks without absorbing, energy drops by 0.03 per tick, about
            // 0.6 per second, so a full store empties in roughly 167 seconds.
            if (player.serverLevel().getGameTime() - last > 200L) { // inactif 10 s → fuite lente
                setEnergy(player, energy - 0.03f);
            }
        }
        // Above 40 energy, a single purple particle appears on every sixth tick of the player's
        // own tick counter.
        if (wearing && energy > 40f && player.tickCount % 6 == 0) {
            player.serverLevel().sendParticles(PURPLE, player.getX(), player.getY() + 1.0, player.getZ(),
                    1, 0.3, 0.6, 0.3, 0);
        }

        int percent = Math.round(energy(player));
        Integer sent = LAST_SENT.get(player.getUUID());
        // A packet goes out on the first check, when the value moves by 2 or more, or when it
        // crosses zero. For example, with 50 already sent, 51 is skipped and 52 is sent, while a
        // drop from 1 to 0 is sent so clients clear their entry.
        if (sent == null || Math.abs(sent - percent) >= 2 || (percent == 0) != (sent == 0)) {
            LAST_SENT.put(player.getUUID(), percent);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new PantherPayloads.Kinetic(player.getId(), percent));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the per-player entries so they don't pile up; after a rejoin the sync map is empty
        // and the first tick resends.
        UUID id = event.getEntity().getUUID();
        LAST_GAIN.remove(id);
        RELEASE_READY.remove(id);
        LAST_SENT.remove(id);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // A newly tracking player gets the target's current value at once instead of waiting for
        // the next change of 2 or more.
        if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer watcher) {
            PacketDistributor.sendToPlayer(watcher,
                    new PantherPayloads.Kinetic(target.getId(), Math.round(energy(target))));
        }
    }

    /**
     * LOW priority runs this after normal-priority handlers, so it works on the amount they leave.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();

        // 1) Absorption kinétique.
        if (target instanceof ServerPlayer player && PantherSuit.isWearing(player)
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Example: a 10-point hit keeps 5 and adds 15 energy, while a 10-point fall keeps 2
            // and adds 24. Damage that bypasses invulnerability is never absorbed.
            float amount = event.getAmount();
            float factor = event.getSource().is(DamageTypeTags.IS_FALL) ? ABSORB_FALL : ABSORB;
            float absorbed = amount * factor;
            // Zero-damage events skip absorption, so they neither refresh LAST_GAIN nor emit
            // particles.
            if (absorbed > 0) {
                event.setAmount(amount - absorbed);
                float before = energy(player);
                setEnergy(player, before + absorbed * STORE_RATIO);
                // Recording the game time restarts the 200-tick idle window that gates the leak.
                LAST_GAIN.put(player.getUUID(), player.serverLevel().getGameTime());
                ServerLevel level = player.serverLevel();
                level.sendParticles(PURPLE, player.getX(), player.getY() + 1.0, player.getZ(), 10, 0.4, 0.7, 0.4, 0);
                // Comparing before and after fires the message and sound only on the hit that
                // reaches the cap, not on later hits while already full.
                if (before < MAX_ENERGY && energy(player) >= MAX_ENERGY) {
                    player.displayClientMessage(Component.translatable("message.lorrira.panther.full"), true);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            ModSounds.PANTHER_RELEASE.get(), SoundSource.PLAYERS, 0.4f, 1.8f);
                }
            }
        }

        // 2) Griffes à mains nues : bonus de dégâts.
        Entity attacker = event.getSource().getEntity();
        // Needs the player as both source and direct entity, which rules out projectiles, plus an
        // empty main hand, the full suit and no release in progress. The bonus is added after step
        // 1, so when the target also wears the suit the +5 is not absorbed.
        if (attacker instanceof ServerPlayer p
                && event.getSource().getDirectEntity() == p
                && !releasing
                && p.getMainHandItem().isEmpty() && PantherSuit.isWearing(p)) {
            event.setAmount(event.getAmount() + CLAW_BONUS);
            p.serverLevel().sendParticles(ModParticles.SPARK.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 8, 0.3, 0.3, 0.3, 0.2);
        }
    }

    // ---------- Libération ----------

    public static void release(ServerPlayer player) {
        if (!PantherSuit.isWearing(player)) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // RELEASE_READY holds the first tick a new release is allowed; a missing entry means 0, so
        // a first release is never blocked.
        if (now < RELEASE_READY.getOrDefault(player.getUUID(), 0L)) return; // cadence max
        float energy = energy(player);
        if (energy < MIN_RELEASE) {
            player.displayClientMessage(Component.translatable("message.lorrira.panther.empty"), true);
            return;
        }
        // The 20-tick cooldown starts only when a release goes ahead, so refusals for low energy
        // don't trigger it.
        RELEASE_READY.put(player.getUUID(), now + 20L);
        // All energy is spent whatever the amount; the local copy drives the scaling below.
        setEnergy(player, 0f);

        // At full energy: radius 9, damage 26, push about 2.57. At the minimum of 8: radius about
        // 3.94, damage about 5.76, push about 1.03.
        double radius = 3.5 + (energy / MAX_ENERGY) * 5.5;   // 3,5 → 9 blocs
        float damage = 4f + energy * 0.22f;
        double push = 0.9 + energy / 60.0;
        // The mid-height centre only aims projectiles; entity distances are measured between foot
        // positions.
        Vec3 centre = player.position().add(0, player.getBbHeight() * 0.5, 0);

        // The inflated box is a cube, so the distance check trims it to a sphere. The player, dead
        // or spectating entities and tamed animals the player owns are left out.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius), other -> other != player && other.isAlive() && !other.isSpectator()
                && !(other instanceof TamableAnimal t && t.isOwnedBy(player)))) {
            double dist = e.position().distanceTo(player.position());
            if (dist > radius) continue;
            // Example: at half the radius, falloff is 0.75, so a full release deals 19.5 there.
            double falloff = 1.0 - 0.5 * (dist / radius); // 100 % centre → 50 % bord
            // hurt fires the incoming-damage event synchronously, and this flag keeps those hits
            // from getting the claw bonus; finally clears it even if hurt throws.
            releasing = true;
            try {
                e.hurt(player.damageSources().playerAttack(player), (float) (damage * falloff));
            } finally {
                releasing = false;
            }
            Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
            // An entity straight above or below has no horizontal offset, so it gets zero instead
            // of a normalized near-zero vector and is only lifted.
            away = away.lengthSqr() < 1.0E-4 ? Vec3.ZERO : away.normalize();
            // Horizontal speed scales with falloff, but the lift of 0.3 plus energy/220 does not.
            e.setDeltaMovement(away.x * push * falloff, 0.3 + energy / 220.0, away.z * push * falloff);
            // hurtMarked makes the server send the new velocity to clients.
            e.hurtMarked = true;
        }

        // Les projectiles des autres sont renvoyés à l'opposé du centre.
        for (Projectile p : level.getEntitiesOfClass(Projectile.class,
                player.getBoundingBox().inflate(radius), proj -> proj.getOwner() != player)) {
            // Projectiles not owned by the player are turned straight away from the centre at
            // speed 1.6, keeping none of their former velocity.
            Vec3 vel = p.position().subtract(centre).normalize().scale(1.6);
            p.setDeltaMovement(vel);
            p.hurtMarked = true;
        }

        // Onde de choc violette au sol : anneaux expansifs.
        for (int ring = 1; ring <= 4; ring++) {
            // Four rings at quarter steps of the radius with 22, 30, 38 and 46 points; the outer
            // ring adds electric sparks on every third point, 16 in all.
            double r = radius * ring / 4.0;
            int points = 14 + ring * 8;
            for (int i = 0; i < points; i++) {
                double a = (i / (double) points) * Math.PI * 2;
                level.sendParticles(PURPLE, player.getX() + Math.cos(a) * r, player.getY() + 0.15,
                        player.getZ() + Math.sin(a) * r, 1, 0, 0.05, 0, 0);
                if (ring == 4 && i % 3 == 0) {
                    level.sendParticles(ModParticles.ELECTRIC.get(), player.getX() + Math.cos(a) * r,
                            player.getY() + 0.5, player.getZ() + Math.sin(a) * r, 2, 0.1, 0.3, 0.1, 0.05);
                }
            }
        }
        level.sendParticles(ModParticles.BLAST.get(), player.getX(), player.getY() + 0.4, player.getZ(), 1, 0, 0, 0, 0);
        // Volume rises from 1 to 2 with the energy spent.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.PANTHER_RELEASE.get(), SoundSource.PLAYERS, 1.0f + energy / MAX_ENERGY, 1.0f);
        // The true flag sends the swing to the player's own client as well as to watchers.
        player.swing(net.minecraft.world.InteractionHand.MAIN_HAND, true); // frame d'attaque pour tous
    }

    private static void modifier(ServerPlayer player, net.minecraft.core.Holder<Attribute> attribute,
                                 ResourceLocation id, double amount, AttributeModifier.Operation op, boolean on) {
        // An entity without this attribute makes the call a no-op.
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        // Checking first keeps repeated calls idempotent: add only when absent, remove only when
        // present. Transient modifiers are not saved with the player.
        boolean has = instance.hasModifier(id);
        if (on && !has) {
            instance.addTransientModifier(new AttributeModifier(id, amount, op));
        } else if (!on && has) {
            instance.removeModifier(id);
        }
    }

    // ---------- Compactage en collier ----------

    public static void toggleNecklace(ServerPlayer player) {
        // Either unfolds the necklace into the suit or folds helmet, leggings and boots into the
        // chestplate, depending on the PANTHER_STORED component of the chest-slot stack.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);

        // Collier porté en accessoire → le remettre au plastron,
        // à condition que les 4 slots d'armure soient libres.
        if (!chest.is(ModItems.PANTHER_CHESTPLATE.get())) {
            // With no Panther chestplate in the chest slot, a necklace worn as an accessory is
            // looked up; without one, nothing happens.
            ItemStack worn = Accessories.findPantherNecklace(player);
            if (worn.isEmpty()) return;
            // All four armor slots must be empty before the necklace moves to the chest slot;
            // otherwise it stays where it is.
            boolean busy = !chest.isEmpty();
            for (EquipmentSlot slot : new EquipmentSlot[]{
                    EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                busy |= !player.getItemBySlot(slot).isEmpty();
            }
            if (busy) {
                player.displayClientMessage(Component.translatable("message.lorrira.panther.slots_busy"), true);
                return;
            }
            Accessories.remove(player, worn);
            player.setItemSlot(EquipmentSlot.CHEST, worn);
            // Continuing with chest set to the moved stack lets the deploy branch unfold it in the
            // same call.
            chest = worn;
            // → passe dans le mode stockage ci-dessous (dépliage immédiat)
        }

        ServerLevel level = player.serverLevel();
        EquipmentSlot[] others = {EquipmentSlot.HEAD, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Non-null means the chestplate is in necklace form.
        ItemContainerContents stored = chest.get(ModDataComponents.PANTHER_STORED.get());

        if (stored != null) {
            // Déploiement du collier.
            for (EquipmentSlot slot : others) {
                // Checked before any slot is written, so a refusal leaves everything unchanged.
                if (!player.getItemBySlot(slot).isEmpty()) {
                    player.displayClientMessage(Component.translatable("message.lorrira.panther.slots_busy"), true);
                    return;
                }
            }
            // Pieces return in stored order, HEAD, LEGS, FEET; extra entries are ignored, and
            // missing ones leave their slot empty.
            java.util.List<ItemStack> pieces = stored.stream().toList();
            for (int i = 0; i < others.length && i < pieces.size(); i++) {
                player.setItemSlot(others[i], pieces.get(i).copy());
            }
            // Removing the component turns the stack back into a plain chestplate for
            // PantherChestItem.
            chest.remove(ModDataComponents.PANTHER_STORED.get());
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.SUITCASE_UNPACK.get(), SoundSource.PLAYERS, 0.9f, 1.3f);
            level.sendParticles(ModParticles.RIFT.get(), player.getX(), player.getY() + 1.0, player.getZ(),
                    40, 0.4, 0.8, 0.4, 0.3);
            player.displayClientMessage(Component.translatable("message.lorrira.panther.deployed"), true);
        } else {
            // Repliage dans le collier.
            if (!PantherSuit.isWearing(player)) {
                player.displayClientMessage(Component.translatable("message.lorrira.panther.need_suit"), true);
                return;
            }
            // Copies are stored and slots emptied in HEAD, LEGS, FEET order, the same order the
            // deploy branch reads back.
            java.util.List<ItemStack> pieces = new java.util.ArrayList<>();
            for (EquipmentSlot slot : others) {
                pieces.add(player.getItemBySlot(slot).copy());
                player.setItemSlot(slot, ItemStack.EMPTY);
            }
            // The chestplate stays in the chest slot in necklace form; with the other slots empty,
            // the next tick sees no full suit, removes the modifiers and zeroes energy.
            chest.set(ModDataComponents.PANTHER_STORED.get(), ItemContainerContents.fromItems(pieces));
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.SUITCASE_PACK.get(), SoundSource.PLAYERS, 0.9f, 1.3f);
            level.sendParticles(ModParticles.RIFT.get(), player.getX(), player.getY() + 1.0, player.getZ(),
                    40, 0.4, 0.8, 0.4, 0.3);
            player.displayClientMessage(Component.translatable("message.lorrira.panther.packed"), true);
        }
    }
}
