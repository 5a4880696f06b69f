// Stand-in for Minecraft's LocalPlayer (not the real game): the client's own player, moved by its keyboard input each tick.
package net.minecraft.client.player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class LocalPlayer extends AbstractClientPlayer {
    private static final Logger LOGGER = LoggerFactory.getLogger("LocalPlayer");
    protected final Minecraft minecraft;
    public Input input;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }

    /** This is the player the client itself moves. */
    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** Shows a message on this client (chat or action bar); the stand-in prints it to the log, as the server's. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        LOGGER.info("[{}{}] {}", getGameProfile().getName(), actionBar ? " action bar" : "", message.getString());
    }

    /** Asks the server to respawn this (dead) player, as the death screen's respawn button does. */
    public void respawn() {
        NetworkRegistry.sendActionToServer(player -> player.connection.performRespawn());
    }

    @Override
    public void aiStep() {
        boolean sneaking = isShiftKeyDown() || isCrouching();
        input.tick(sneaking, 0.3F);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        setJumping(input.jumping);
        setShiftKeyDown(input.shiftKeyDown);
        super.aiStep();
    }
}
