package com.lorrira.client;

import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/**
 * Suit-internal sound isolation. While the local player wears a noise-isolating
 * tier with the HUD enabled, the mod's own suit and assembler sounds played close
 * to the player are replaced with a quieter copy. Tickable and relative sounds are
 * left alone, as are sounds farther away than {@link #OWN_SOUND_RANGE}.
 */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class SuitAudio {

    /** Volume of the isolated (HUD-on) copies. */
    public static final float ISOLATED_VOLUME = 0.3F;

    /**
     * Compared squared against the distance, so the limit is 9 square blocks.
     */
    private static final double OWN_SOUND_RANGE = 3.0;

    /** True while suit sounds are being volume-reduced for the local player. */
    public static boolean isolated() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null
            && isIsolating(SuitHelper.getWornTier(player))
            && SuitHud.isEnabled();
    }

    private static boolean isIsolating(SuitTier tier) {
        return tier != null && tier.hasNoiseIsolation();
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Tickable sounds manage their own volume, as the thruster loop does. Relative sounds have
        // no world position to measure distance against.
        if (sound == null || sound instanceof TickableSoundInstance || sound.isRelative()) return;
        ResourceLocation loc = sound.getLocation();
        String path = loc.getPath();
        // Only lorrira sounds whose path begins with "suit." or "assembler." are affected.
        if (!"lorrira".equals(loc.getNamespace())
            || !(path.startsWith("suit.") || path.startsWith("assembler."))) return;

        LocalPlayer player = Minecraft.getInstance().player;
        // Cheap filters run first; the worn-tier and HUD check runs only for matching sounds.
        if (player == null || !isolated()) return;
        if (player.distanceToSqr(sound.getX(), sound.getY(), sound.getZ())
            > OWN_SOUND_RANGE * OWN_SOUND_RANGE) return;

        // Same sound and position, played at the isolated volume.
        event.setSound(new SimpleSoundInstance(loc, sound.getSource(), ISOLATED_VOLUME, 1f,
            SoundInstance.createUnseededRandom(), false, 0, sound.getAttenuation(),
            sound.getX(), sound.getY(), sound.getZ(), false));
    }

    private SuitAudio() {}
}
