/*
 * Turns a player into a Hulkbuster pilot by adding a set of named attribute modifiers, then reads
 * the worn kind back from whichever scale modifier is present, so the player's attributes are the
 * only record of the form. enter takes the place of a Hulkbuster entity: it discards the entity
 * and carries the entity's health fraction over to the player. exit reverses that, spawning a
 * fresh entity with the pilot's fraction and restoring the pilot's health from persistent data.
 * Event handlers keep suit pieces bolted while piloting, turn falls into area slams, play leap
 * effects and clear the form on death or clone. Registration flags and a per-player leap timestamp
 * map are the other shared state.
 */
package com.lorrira.legion;

import com.lorrira.combat.Destruction;
import com.lorrira.groot.Groot;
import com.lorrira.hulk.Hulk;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitAbilities;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;
import com.lorrira.venom.VenomServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Piloting a Hulkbuster from the inside. The form is a set of attribute modifiers on
 * the player; which kind is worn is read off the SCALE modifier.
 */
@EventBusSubscriber(modid = "lorrira")
public final class HulkbusterForm {

    /**
     * Form kinds as returned by kind(); NONE means neither kind's scale modifier is present. enter
     * pairs MK48 with a standalone entity and MK44 with any other.
     */
    public static final int NONE = 0, MK44 = 1, MK48 = 2;

    /**
     * Persistent-data keys: the pilot's own health, which enter stores and exit consumes, and one
     * registration flag per kind.
     */
    private static final String HEALTH_KEY = "lorrira_hb_health";
    private static final String REG44_KEY = "lorrira_hb44_registered";
    private static final String REG48_KEY = "lorrira_hb48_registered";

    /**
     * Every modifier id uses the lorrira namespace with a hulkbuster_ prefix, which keeps these
     * ids apart from other modifiers on the same attributes.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "hulkbuster_" + path);
    }

    /**
     * One attribute bonus with its amount for each kind; apply adds the amount to the base value
     * as an ADD_VALUE modifier.
     */
    private record Mod(Holder<Attribute> attribute, String name, double mk44, double mk48) {}

    /**
     * The scale entry must stay, because kind() detects the form only through it. An amount of 0,
     * as jump has for MK48, means apply adds no modifier for that attribute.
     */
    private static final Mod[] MODS = {
            new Mod(Attributes.SCALE, "scale", 1.05, 0.88),
            new Mod(Attributes.MAX_HEALTH, "health", 60, 80),
            new Mod(Attributes.ARMOR, "armor", 24, 26),
            new Mod(Attributes.ARMOR_TOUGHNESS, "toughness", 12, 12),
            new Mod(Attributes.KNOCKBACK_RESISTANCE, "knockback", 1, 1),
            new Mod(Attributes.ENTITY_INTERACTION_RANGE, "reach", 3.0, 2.8),
            new Mod(Attributes.BLOCK_INTERACTION_RANGE, "block_reach", 3.5, 3.2),
            new Mod(Attributes.STEP_HEIGHT, "step", 1, 1),
            new Mod(Attributes.MOVEMENT_SPEED, "speed", 0.020, 0.024),
            new Mod(Attributes.JUMP_STRENGTH, "jump", 0.15, 0),
    };

    /**
     * Builds ids such as hulkbuster_mk48_scale; any kind other than MK48, NONE included, gets the
     * mk44 prefix.
     */
    private static ResourceLocation modId(int kind, String name) {
        return id((kind == MK48 ? "mk48_" : "mk44_") + name);
    }

    /** Damage factor used while piloting the given kind. */
    public static float damageScale(int kind) {
        // Any kind other than MK48 gets 0.16.
        return kind == MK48 ? 0.15789475f : 0.16f;
    }

    /**
     * MK44 is checked first, so it wins if both scale modifiers are present; an entity without a
     * scale attribute always reads as NONE.
     */
    public static int kind(LivingEntity entity) {
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        if (scale == null) return NONE;
        if (scale.hasModifier(modId(MK44, "scale"))) return MK44;
        if (scale.hasModifier(modId(MK48, "scale"))) return MK48;
        return NONE;
    }

    public static boolean isPiloting(Player player) {
        return kind(player) != NONE;
    }

    /** Suit abilities that are switched off inside any Hulkbuster. */
    public static boolean removesSuit(int ability) {
        return ability == 2 || ability == 4 || ability == 35 || ability == 20
                || ability == 44 || ability == 31 || ability == 47;
    }

    /** Whether the ability is blocked while piloting the given kind. */
    public static boolean blocks(int kind, int ability) {
        // Ability 45 is never blocked; otherwise MK44 blocks every ability, while MK48 blocks only
        // the ones listed in removesSuit.
        if (ability == 45) return false;
        return kind == MK44 || removesSuit(ability);
    }

