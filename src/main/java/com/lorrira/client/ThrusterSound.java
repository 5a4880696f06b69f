package com.lorrira.client;

import com.lorrira.registry.ModSounds;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/** Looping thruster sound that follows the local player. It fades in while
 *  {@link ClientSuitEvents#isThrusting()} holds, fades out and stops otherwise,
 *  and is quieter while suit audio is isolated. */
public class ThrusterSound extends AbstractTickableSoundInstance {
    private static final float MAX_VOLUME = 0.55F;
    /** Volume ramp per tick up and down. */
    private static final float RAMP_IN = 0.12F;
    private static final float RAMP_OUT = 0.08F;
    private final LocalPlayer player;

    public ThrusterSound(LocalPlayer player) {
        // Played in the players sound category.
        super(ModSounds.THRUSTER_LOOP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.player = player;
        this.looping = true;
        this.delay = 0;
        // Start quiet and let the ramp bring it up.
        this.volume = 0.05F;
        // Position is set here so the first audible frame is already at the player.
        this.x = player.getX();
        this.y = player.getY();
        this.z = player.getZ();
    }

    @Override
    public void tick() {
        // Stops for good once the player entity is removed.
        if (player.isRemoved()) {
            this.stop();
            return;
        }
        this.x = player.getX();
        this.y = player.getY();
        this.z = player.getZ();
        if (ClientSuitEvents.isThrusting()) {
            // The cap drops to 0.55 × 0.3 = 0.165 while isolated. The min below pulls a louder
            // volume down to it at once.
            float max = MAX_VOLUME * (SuitAudio.isolated() ? SuitAudio.ISOLATED_VOLUME : 1f);
            // From 0.05 the ramp reaches the full 0.55 in 5 ticks. Fading out from 0.55 at 0.08
            // per tick takes 7 ticks.
            volume = Math.min(max, volume + RAMP_IN);
        } else {
            volume = volume - RAMP_OUT;
            if (volume <= 0F) {
                volume = 0F;
                this.stop();
                return;
            }
        }
        // Pitch rises with speed.
        pitch = 0.85F + (float) Math.min(0.35, player.getDeltaMovement().length() * 0.45);
    }
}
