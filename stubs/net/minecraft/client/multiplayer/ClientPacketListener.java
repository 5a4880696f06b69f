// Stand-in for Minecraft's ClientPacketListener (not the real game): the client's connection: listed players and game packets.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.jetbrains.annotations.Nullable;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final RegistryAccess registryAccess;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft, RegistryAccess registryAccess) {
        this.minecraft = minecraft;
        this.registryAccess = registryAccess;
    }

    /** Lists a player (the server's player list update). */
    public PlayerInfo addPlayer(GameProfile profile) {
        return playerInfoMap.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile, false));
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Sends a line typed in the chat box to the server. */
    public void sendChat(String message) {
        NetworkRegistry.sendActionToServer(player -> player.connection.handleChat(message));
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        ClientLevel level = minecraft.level;
        if (level == null) return;
        BlockEntity blockEntity = level.getBlockEntity(packet.getPos());
        if (blockEntity != null && blockEntity.getType() == packet.getType() && !packet.getTag().isEmpty()) {
            blockEntity.loadWithComponents(packet.getTag(), registryAccess);
        }
    }

    @Override
    public void handleSetCarriedItem(net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket packet) {
        int slot = packet.getSlot();
        if (minecraft.player != null && slot >= 0 && slot < 9) minecraft.player.getInventory().selected = slot;
    }

    /** The server menu's slot changed: the client's copy of that menu takes the new stack. */
    @Override
    public void handleContainerSetSlot(net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket packet) {
        net.minecraft.world.inventory.AbstractContainerMenu menu = minecraft.player == null ? null : minecraft.player.containerMenu;
        if (menu != null && menu.containerId == packet.getContainerId() && packet.getSlot() >= 0 && packet.getSlot() < menu.slots.size()) {
            menu.setItem(packet.getSlot(), packet.getStateId(), packet.getItem());
        }
    }

    /** The server menu's data value changed: the client's copy of that menu takes it (progress bars read it). */
    @Override
    public void handleContainerSetData(net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket packet) {
        net.minecraft.world.inventory.AbstractContainerMenu menu = minecraft.player == null ? null : minecraft.player.containerMenu;
        if (menu != null && menu.containerId == packet.getContainerId()) {
            menu.setData(packet.getId(), packet.getValue());
        }
    }

    /** Builds the client's copy of the menu from its type (with the server's extra data) and opens its screen. */
    @Override
    public void handleOpenScreen(net.minecraft.network.protocol.game.ClientboundOpenScreenPacket packet) {
        openScreen(packet.getType(), packet);
    }

    private <T extends net.minecraft.world.inventory.AbstractContainerMenu> void openScreen(
            net.minecraft.world.inventory.MenuType<T> type, net.minecraft.network.protocol.game.ClientboundOpenScreenPacket packet) {
        net.minecraft.client.gui.screens.MenuScreens.ScreenConstructor<T, ?> constructor =
                net.minecraft.client.gui.screens.MenuScreens.getConstructor(type);
        if (constructor == null || minecraft.player == null) return;
        net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.wrappedBuffer(packet.getExtraData()), registryAccess);
        T menu = type.create(packet.getContainerId(), minecraft.player.getInventory(), buf);
        constructor.fromPacket(packet.getTitle(), menu, minecraft);
    }
}
