// Stand-in for Minecraft's DamageSources (not the real game): the common damage sources of a level.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    /** The vanilla damage types, each with the vanilla tags the game's damage rules and the mod ask about. */
    private static final Map<ResourceKey<DamageType>, Holder.Reference<DamageType>> TYPES = new HashMap<>();

    static {
        define(DamageTypes.IN_FIRE, "inFire", 0.1F);
        define(DamageTypes.ON_FIRE, "onFire", 0F);
        define(DamageTypes.LAVA, "lava", 0.1F);
        define(DamageTypes.LIGHTNING_BOLT, "lightningBolt", 0.1F);
        define(DamageTypes.FALL, "fall", 0F);
        define(DamageTypes.GENERIC, "generic", 0F);
        define(DamageTypes.MAGIC, "magic", 0F);
        define(DamageTypes.INDIRECT_MAGIC, "indirectMagic", 0F);
        define(DamageTypes.MOB_ATTACK, "mob", 0.1F);
        define(DamageTypes.PLAYER_ATTACK, "player", 0.1F);
        define(DamageTypes.THROWN, "thrown", 0.1F);
        define(DamageTypes.EXPLOSION, "explosion", 0.1F);
        define(DamageTypes.PLAYER_EXPLOSION, "explosion.player", 0.1F);
        define(DamageTypes.SONIC_BOOM, "sonic_boom", 0F);
        define(DamageTypes.WITHER, "wither", 0F);
        define(DamageTypes.STARVE, "starve", 0F);
        define(DamageTypes.DROWN, "drown", 0F);
        define(DamageTypes.FREEZE, "freeze", 0F);
        define(DamageTypes.ARROW, "arrow", 0.1F);
        define(DamageTypes.MOB_PROJECTILE, "mob", 0.1F);
        define(DamageTypes.FIREBALL, "fireball", 0.1F);
        define(DamageTypes.UNATTRIBUTED_FIREBALL, "onFire", 0.1F);
        define(DamageTypes.OUT_OF_WORLD, "outOfWorld", 0F);
        define(DamageTypes.GENERIC_KILL, "genericKill", 0F);
        define(DamageTypes.CAMPFIRE, "inFire", 0.1F);
        tag(DamageTypeTags.IS_FIRE, DamageTypes.CAMPFIRE, DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA, DamageTypes.FIREBALL,
                DamageTypes.UNATTRIBUTED_FIREBALL);
        tag(DamageTypeTags.IS_EXPLOSION, DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION);
        tag(DamageTypeTags.IS_FALL, DamageTypes.FALL);
        tag(DamageTypeTags.IS_PROJECTILE, DamageTypes.ARROW, DamageTypes.MOB_PROJECTILE, DamageTypes.FIREBALL,
                DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.THROWN);
        tag(DamageTypeTags.IS_LIGHTNING, DamageTypes.LIGHTNING_BOLT);
        tag(DamageTypeTags.IS_DROWNING, DamageTypes.DROWN);
        tag(DamageTypeTags.IS_FREEZING, DamageTypes.FREEZE);
        tag(DamageTypeTags.BYPASSES_ARMOR, DamageTypes.ON_FIRE, DamageTypes.DROWN, DamageTypes.GENERIC, DamageTypes.WITHER,
                DamageTypes.STARVE, DamageTypes.FALL, DamageTypes.FREEZE, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC,
                DamageTypes.OUT_OF_WORLD, DamageTypes.GENERIC_KILL, DamageTypes.SONIC_BOOM);
        tag(DamageTypeTags.BYPASSES_SHIELD, DamageTypes.ON_FIRE, DamageTypes.DROWN, DamageTypes.GENERIC, DamageTypes.WITHER,
                DamageTypes.STARVE, DamageTypes.FALL, DamageTypes.FREEZE, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC,
                DamageTypes.OUT_OF_WORLD, DamageTypes.GENERIC_KILL, DamageTypes.SONIC_BOOM);
        tag(DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypes.OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
        tag(DamageTypeTags.BYPASSES_RESISTANCE, DamageTypes.OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
        tag(DamageTypeTags.BYPASSES_EFFECTS, DamageTypes.STARVE);
        tag(DamageTypeTags.WITCH_RESISTANT_TO, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.SONIC_BOOM);
    }

    /** The damage types are the built-in vanilla ones; the registries are taken for the real signature. */
    public DamageSources(RegistryAccess registryAccess) {
    }

    private static void define(ResourceKey<DamageType> key, String msgId, float exhaustion) {
        TYPES.put(key, new Holder.Reference<>(key, new DamageType(msgId, exhaustion)));
    }

    @SafeVarargs
    private static void tag(TagKey<DamageType> tag, ResourceKey<DamageType>... members) {
        for (ResourceKey<DamageType> key : members) {
            Holder.Reference<DamageType> holder = TYPES.get(key);
            Set<TagKey<DamageType>> tags = new java.util.HashSet<>(holder.tags().toList());
            tags.add(tag);
            holder.bindTags(tags);
        }
    }

    public static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Holder.Reference<DamageType> holder = TYPES.get(key);
        if (holder == null) throw new IllegalStateException("Missing damage type " + key.location());
        return holder;
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    /**
     * Each call to this and the other entity-less helpers builds a new DamageSource. The game's
     * DamageSources hands back one cached instance per type, so identity comparisons behave
     * differently.
     */
    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource campfire() {
        return source(DamageTypes.CAMPFIRE);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource lava() {
        return source(DamageTypes.LAVA);
    }

    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.OUT_OF_WORLD);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity thrower) {
        return source(DamageTypes.THROWN, projectile, thrower);
    }

    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    /**
     * This stub picks PLAYER_EXPLOSION only when the causing entity is a Player. The game picks it
     * whenever both the direct and the causing entity are non-null.
     */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource sonicBoom(Entity entity) {
        return source(DamageTypes.SONIC_BOOM, entity);
    }
}
