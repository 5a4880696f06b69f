// Stand-in for Minecraft's ServerGamePacketListenerImpl (not the real game): one player's connection on the server.
package net.minecraft.server.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    /** The player on this connection (a respawn puts a new one here). */
    public ServerPlayer player;
    /** Ticks the player has spent off the ground without being allowed to fly (the vanilla flight-kick counter). */
    private int aboveGroundTickCount;
    private final StandInClientSync clientSync;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
        this.clientSync = new StandInClientSync(player);
    }

    /** Takes the movement the player's client made since the last tick (start of a server tick). */
    public void handleClientMovement() {
        clientSync.clientToServer();
    }

    /** A block in the player's level changed; its client receives it. */
    public void blockChanged(BlockPos pos) {
        clientSync.blockChanged(pos);
    }

    /** End of a server tick: counts the airborne ticks and sends the client what changed. */
    public void tick() {
        if (player.onGround() || player.getAbilities().mayfly || player.isPassenger()) {
            aboveGroundTickCount = 0;
        } else {
            aboveGroundTickCount++;
        }
        clientSync.serverToClient();
    }

    /** The player's abilities changed on the server; its client takes them at once. */
    public void sendAbilities() {
        clientSync.sendAbilities();
    }

    /** Sends a game packet to this player's client, handled there at its next tick. */
    public void send(Packet<?> packet) {
        NetworkRegistry.sendPacketToClient(player, packet);
    }

    // ---- the client's game actions, handled at the start of a server tick (the serverbound game packets)

    /** The client selected a hotbar slot. */
    public void handleSetCarriedItem(int slot) {
        if (slot >= 0 && slot < 9) {
            if (player.getInventory().selected != slot && player.getUsedItemHand() == InteractionHand.MAIN_HAND) {
                player.stopUsingItem();
            }
            player.getInventory().selected = slot;
        }
    }

    /** The client used the held item at the air. */
    public void handleUseItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return;
        InteractionResult result = player.gameMode.useItem(player, player.serverLevel(), stack, hand);
        if (result.shouldSwing()) player.swing(hand, true);
    }

    /** The client used the held item on a block; the client then gets the block as the server has it. */
    public void handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = hit.getBlockPos();
        InteractionResult result = player.gameMode.useItemOn(player, level, player.getItemInHand(hand), hand, hit);
        if (result.shouldSwing()) player.swing(hand, true);
        clientSync.blockChanged(pos);
        clientSync.blockChanged(pos.relative(hit.getDirection()));
    }

    /** The client sent a chat line: mods may change or cancel it; else every player gets it as "<name> line". */
    public void handleChat(String message) {
        ServerChatEvent event = new ServerChatEvent(player, message,
                Component.translatable("chat.type.text", player.getDisplayName(), message));
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        for (ServerPlayer listener : player.server.getPlayerList().getPlayers()) listener.sendSystemMessage(event.getMessage());
    }

    /** The client right-clicked an entity (by id, as both sides share ids). */
    public void handleInteract(int entityId, InteractionHand hand, boolean usingSecondaryAction) {
        Entity target = player.serverLevel().getEntity(entityId);
        player.setShiftKeyDown(usingSecondaryAction);
        if (target == null) return;
        InteractionResult result = player.interactOn(target, hand);
        if (result.consumesAction() && result.shouldSwing()) player.swing(hand, true);
    }

    /** The client attacked an entity; items, orbs, arrows and the player itself cannot be attacked. */
    public void handleAttack(int entityId, boolean usingSecondaryAction) {
        Entity target = player.serverLevel().getEntity(entityId);
        player.setShiftKeyDown(usingSecondaryAction);
        if (target == null || target == player || target instanceof ItemEntity || target instanceof ExperienceOrb
                || target instanceof AbstractArrow) {
            return;
        }
        player.attack(target);
    }

    /** Block breaking, letting go of a used item and swapping the hands' items. */
    public void handlePlayerAction(ServerboundPlayerActionPacket.Action action, BlockPos pos, Direction direction) {
        switch (action) {
            case SWAP_ITEM_WITH_OFFHAND -> {
                if (player.isSpectator()) return;
                if (NeoForge.EVENT_BUS.post(new LivingSwapItemsEvent.Hands(player)).isCanceled()) return;
                ItemStack offhand = player.getItemInHand(InteractionHand.OFF_HAND);
                player.setItemInHand(InteractionHand.OFF_HAND, player.getItemInHand(InteractionHand.MAIN_HAND));
                player.setItemInHand(InteractionHand.MAIN_HAND, offhand);
                player.stopUsingItem();
            }
            case RELEASE_USE_ITEM -> player.releaseUsingItem();
            default -> {
                player.gameMode.handleBlockBreakAction(pos, action, direction);
                clientSync.blockChanged(pos);
            }
        }
    }

    /** The client clicked a slot of its open menu; the server's menu takes the same click. */
    public void handleContainerClick(int containerId, int slotId, int button, ClickType clickType) {
        AbstractContainerMenu menu = player.containerMenu;
        if (player.isSpectator() || menu == null || menu.containerId != containerId) return;
        if (!menu.stillValid(player)) return;
        menu.clicked(slotId, button, clickType, player);
        menu.broadcastChanges();
    }

    /** The client asks to respawn its dead player. */
    public void performRespawn() {
        if (player.getHealth() > 0.0F) return;
        player.server.getPlayerList().respawn(player, false);
    }

    /** A respawn put a new player on this connection; its client gets a new player too. */
    public void respawned(ServerPlayer newPlayer) {
        this.player = newPlayer;
        clientSync.respawned(newPlayer);
    }

    /** Moves the player; the client takes the new position and rotation. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
        aboveGroundTickCount = 0;
        NetworkRegistry.teleportClient(player, x, y, z, yRot, xRot);
    }
}
