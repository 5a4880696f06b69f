// Stand-in for Minecraft's AbstractClientPlayer (not the real game): a player as the client sees it, with its listed info and skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.clientLevel = level;
    }

    @Nullable
    protected PlayerInfo getPlayerInfo() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }

    /** The field of view multiplier (flying and sprinting widen it), after ComputeFovModifierEvent listeners. */
    public float getFieldOfViewModifier() {
        float modifier = 1.0F;
        if (getAbilities().flying) modifier *= 1.1F;
        if (isSprinting()) modifier *= 1.15F;
        return NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(this, modifier)).getNewFovModifier();
    }
}
