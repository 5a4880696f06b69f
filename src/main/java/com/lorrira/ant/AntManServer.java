package com.lorrira.ant;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Server side of the Ant-Man suit. While all four pieces are worn the player moves along a
 * seven-stage size ladder (micro, ant, small, normal, big, giant, colossal). Each stage applies
 * transient attribute modifiers (scale, damage, speed, health, reach and so on); taking any piece
 * off strips them again.
 */
@EventBusSubscriber(modid = "lorrira")
public final class AntManServer {

    /**
     * Stage indices run 0 to 6 along the ladder. NORMAL is 3, the stage with no modifiers and the
     * default for players with no stored stage.
     */
    public static final int MICRO = 0;
    public static final int ANT = 1;
    public static final int NORMAL = 3;
    public static final int GIANT = 5;
    public static final int COLOSSAL = 6;
    public static final int COOLDOWN = 20 * 3; // ticks between steps

    private static final double[] SCALE = {0.0625, 0.125, 0.5, 1.0, 3.0, 6.0, 12.0};
    /**
     * Indexed by stage. The name completes the translation key
     * "message.lorrira.ant.stage.<name>" shown after each step.
     */
    private static final String[] NAMES = {"micro", "ant", "small", "normal", "big", "giant", "colossal"};

    /** One attribute's modifier value for each stage of the ladder. */
    private record Mod(Holder<Attribute> attribute, String key, double[] perStage,
            AttributeModifier.Operation op) { }

