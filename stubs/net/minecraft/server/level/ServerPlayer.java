// Stand-in for Minecraft's ServerPlayer (not the real game): the player on the server, with its connection, game mode and menus.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerPlayer");
    /** The part of a player's persistent data that a respawned copy keeps. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** The player's connection; set by the player list when the player joins. */
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean setGameMode(GameType mode) {
        if (!gameMode.changeGameModeForPlayer(mode)) return false;
        if (mode == GameType.SPECTATOR) stopRiding();
        onUpdateAbilities();
        return true;
    }

    /**
     * A respawned copy takes over from the old player: its game mode, its inventory and experience when everything is
     * kept (or the keepInventory rule holds), the persisted part of its persistent data and the attachments marked
     * copyOnDeath (all of them when everything is kept); then PlayerEvent.Clone is posted.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        if (keepEverything || level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)
                || that.isSpectator()) {
            getInventory().load(that.getInventory().save(new net.minecraft.nbt.ListTag()));
            getInventory().selected = that.getInventory().selected;
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        if (keepEverything) setHealth(that.getHealth());
        if (that.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, that.getPersistentData().getCompound(PERSISTED_NBT_TAG).copy());
        }
        copyAttachmentsFrom(that, type -> keepEverything || type.copyOnDeath());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    /** The player's client moved it (a movement packet): the blocks it now stands in react, portals among them. */
    public void movedByClient() {
        checkInsideBlocks();
    }

    /** An impulse the server just gave its player reaches the client as it was set; the client makes that move. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        if (!hurtMarked) super.travel(input);
    }

    /** The server's own step of its player counts no fall: the client's movement does (doCheckFallDamage). */
    @Override
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state,
                                   net.minecraft.core.BlockPos pos) {
    }

    /** A movement packet's fall: the step the client made lands (or keeps falling) on the block below. */
    public void doCheckFallDamage(double dx, double dy, double dz, boolean onGround) {
        net.minecraft.core.BlockPos below = getOnPos();
        super.checkFallDamage(dy, onGround, level().getBlockState(below), below);
    }

    /** The abilities packet: the player's client takes the abilities the server set. */
    @Override
    public void onUpdateAbilities() {
        if (connection != null) connection.sendAbilities();
    }

    /** Shows a message to the player; the stand-in's client prints it to the log. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        LOGGER.info("[{}{}] {}", getGameProfile().getName(), actionBar ? " action bar" : "", message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void tick() {
        gameMode.tick();
        super.tick();
        if (containerMenu != null) {
            if (!containerMenu.stillValid(this)) closeContainer();
            else containerMenu.broadcastChanges();
        }
    }

    // ---- menus

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    /** Closing posts PlayerContainerEvent.Close before the menu is removed. */
    @Override
    public void closeContainer() {
        if (containerMenu != null) NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        super.closeContainer();
    }

    /** Builds the menu on the server and opens its screen on this player's client, with the extra data written. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        if (connection != null) {
            connection.send(new net.minecraft.network.protocol.game.ClientboundOpenScreenPacket(menu.containerId,
                    menu.getType(), provider.getDisplayName(), bytes));
        }
        menu.setSynchronizer(menuSynchronizer());
        return OptionalInt.of(containerCounter);
    }

    /** Sends the open menu's slot and data changes to this player's client. */
    private net.minecraft.world.inventory.ContainerSynchronizer menuSynchronizer() {
        return new net.minecraft.world.inventory.ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, net.minecraft.world.item.ItemStack stack) {
                if (connection != null) connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(
                        menu.containerId, menu.incrementStateId(), slot, stack));
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, net.minecraft.world.item.ItemStack stack) {
            }

            @Override
            public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
                if (connection != null) connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket(
                        menu.containerId, id, value));
            }
        };
    }

    // ---- moving between places

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                              float yRot, float xRot) {
        if (level != level()) return super.teleportTo(level, x, y, z, relative, yRot, xRot);
        double nx = relative.contains(RelativeMovement.X) ? getX() + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? getY() + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? getZ() + z : z;
        float nyRot = relative.contains(RelativeMovement.Y_ROT) ? getYRot() + yRot : yRot;
        float nxRot = relative.contains(RelativeMovement.X_ROT) ? getXRot() + xRot : xRot;
        if (connection != null) connection.teleport(nx, ny, nz, nyRot, nxRot);
        else moveTo(nx, ny, nz, nyRot, nxRot);
        return true;
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        teleportTo(serverLevel(), x, y, z, Set.of(), getYRot(), getXRot());
    }

    /** A player moves itself into the new level (it is not copied) and PlayerChangedDimensionEvent is posted. */
    @Nullable
    @Override
    public Entity changeDimension(DimensionTransition transition) {
        if (isRemoved()) return null;
        ServerLevel from = serverLevel();
        ServerLevel to = transition.newLevel();
        if (to == from) {
            teleportTo(to, transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(),
                    transition.xRot());
            setDeltaMovement(transition.speed());
            return this;
        }
        stopRiding();
        from.removeEntity(this);
        setLevel(to);
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        to.addDuringTeleport(this);
        if (connection != null) connection.teleport(getX(), getY(), getZ(), getYRot(), getXRot());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), to.dimension()));
        transition.postDimensionTransition().onTransition(this);
        return this;
    }
}