    /** Bolts every worn suit piece in place while piloting. */
    private static void lockSuit(ServerPlayer player) {
        // Does nothing if the bolting enchantment can't be resolved in this level. Pieces that are
        // already bolted are skipped, so the tick handler's call every ten ticks does not enchant
        // them again.
        Holder<Enchantment> bolted = SuitAbilities.boltedOn(player.serverLevel());
        if (bolted == null) return;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (SuitHelper.isSuitPiece(stack)
                    && EnchantmentHelper.getItemEnchantmentLevel(bolted, stack) == 0) {
                stack.enchant(bolted, 1);
            }
        }
    }

    /** Unbolts non-MK1 suit pieces that are still bolted while not piloting. */
    private static void sweepLocks(ServerPlayer player) {
        // Runs every forty ticks while not piloting and removes bolts left from an earlier form;
        // MARK_1 pieces keep theirs.
        Holder<Enchantment> bolted = SuitAbilities.boltedOn(player.serverLevel());
        if (bolted == null) return;
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (SuitHelper.isSuitPiece(stack)
                    && SuitHelper.tierOf(stack) != SuitTier.MARK_1
                    && EnchantmentHelper.getItemEnchantmentLevel(bolted, stack) > 0) {
                SuitAbilities.unbolt(stack);
            }
        }
    }

    /** Stepping out of the Hulkbuster releases the worn suit pieces. */
    private static void unlockSuit(ServerPlayer player) {
        // Unlike sweepLocks, this does not check for the enchantment first; it unbolts every
        // non-MK1 suit piece directly.
        for (EquipmentSlot slot : SuitHelper.ARMOR_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (SuitHelper.isSuitPiece(stack)
                    && SuitHelper.tierOf(stack) != SuitTier.MARK_1)
                SuitAbilities.unbolt(stack);     // lets go of every tier except MK1
        }
    }

    public static boolean registered(Player player, int kind) {
        // getBoolean yields false for an absent key, so a player who was never registered reads as
        // false; any kind other than MK48 uses the MK44 flag.
        return player.getPersistentData().getBoolean(kind == MK48 ? REG48_KEY : REG44_KEY);
    }

    public static void register(Player player, int kind) {
        player.getPersistentData().putBoolean(kind == MK48 ? REG48_KEY : REG44_KEY, true);
    }

    public static void unregister(Player player, int kind) {
        player.getPersistentData().remove(kind == MK48 ? REG48_KEY : REG44_KEY);
    }

    /**
     * Removes both kinds' modifiers before adding the requested kind's, so switching kinds or
     * passing NONE leaves no stale bonus, and NONE adds nothing. The modifiers are added as
     * permanent, so they are saved with the player.
     */
    private static void apply(Player player, int kind) {
        for (Mod mod : MODS) {
            AttributeInstance instance = player.getAttribute(mod.attribute());
            if (instance == null) continue;
            instance.removeModifier(modId(MK44, mod.name()));
            instance.removeModifier(modId(MK48, mod.name()));
            double amount = kind == MK44 ? mod.mk44() : mod.mk48();
            if (kind != NONE && amount != 0) {
                instance.addPermanentModifier(new AttributeModifier(
                        modId(kind, mod.name()), amount, AttributeModifier.Operation.ADD_VALUE));
            }
        }
        // Once the health modifier is removed, current health can exceed the new max, so it is cut
        // down to that max.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    /** Step into a Hulkbuster entity. */
    public static void enter(ServerPlayer player, HulkbusterEntity hb) {
        // A player who is already piloting, or who is in one of the other forms, cannot enter.
        if (isPiloting(player)) return;
        if (Groot.isGroot(player) || Hulk.isHulk(player) || VenomServer.isVenom(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.hulkbuster.already_other"), true);
            return;
        }
        // A standalone entity becomes MK48; any other becomes MK44.
        int kind = hb.standalone() ? MK48 : MK44;
        ServerLevel level = player.serverLevel();

        // Predicts the pilot's size after apply as base scale 1 plus the kind's scale bonus. For
        // MK44 that is 2.05, giving a box 1.23 wide and 3.69 tall at the entity's feet, which must
        // be free of obstructions before the swap happens.
        double scale = 1.0 + (kind == MK44 ? 1.05 : 0.88);
        double w = 0.6 * scale, h = 1.8 * scale;
        AABB box = new AABB(
                hb.getX() - w / 2, hb.getY(), hb.getZ() - w / 2,
                hb.getX() + w / 2, hb.getY() + h, hb.getZ() + w / 2);
        if (!level.noCollision(player, box)) {
            player.displayClientMessage(Component.translatable("message.lorrira.hulkbuster.no_room"), true);
            return;
        }

        // The suit's health carries over as a fraction; the pilot's own health is stored
        // and restored on exit.
        float suitFraction = hb.getHealth() / hb.getMaxHealth();
        // Stored before apply raises max health, so that exit can restore the pilot's own value.
        player.getPersistentData().putFloat(HEALTH_KEY, player.getHealth());
        player.stopRiding();
        // Moves the pilot to the entity's position through the network connection; without a
        // connection the player stays where they are.
        if (player.connection != null)
            player.connection.teleport(hb.getX(), hb.getY(), hb.getZ(), player.getYRot(), player.getXRot());
        hb.discard();

        // apply must run before setHealth so that the fraction scales the raised max. A suit at
        // 190 of 380 gives 0.5, and with the default max of 20 plus 60 for MK44 the pilot gets 40.
        // Math.max keeps the pilot at 1 health or more.
        apply(player, kind);
        lockSuit(player);
        player.setHealth(Math.max(1, suitFraction * player.getMaxHealth()));

        level.playSound(null, player.getX(), player.getY() + 2, player.getZ(),
                ModSounds.CLANK.get(), SoundSource.PLAYERS, 1.2f, 0.6f);
        level.playSound(null, player.getX(), player.getY() + 2, player.getZ(),
                ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 1f, 0.8f);
        level.sendParticles(ModParticles.DUST.get(),
                player.getX(), player.getY() + 0.2, player.getZ(), 30, 1.5, 0.2, 1.5, 0.08);
        player.displayClientMessage(Component.translatable("message.lorrira.hulkbuster.entered"), true);
    }

    /** Leave the suit and spawn the Hulkbuster entity behind the player. */
    public static void exit(ServerPlayer player) {
        int kind = kind(player);
        if (kind == NONE) return;
        ServerLevel level = player.serverLevel();

        // Taken before apply(NONE) shrinks max health, so it reflects the damage the suit took
        // while piloted.
        float suitFraction = player.getHealth() / player.getMaxHealth();
        HulkbusterEntity hb = kind == MK48
                ? ModEntities.HULKBUSTER_MK2.get().create(level)
                : ModEntities.HULKBUSTER.get().create(level);
        // Points 2.4 blocks opposite the facing direction on the horizontal plane. If the entity
        // would collide there, it is placed on the pilot instead. If create returns null, the
        // pilot still exits and no entity is spawned.
        Vec3 back = Vec3.directionFromRotation(0, player.getYRot()).scale(-2.4);
        if (hb != null) {
            hb.moveTo(player.getX() + back.x, player.getY(), player.getZ() + back.z, player.getYRot(), 0);
            if (!level.noCollision(hb, hb.getBoundingBox()))
                hb.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0);
        }

        apply(player, NONE);
        unlockSuit(player);
        // Restore the pilot's stored health, clamped to the current max.
        float own = player.getPersistentData().contains(HEALTH_KEY)
                ? player.getPersistentData().getFloat(HEALTH_KEY) : player.getMaxHealth();
        // The stored value is removed once read; when the key was missing, the current max was
        // used instead.
        player.getPersistentData().remove(HEALTH_KEY);
        player.setHealth(Math.max(1, Math.min(own, player.getMaxHealth())));

        if (hb != null) {
            hb.setOwner(player);
            // Owner, spawn setup and persistence are all set before addFreshEntity. Health is
            // written after finalizeSpawn, so the carried fraction is the last value set.
            hb.finalizeSpawn(level, level.getCurrentDifficultyAt(hb.blockPosition()),
                    MobSpawnType.EVENT, null);
            hb.setPersistenceRequired();
            // the suit comes back exactly as broken as you left it
            hb.setHealth(Math.max(1, suitFraction * hb.getMaxHealth()));
            level.addFreshEntity(hb);
        }
        level.playSound(null, player.getX(), player.getY() + 2, player.getZ(),
                ModSounds.ASSEMBLER_SERVO.get(), SoundSource.PLAYERS, 1f, 0.7f);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled, and the kind is read fresh from the attributes on every
        // tick.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int kind = kind(player);
        if (kind == NONE) {
            // While not piloting, leftover bolts are swept every 40 ticks; while piloting, pieces
            // are re-bolted every 10 ticks.
            if (player.tickCount % 40 == 0) sweepLocks(player);
            return;
        }
        if (player.tickCount % 10 == 0) lockSuit(player);

        // Vertical movement this tick, measured from yo (last tick's Y); a positive value means
        // rising.
        double dy = player.getY() - player.yo;

        // MK2 in the air: fall distance is cleared unless dropping faster than 0.45 per tick.
        if (kind == MK48 && !player.onGround()) {
            if (dy > -0.45) player.fallDistance = 0;
            SuitAbilities.keepLegal(player);
        }

        // MK1 leap: rocket sound and dust, at most once every 20 ticks
        if (kind == MK44 && !player.onGround() && dy > 0.6) {
            Integer last = LEAP_SOUND.get(player.getUUID());
            // The timestamp is overwritten only when the effect plays. Entries are removed on
            // death, on logout and when the player entity is replaced.
            if (last == null || player.tickCount - last > 20) {
                // A leap at tick 100 plays the effect; rising again at tick 115 stays silent, and
                // tick 121 plays it again because 121 - 100 > 20.
                LEAP_SOUND.put(player.getUUID(), player.tickCount);
                ServerLevel level = player.serverLevel();
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        ModSounds.ROCKET.get(), SoundSource.PLAYERS, 1f, 0.6f);
                level.sendParticles(ModParticles.DUST.get(),
                        player.getX(), player.getY() + 0.2, player.getZ(), 20, 1.2, 0.2, 1.2, 0.1);
            }
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isPiloting(player)) return;
        float distance = event.getDistance();
        event.setDamageMultiplier(0f);       // no fall damage while piloting
        // Falls of 3 blocks or less land quietly; longer ones still slam, even though the fall
        // damage is cancelled.
        if (distance > 3.0f) slam(player, distance);
    }

    /** Landing slam: damages and knocks back nearby entities, cratering on long falls. */
    private static void slam(ServerPlayer player, float distance) {
        ServerLevel server = player.serverLevel();
        // Damage starts at 6, grows 1.5 per block and caps at 28. A 10-block fall deals 21, and
        // any fall of about 14.7 blocks or more deals 28.
        float power = Math.min(28f, 6 + distance * 1.5f);

        server.sendParticles(ModParticles.BLAST.get(),
                player.getX(), player.getY(), player.getZ(), 3, 1.5, 0.2, 1.5, 0);
        server.sendParticles(ModParticles.DUST.get(),
                player.getX(), player.getY() + 0.2, player.getZ(), 40, 3.0, 0.2, 3.0, 0.15);
        // Landing volume starts at 1.2, rises 0.06 per block and is capped at 4.
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.HULKBUSTER_LAND.get(), SoundSource.PLAYERS, Math.min(4f, 1.2f + distance * 0.06f), 1f);
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6f, 0.5f);

        // Craters appear only beyond 8 blocks, centred one block below the feet. The size argument
        // is 1.5 plus 0.08 per block, capped at 3.5, so a 10-block fall gives 2.3.
        if (distance > 8) {
            Destruction.crater(server, player.position().add(0, -1, 0),
                    Math.min(3.5, 1.5 + distance * 0.08), 2.0f, player);
        }

        // Hits every living entity except the pilot within 5 blocks horizontally and 1.5
        // vertically of the pilot's box, as a mob attack from the pilot.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(5, 1.5, 5), other -> other != player)) {
            e.hurt(server.damageSources().mobAttack(player), power);
            Vec3 away = e.position().subtract(player.position());
            // knockback pushes opposite the given direction, so the negated offset sends each
            // target away from the pilot. push adds upward lift, and hurtMarked marks the velocity
            // change to be sent to clients.
            e.knockback(2.0, -away.x, -away.z);
            e.push(0, 0.6, 0);
            e.hurtMarked = true;
        }
    }

    /** Death ends the form: registration and modifiers are cleared and the suit unbolted. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int kind = kind(player);
        if (kind != NONE) {
            // The stored pilot health is dropped rather than restored, and this kind's
            // registration is removed before the modifiers are cleared.
            player.getPersistentData().remove(HEALTH_KEY);
            unregister(player, kind);
            apply(player, NONE);
            unlockSuit(player);
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1f, 0.6f);
        }
        // Cleared on every player death, whether or not the player was piloting.
        LEAP_SOUND.remove(player.getUUID());
    }

    /**
     * The tick at which each player's leap effect last played, keyed by UUID; the server tick
     * handler reads and writes it.
     */
    private static final Map<UUID, Integer> LEAP_SOUND =
            new HashMap<>();

    /** The tick counter restarts on the next login, so the stored leap tick is dropped. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LEAP_SOUND.remove(event.getEntity().getUUID());
    }

    /** Registration flags carry over to the cloned player; after a death the form is cleared. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal(), now = event.getEntity();
        for (String key : new String[]{REG44_KEY, REG48_KEY}) {
            // Only flags that are set get copied, so a flag that onDeath removed stays absent on
            // the new player.
            if (original.getPersistentData().getBoolean(key))
                now.getPersistentData().putBoolean(key, true);
        }
        // After a death, the new player loses any form modifiers; other clones keep theirs
        // unchanged.
        if (event.isWasDeath()) apply(now, NONE);
        LEAP_SOUND.remove(now.getUUID());
    }

    private HulkbusterForm() {}
}
