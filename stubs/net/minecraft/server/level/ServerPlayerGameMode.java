// Stand-in for Minecraft's ServerPlayerGameMode (not the real game): a server player's game mode and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks a server player's game mode and turns the client's break and use actions into block
 * removal, item use and NeoForge events, with tick() finishing a break the client ended too early.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;
    private int gameTicks;
    @Nullable
    private BlockPos destroyPos;
    private int destroyProgressStart;
    private boolean hasDelayedDestroy;
    private BlockPos delayedDestroyPos = BlockPos.ZERO;
    private int delayedTickStart;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** Switches mode and sets the abilities that go with it; false when already in that mode. */
    public boolean changeGameModeForPlayer(GameType mode) {
        // Unlike the game, this neither calls player.onUpdateAbilities nor tells other players of
        // the change, so nothing reaches the client from here.
        if (mode == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = mode;
        Abilities abilities = player.getAbilities();
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.flying = mode == GameType.SPECTATOR || mode == GameType.CREATIVE && abilities.flying;
        abilities.mayBuild = !mode.isBlockPlacingRestricted();
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    public boolean isSurvival() {
        return gameModeForPlayer.isSurvival();
    }

    /** Counts the player's ticks; a block whose breaking the client finished early breaks once enough time passed. */
    public void tick() {
        gameTicks++;
        if (!hasDelayedDestroy) return;
        BlockState state = player.level().getBlockState(delayedDestroyPos);
        if (state.isAir()) {
            hasDelayedDestroy = false;
        } else if (state.getDestroyProgress(player, player.level(), delayedDestroyPos)
                * (gameTicks - delayedTickStart + 1) >= 1.0F) {
            hasDelayedDestroy = false;
            destroyBlock(delayedDestroyPos);
        }
    }

    /**
     * The client starts, stops (finished) or aborts breaking a block. Creative players and blocks that break at
     * once break at the start; else the stop breaks the block when the ticks since the start allow it.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face) {
        Level level = player.level();
        switch (action) {
            case START_DESTROY_BLOCK -> {
                // Unlike the game, starting to break fires no PlayerInteractEvent.LeftClickBlock,
                // checks no reach and never calls the block's attack.
                if (isCreative()) {
                    destroyBlock(pos);
                    return;
                }
                if (gameModeForPlayer.isBlockPlacingRestricted()) return;
                destroyProgressStart = gameTicks;
                BlockState state = level.getBlockState(pos);
                if (!state.isAir() && state.getDestroyProgress(player, level, pos) >= 1.0F) {
                    destroyBlock(pos);
                } else {
                    destroyPos = pos.immutable();
                }
            }
            case STOP_DESTROY_BLOCK -> {
                if (!pos.equals(destroyPos)) return;
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) return;
                if (state.getDestroyProgress(player, level, pos) * (gameTicks - destroyProgressStart + 1) >= 0.7F) {
                    destroyBlock(pos);
                } else if (!hasDelayedDestroy) {
                    hasDelayedDestroy = true;
                    delayedDestroyPos = pos.immutable();
                    delayedTickStart = destroyProgressStart;
                }
            }
            case ABORT_DESTROY_BLOCK -> destroyPos = null;
            default -> {
            }
        }
    }

    /** Breaks the block as this player: BlockEvent.BreakEvent may cancel; creative players get no drops. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        // Unlike the game, there is no check for game-master blocks or the held item's
        // canAttackBlock, and no experience drops after the break.
        if (state.isAir() || gameModeForPlayer == GameType.SPECTATOR) return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState removed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean changed = level.removeBlock(pos, false);
        if (changed) removed.getBlock().destroy(level, pos, removed);
        if (isCreative()) return changed;
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        boolean correctTool = player.hasCorrectToolForDrops(removed, level, pos);
        tool.mineBlock(level, removed, pos, player);
        if (changed && correctTool) removed.getBlock().playerDestroy(level, player, pos, removed, blockEntity, used);
        return changed;
    }

    /**
     * The player right-clicks with an item in the air: RightClickItem may cancel; else the item's use, whose
     * returned stack replaces the held one.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || stack.isEmpty()) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> used = stack.use(level, player, hand);
        ItemStack result = used.getObject();
        if (result == stack && result.getCount() == count) return used.getResult();
        if (isCreative() && result == stack) result.setCount(count);
        player.setItemInHand(hand, result.isEmpty() ? ItemStack.EMPTY : result);
        return used.getResult();
    }

    /**
     * The player right-clicks a block: RightClickBlock may cancel; else the block's useItemOn, then (main hand,
     * when the block passes) its useWithoutItem, then the item's useOn. Sneaking with an item skips the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (gameModeForPlayer == GameType.SPECTATOR) {
            MenuProvider menu = state.getMenuProvider(level, pos);
            if (menu == null) return InteractionResult.PASS;
            player.openMenu(menu);
            return InteractionResult.SUCCESS;
        }
        // Unlike NeoForge, the event's useBlock and useItem results are ignored and the item's
        // onItemUseFirst is never tried.
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!isCreative()) return stack.useOn(context);
        int count = stack.getCount();
        InteractionResult result = stack.useOn(context);
        stack.setCount(count);
        return result;
    }
}
