// Stand-in for Minecraft's ClientLevel (not the real game): the client's level (isClientSide true); sounds and particles go to the client.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * A client-side level whose sky, particles and sounds take shortcuts from the game's.
 */
public class ClientLevel extends Level {
    /** The overworld's clear-day sky colour (red, green, blue in 0..1). */
    private static final Vec3 DAY_SKY = new Vec3(0x78 / 255.0, 0xA7 / 255.0, 0xFF / 255.0);

    private final Minecraft minecraft;
    private final RecipeManager recipeManager;

    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension, DimensionType dimensionType,
                       RegistryAccess registryAccess, RecipeManager recipeManager) {
        super(dimension, dimensionType, registryAccess, true);
        this.minecraft = minecraft;
        this.recipeManager = recipeManager;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof AbstractClientPlayer p) players.add(p);
        }
        return players;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    /** The sky colour: the day sky darkened towards night and by rain and thunder. */
    public Vec3 getSkyColor(Vec3 pos, float partialTick) {
        // The position is ignored, so no biome sky colour applies, and rain and thunder only
        // darken the fixed day colour where the game also fades it towards grey.
        float daylight = Mth.clamp(Mth.cos(getTimeOfDay(partialTick) * Mth.TWO_PI) * 2.0F + 0.5F, 0.0F, 1.0F);
        float rain = getRainLevel(partialTick);
        float thunder = getThunderLevel(partialTick);
        double dim = daylight * (1.0 - rain * 0.75) * (1.0 - thunder * 0.75);
        return DAY_SKY.scale(dim);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
                            double zSpeed) {
        // Goes straight to the engine, with no camera-distance or particle-setting check as the
        // game's level renderer makes.
        minecraft.particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
                          SoundSource source, float volume, float pitch) {
        if (player == minecraft.player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound,
                          SoundSource source, float volume, float pitch) {
        playSound(player, x, y, z, sound.value(), source, volume, pitch);
    }

    @Override
    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        playSound(player, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        // The distanceDelay flag is ignored: the sound always plays at once, where the game delays
        // far sounds by their distance.
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }

    @Override
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    @Override
    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playLocalSound(entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch, false);
    }
}
