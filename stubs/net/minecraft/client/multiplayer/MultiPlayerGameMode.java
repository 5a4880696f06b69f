// Stand-in for Minecraft's MultiPlayerGameMode (not the real game): the client's game actions, handed to the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.jetbrains.annotations.Nullable;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private int carriedIndex = -1;
    @Nullable
    private BlockPos destroyBlockPos;
    private float destroyProgress;
    private int destroyDelay;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // Each action is done on the client as the player predicts it, and sent to the server, which does it again
    // (with its own events) at its next tick.

    /** Tells the server the hotbar slot the client selected, when it changed. */
    private void ensureHasSentCarriedItem() {
        int selected = minecraft.player.getInventory().selected;
        if (selected != carriedIndex) {
            carriedIndex = selected;
            NetworkRegistry.sendActionToServer(player -> player.connection.handleSetCarriedItem(selected));
        }
    }

    private void sendPlayerAction(ServerboundPlayerActionPacket.Action action, BlockPos pos, Direction face) {
        NetworkRegistry.sendActionToServer(player -> player.connection.handlePlayerAction(action, pos, face));
    }

    /** Right-click with an item at the air: RightClickItem may cancel, else the item's use. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ensureHasSentCarriedItem();
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result = InteractionResult.PASS;
        if (!player.getCooldowns().isOnCooldown(stack.getItem())) {
            PlayerInteractEvent.RightClickItem event =
                    NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
            if (event.isCanceled()) {
                result = event.getCancellationResult();
            } else {
                InteractionResultHolder<ItemStack> used = stack.use(minecraft.level, player, hand);
                if (used.getObject() != stack) player.setItemInHand(hand, used.getObject());
                result = used.getResult();
            }
        }
        NetworkRegistry.sendActionToServer(server -> server.connection.handleUseItem(hand));
        return result;
    }

    /** Right-click on a block: RightClickBlock may cancel, else the block's use, then the item's useOn. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ensureHasSentCarriedItem();
        InteractionResult result = performUseItemOn(player, hand, hit);
        NetworkRegistry.sendActionToServer(server -> server.connection.handleUseItemOn(hand, hit));
        return result;
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        Level level = minecraft.level;
        BlockPos pos = hit.getBlockPos();
        ItemStack stack = player.getItemInHand(hand);
        PlayerInteractEvent.RightClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        BlockState state = level.getBlockState(pos);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult used = state.useItemOn(stack.copy(), level, player, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (player.hasInfiniteMaterials()) stack.setCount(count);
        return result;
    }

    /** Right-click on an entity (EntityInteract on both sides). */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        ensureHasSentCarriedItem();
        boolean sneaking = player.isShiftKeyDown();
        int id = target.getId();
        NetworkRegistry.sendActionToServer(server -> server.connection.handleInteract(id, hand, sneaking));
        return player.interactOn(target, hand);
    }

    /** Left-click on an entity (AttackEntityEvent on both sides; only the server's hit does damage). */
    public void attack(Player player, Entity target) {
        ensureHasSentCarriedItem();
        boolean sneaking = player.isShiftKeyDown();
        int id = target.getId();
        NetworkRegistry.sendActionToServer(server -> server.connection.handleAttack(id, sneaking));
        player.attack(target);
    }

    /** Lets go of the item in use (a drawn bow fires). */
    public void releaseUsingItem(Player player) {
        ensureHasSentCarriedItem();
        sendPlayerAction(ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM, BlockPos.ZERO, Direction.DOWN);
        player.releaseUsingItem();
    }

    /** Whether a miss with the attack key waits before the next (not in creative). */
    public boolean hasMissTime() {
        return !minecraft.player.isCreative();
    }

    public boolean isDestroying() {
        return isDestroying;
    }

    /** Starts breaking a block: creative and instantly broken blocks break at once, else progress starts. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        LocalPlayer player = minecraft.player;
        if (player.isCreative()) {
            destroyBlock(pos);
            sendPlayerAction(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face);
            destroyDelay = 5;
        } else if (!isDestroying || !pos.equals(destroyBlockPos)) {
            if (isDestroying) sendPlayerAction(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, face);
            BlockState state = minecraft.level.getBlockState(pos);
            if (!state.isAir() && state.getDestroyProgress(player, minecraft.level, pos) >= 1.0F) {
                destroyBlock(pos);
            } else {
                isDestroying = true;
                destroyBlockPos = pos.immutable();
                destroyProgress = 0.0F;
            }
            sendPlayerAction(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face);
        }
        return true;
    }

    /** One tick of holding attack on a block: the progress grows by the block's destroy progress until it breaks. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        ensureHasSentCarriedItem();
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        if (minecraft.player.isCreative()) {
            destroyDelay = 5;
            destroyBlock(pos);
            sendPlayerAction(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face);
            return true;
        }
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            isDestroying = false;
            return false;
        }
        destroyProgress += state.getDestroyProgress(minecraft.player, minecraft.level, pos);
        if (destroyProgress >= 1.0F) {
            isDestroying = false;
            destroyBlock(pos);
            sendPlayerAction(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, face);
            destroyProgress = 0.0F;
            destroyDelay = 5;
        }
        return true;
    }

    public void stopDestroyBlock() {
        if (isDestroying) sendPlayerAction(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, Direction.DOWN);
        isDestroying = false;
        destroyProgress = 0.0F;
    }

    /** The client's own breaking of a block; the server's block state follows at its next sync. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = minecraft.level;
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockState removed = state.getBlock().playerWillDestroy(level, pos, state, minecraft.player);
        boolean changed = level.removeBlock(pos, false);
        if (changed) removed.getBlock().destroy(level, pos, removed);
        return changed;
    }

    /** A click on a slot of the open menu's screen: the client's menu takes it, then the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        if (player.containerMenu == null || player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotId, button, clickType, player);
        NetworkRegistry.sendActionToServer(server ->
                server.connection.handleContainerClick(containerId, slotId, button, clickType));
    }

    /** A click on a menu button: the server player's open menu with that id handles it. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        MinecraftServer server = NetworkRegistry.server();
        if (server == null || minecraft.player == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (player == null) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