    /** Columns follow the stages, MICRO through COLOSSAL; a zero means no modifier. */
    private static final Mod[] MODS = {
            mod(Attributes.SCALE, "scale",
                    new double[]{-0.9375, -0.875, -0.5, 0.0, 2.0, 5.0, 11.0},
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
            mod(Attributes.ATTACK_DAMAGE, "attack",
                    new double[]{9, 7, 3, 0, 8, 16, 30}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.ATTACK_KNOCKBACK, "knock",
                    new double[]{0, 0, 0, 0, 1, 2.5, 4.5}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.MOVEMENT_SPEED, "speed",
                    new double[]{0.5, 0.35, 0.15, 0, 0.35, 0.7, 1.2},
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
            mod(Attributes.MAX_HEALTH, "health",
                    new double[]{0, 0, 0, 0, 10, 24, 50}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.ARMOR, "armor",
                    new double[]{0, 0, 0, 0, 4, 8, 14}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.KNOCKBACK_RESISTANCE, "mass",
                    new double[]{0, 0, 0, 0, 0.4, 0.9, 1.0}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.STEP_HEIGHT, "step",
                    new double[]{0, 0, 0, 0, 1, 2.5, 6.0}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.SAFE_FALL_DISTANCE, "fall",
                    new double[]{400, 200, 30, 0, 12, 40, 90}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.ENTITY_INTERACTION_RANGE, "reach",
                    new double[]{0, 0, 0, 0, 4, 11, 24}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.BLOCK_INTERACTION_RANGE, "blockreach",
                    new double[]{0, 0, 0, 0, 3, 9, 20}, AttributeModifier.Operation.ADD_VALUE),
            mod(Attributes.JUMP_STRENGTH, "jump",
                    new double[]{0.1, 0.1, 0, 0, 0.15, 0.3, 0.6}, AttributeModifier.Operation.ADD_VALUE)};

    private static Mod mod(Holder<Attribute> attribute, String key, double[] perStage,
            AttributeModifier.Operation op) {
        return new Mod(attribute, key, perStage, op);
    }

    /**
     * The same id is used to add and to remove each modifier. A stage change therefore replaces
     * the old value instead of stacking a second one, and isResized can find the scale modifier by
     * id.
     */
    private static ResourceLocation id(String key) {
        return ResourceLocation.fromNamespaceAndPath("lorrira", "ant_" + key);
    }

    /** Memory only; cleared on logout. The modifiers themselves are transient. */
    private static final Map<UUID, Integer> STAGE = new HashMap<>();
    /**
     * Game time at which the next step is allowed. A missing entry reads as 0, so a first step is
     * never blocked. Clone leaves this entry in place, so a running cooldown survives respawn.
     */
    private static final Map<UUID, Long> READY = new HashMap<>();

    /** Blue dust burst shown on every size change. */
    private static final DustParticleOptions PYM = new DustParticleOptions(
            new Vector3f(0.35F, 0.7F, 1.0F), 1.2F);

    private AntManServer() { }

    public static int stage(ServerPlayer player) {
        return STAGE.getOrDefault(player.getUUID(), NORMAL);
    }

    /**
     * Only the scale modifier is checked. Its value is non-zero at every stage except NORMAL, so
     * its presence marks a resized entity. An entity without the SCALE attribute counts as not
     * resized.
     */
    public static boolean isResized(LivingEntity entity) {
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        return scale != null && scale.hasModifier(id("scale"));
    }

    /** Moves a suited player by {@code delta} stages, clamped to the ladder and rate-limited by the cooldown. */
    public static void step(ServerPlayer player, int delta) {
        // Without the full suit, a step does nothing. It shows no message and does not touch the
        // cooldown.
        if (!AntSuit.isWearing(player)) return;
        long now = player.level().getGameTime();
        long ready = READY.getOrDefault(player.getUUID(), 0L);
        // Remaining time is rounded up to whole seconds. For example, 21 ticks left gives (21 +
        // 19) / 20 = 2, and 20 ticks gives 1.
        if (now < ready) {
            player.displayClientMessage(Component.translatable(
                    "message.lorrira.ant.cooldown", (ready - now + 19) / 20), true);
            return;
        }

        int from = stage(player);
        // Clamped to the ladder. For example, from GIANT (5) with delta +3 the result is COLOSSAL
        // (6).
        int to = Math.max(MICRO, Math.min(COLOSSAL, from + delta));
        // At either end of the ladder no cooldown starts. The message depends on the direction
        // that was asked for.
        if (to == from) {
            player.displayClientMessage(Component.translatable(delta < 0
                    ? "message.lorrira.ant.smallest" : "message.lorrira.ant.biggest"), true);
            return;
        }

        // The stage is stored before apply, so the tick handler sees the new stage and does not
        // reapply the old one.
        STAGE.put(player.getUUID(), to);
        READY.put(player.getUUID(), now + COOLDOWN);
        apply(player, to);

        if (player.level() instanceof ServerLevel level) {
            // Pitch is higher when shrinking and lower when growing.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F,
                    delta < 0 ? 1.7F : 0.6F);
            level.sendParticles(PYM, player.getX(), player.getY() + player.getBbHeight() * 0.5,
                    player.getZ(), 40, player.getBbWidth() * 0.6, player.getBbHeight() * 0.4,
                    player.getBbWidth() * 0.6, 0.02);
        }
        player.displayClientMessage(Component.translatable(
                "message.lorrira.ant.stage." + NAMES[to]), true);
    }

    /**
     * A zero column leaves the attribute with no modifier from the suit.
     */
    private static void apply(ServerPlayer player, int stage) {
        // Keep the same fraction of health across the max-health change, never below one point.
        float healthShare = player.getHealth() / player.getMaxHealth();
        for (Mod m : MODS) {
            AttributeInstance inst = player.getAttribute(m.attribute());
            if (inst == null) continue;
            // Removing first lets the same id carry the new stage's value.
            inst.removeModifier(id(m.key));
            double value = m.perStage[stage];
            if (value != 0.0) {
                inst.addTransientModifier(new AttributeModifier(id(m.key), value, m.op));
            }
        }
        // Worked example with a 20-point base maximum: 10 of 20 health is a share of 0.5. At GIANT
        // the maximum becomes 44, so health is set to 22. The floor of one point means shrinking
        // never kills the player.
        float refill = Math.min(player.getMaxHealth(),
                Math.max(1.0F, healthShare * player.getMaxHealth()));
        player.setHealth(refill);
    }

    /**
     * Removes every suit modifier by id. The stage entry is cleared by the caller.
     */
    private static void strip(ServerPlayer player) {
        for (Mod m : MODS) {
            AttributeInstance inst = player.getAttribute(m.attribute());
            if (inst != null) inst.removeModifier(id(m.key));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs on the server only.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean suited = AntSuit.isWearing(player);
        if (!suited) {
            // Only strip when there is a stage or a modifier left over.
            if (STAGE.remove(player.getUUID()) != null || isResized(player)) {
                strip(player);
                player.displayClientMessage(Component.translatable("message.lorrira.ant.suit_off"), true);
            }
            return;
        }
        int stage = stage(player);
        // NORMAL has no modifiers; otherwise reapply only when they went missing.
        if (stage == NORMAL || isResized(player)) return;
        apply(player, stage);
    }

    /** Keeps a resized player's box at least 0.12 wide and a little taller than the eyes. */
    @SubscribeEvent
    public static void onSize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Applies only to resized players that have already ticked. Everyone else keeps the
        // vanilla size.
        if (player.tickCount <= 0 || !isResized(player)) return;
        EntityDimensions d = event.getNewSize();
        // For example, at MICRO a 0.6 by 1.8 player scales to about 0.0375 by 0.1125, with eyes at
        // about 0.101. The box is widened to 0.12 and raised to about 0.171. The eye height stays
        // as scaled.
        if (d.width() >= 0.12F && d.height() >= d.eyeHeight() + 0.07F) return;
        float eye = d.eyeHeight();
        event.setNewSize(EntityDimensions.scalable(
                Math.max(0.12F, d.width()), Math.max(d.height(), eye + 0.07F))
                .withEyeHeight(eye));
    }

    /** The new body starts without modifiers, so the stage is forgotten too. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The cooldown entry is left alone here.
        STAGE.remove(event.getEntity().getUUID());
    }

    /** Forgets the stage and the cooldown when the player leaves. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STAGE.remove(event.getEntity().getUUID());
        READY.remove(event.getEntity().getUUID());
    }

}
