// Stand-in for Minecraft's MobEffects (not the real game): the vanilla effects, registered under minecraft:<name>.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * The game also registers haste, instant health, instant damage, health boost, saturation, unluck,
 * bad omen and hero of the village, among others; none of them exist in this stub.
 */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    id("effect.speed"), 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0).addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    id("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue",
            new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217).addAttributeModifier(Attributes.ATTACK_SPEED,
                    id("effect.mining_fatigue"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    id("effect.strength"), 3.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> JUMP = register("jump_boost",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84).addAttributeModifier(Attributes.SAFE_FALL_DISTANCE,
                    id("effect.jump_boost"), 1.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> CONFUSION = register("nausea",
            new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> REGENERATION = register("regeneration",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB) {
                @Override
                public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                    if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
                    return true;
                }

                @Override
                public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                    int interval = 50 >> amplifier;
                    return interval <= 0 || duration % interval == 0;
                }
            });
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final Holder<MobEffect> BLINDNESS = register("blindness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> HUNGER = register("hunger",
            new MobEffect(MobEffectCategory.HARMFUL, 0x587653) {
                @Override
                public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                    if (entity instanceof Player player) player.causeFoodExhaustion(0.005F * (amplifier + 1));
                    return true;
                }

                @Override
                public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                    return true;
                }
            });
    public static final Holder<MobEffect> WEAKNESS = register("weakness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x484D48).addAttributeModifier(Attributes.ATTACK_DAMAGE,
                    id("effect.weakness"), -4.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison",
            new MobEffect(MobEffectCategory.HARMFUL, 0x87A363) {
                @Override
                public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                    if (entity.getHealth() > 1.0F) entity.hurt(entity.damageSources().magic(), 1.0F);
                    return true;
                }

                @Override
                public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                    int interval = 25 >> amplifier;
                    return interval <= 0 || duration % interval == 0;
                }
            });
    public static final Holder<MobEffect> WITHER = register("wither",
            new MobEffect(MobEffectCategory.HARMFUL, 0x736156) {
                @Override
                public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                    entity.hurt(entity.damageSources().wither(), 1.0F);
                    return true;
                }

                @Override
                public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                    int interval = 40 >> amplifier;
                    return interval <= 0 || duration % interval == 0;
                }
            });
    public static final Holder<MobEffect> ABSORPTION = register("absorption",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5) {
                @Override
                public void onEffectStarted(LivingEntity entity, int amplifier) {
                    entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4 * (1 + amplifier)));
                }
            }.addAttributeModifier(Attributes.MAX_ABSORPTION, id("effect.absorption"), 4.0,
                    AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> GLOWING = register("glowing",
            new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> LEVITATION = register("levitation",
            new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    /**
     * In the game luck adds 1.0 to the luck attribute; this stub gives it no modifier, so it
     * changes no attribute.
     */
    public static final Holder<MobEffect> LUCK = register("luck",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x59C106));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x1DC2D1));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x88A3BE));
    public static final Holder<MobEffect> DARKNESS = register("darkness",
            new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    private MobEffects() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }
}
