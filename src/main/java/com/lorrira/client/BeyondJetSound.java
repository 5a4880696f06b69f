/*
 * Looping sound that the sound manager ticks once per client tick. Each tick it moves to the
 * player's position, ramps volume up or down by the BatClient jet state, and sets pitch from
 * speed. It stops itself when the player is removed or the fade-out reaches zero, after which a
 * new instance must be played to hear it again.
 */
package com.lorrira.client;

import com.lorrira.client.bat.BatClient;
import com.lorrira.registry.ModSounds;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Looping thruster sound that follows the player. Fades in while {@link BatClient#isJetting()}
 * and fades out and stops otherwise; pitch rises with speed.
 */
public class BeyondJetSound extends AbstractTickableSoundInstance {
    private static final float MAX_VOLUME = 0.4f;

    private final LocalPlayer player;

    public BeyondJetSound(LocalPlayer player) {
        super(ModSounds.THRUSTER_LOOP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.player = player;
        this.looping = true;
        this.delay = 0;
        // Starting at 0.05 rather than full volume makes the first ticks a fade-in.
        this.volume = 0.05f;
        this.pitch = 1.25f;
        this.x = player.getX();
        this.y = player.getY();
        this.z = player.getZ();
    }

    @Override
    public void tick() {
        // A removed player, for example after leaving the world, ends the sound at once.
        if (player.isRemoved()) {
            stop();
            return;
        }
        this.x = player.getX();
        this.y = player.getY();
        this.z = player.getZ();
        if (BatClient.isJetting()) {
            // From 0.05 the volume goes 0.19, 0.33, then caps at 0.4 on the third tick; fading
            // from 0.4 at 0.1 per tick reaches zero and stops in about four ticks.
            volume = Math.min(MAX_VOLUME, volume + 0.14f);
        } else {
            volume -= 0.1f;
            if (volume <= 0.0f) {
                volume = 0.0f;
                stop();
                return;
            }
        }
        // Speed in blocks per tick adds 0.35 pitch per block, capped at +0.4: at 0.5 the pitch is
        // 1.325, and from about 1.14 upward it stays at 1.55.
        pitch = 1.15f + (float) Math.min(0.4, player.getDeltaMovement().length() * 0.35);
    }
}
