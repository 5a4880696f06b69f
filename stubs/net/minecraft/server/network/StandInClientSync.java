// Stand-in for the game's server-to-client syncing (not the real game): mirrors what one player's client sees of the integrated server.
package net.minecraft.server.network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The client is authoritative for its own player's movement (position, rotation, sneaking, sprinting, flying), as in
 * the real game; the server for everything else: the player's inventory, effects, health and abilities, the entities
 * in view with their positions, motion, synced data and equipment, and the blocks and block entities around.
 */
public final class StandInClientSync {
    /** Chunks around the player whose blocks the client receives. */
    private static final int VIEW_DISTANCE = 10;

    private ServerPlayer player;
    /** The player respawned since the last sync; the client gets a new player (the respawn packet). */
    private boolean respawned;
    private final Map<Integer, Entity> mirrored = new HashMap<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    private ClientLevel syncedLevel;

    public StandInClientSync(ServerPlayer player) {
        this.player = player;
    }

    /** A block changed on the server; the client takes it at the next sync. */
    public void blockChanged(BlockPos pos) {
        changedBlocks.add(pos.immutable());
    }

    /** The client's own player as the client moved it (the movement packets). */
    public void clientToServer() {
        LocalPlayer client = client();
        if (client == null) {
            return;
        }
        Vec3 step = client.position().subtract(client.xo, client.yo, client.zo);
        player.setPos(client.getX(), client.getY(), client.getZ());
        // The server's step of its player follows the client's motion, unless the server just set one to send.
        if (!player.hurtMarked) player.setDeltaMovement(client.getDeltaMovement());
        player.setYRot(client.getYRot());
        player.setXRot(client.getXRot());
        player.setYHeadRot(client.getYHeadRot());
        player.setOnGround(client.onGround());
        player.doCheckFallDamage(step.x, step.y, step.z, client.onGround());
        player.setShiftKeyDown(client.isShiftKeyDown());
        player.setSprinting(client.isSprinting());
        if (client.isPassenger()) {
            // The player input packet: a rider's steering reaches the server's vehicle.
            player.xxa = client.xxa;
            player.zza = client.zza;
            player.setJumping(client.input.jumping);
        }
        if (player.getAbilities().mayfly) {
            player.getAbilities().flying = client.getAbilities().flying;
        }
        player.movedByClient();
    }

    /** The abilities packet: flying, its speed and the rest, as the server set them. */
    public void sendAbilities() {
        LocalPlayer client = client();
        if (client != null) {
            client.getAbilities().flying = player.getAbilities().flying;
            client.getAbilities().mayfly = player.getAbilities().mayfly;
            client.getAbilities().invulnerable = player.getAbilities().invulnerable;
            client.getAbilities().instabuild = player.getAbilities().instabuild;
            client.getAbilities().setFlyingSpeed(player.getAbilities().getFlyingSpeed());
        }
    }

    /** A respawn replaced the server's player: the sync follows the new one and gives the client a new player. */
    public void respawned(ServerPlayer newPlayer) {
        this.player = newPlayer;
        this.respawned = true;
    }

    /** Everything the server tells the client about its player, the entities in view and the blocks around. */
    public void serverToClient() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())
                && (respawned || minecraft.level.dimension() != player.level().dimension())) {
            respawnClient(minecraft);
        }
        respawned = false;
        LocalPlayer client = client();
        if (client == null) {
            return;
        }
        if (minecraft.level != syncedLevel) {
            mirrored.clear();
            changedBlocks.clear();
            syncedLevel = minecraft.level;
            sendChunks(minecraft.level);
        }
        syncOwnPlayer(client);
        syncEntities(minecraft.level, client);
        syncBlocks(minecraft.level);
    }

    private LocalPlayer client() {
        LocalPlayer client = Minecraft.getInstance().player;
        return client != null && client.getUUID().equals(player.getUUID())
                && Minecraft.getInstance().level != null
                && Minecraft.getInstance().level.dimension() == player.level().dimension() ? client : null;
    }

    /** The player is in another dimension now: the client gets a level of it and a new player there (the respawn packet). */
    private void respawnClient(Minecraft minecraft) {
        ClientLevel level = new ClientLevel(minecraft, player.level().dimension(), player.level().dimensionType(),
                player.level().registryAccess(), minecraft.level.getRecipeManager());
        LocalPlayer client = new LocalPlayer(minecraft, level, player.getGameProfile());
        client.setId(player.getId());
        client.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        minecraft.setLevel(level, client, minecraft.getConnection());
        client.getEntityData().assignValues(player.getEntityData().getNonDefaultValues());
    }

    private void syncOwnPlayer(LocalPlayer client) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!ItemStack.matches(stack, client.getInventory().getItem(slot))) {
                client.getInventory().setItem(slot, stack.copy());
            }
        }
        Map<Holder<MobEffect>, MobEffectInstance> effects = client.getActiveEffectsMap();
        effects.keySet().removeIf(effect -> !player.hasEffect(effect));
        for (MobEffectInstance effect : player.getActiveEffects()) {
            effects.put(effect.getEffect(), new MobEffectInstance(effect));
        }
        var dirty = player.getEntityData().packDirty();
        if (dirty != null) {
            client.getEntityData().assignValues(dirty);
        }
        syncAttributes(player, client);
        // The health packet: the client's player has the server's health (it takes no damage itself).
        if (client.getHealth() != player.getHealth()) client.setHealth(player.getHealth());
        client.getAbilities().mayfly = player.getAbilities().mayfly;
        client.getAbilities().invulnerable = player.getAbilities().invulnerable;
        client.getAbilities().instabuild = player.getAbilities().instabuild;
        if (!player.getAbilities().mayfly) {
            client.getAbilities().flying = false;
        }
        client.getFoodData().setFoodLevel(player.getFoodData().getFoodLevel());
        client.getFoodData().setSaturation(player.getFoodData().getSaturationLevel());
        if (player.hurtMarked) {
            player.hurtMarked = false;
            client.setDeltaMovement(player.getDeltaMovement());
        }
    }

    /** The attribute update packet: base values and modifiers of the server's instances. */
    private static void syncAttributes(LivingEntity from, LivingEntity to) {
        for (AttributeInstance instance : from.getAttributes().getSyncableAttributes()) {
            AttributeInstance target = to.getAttribute(instance.getAttribute());
            if (target == null || target.getBaseValue() == instance.getBaseValue()
                    && target.getModifiers().equals(instance.getModifiers())) {
                continue;
            }
            target.setBaseValue(instance.getBaseValue());
            target.getModifiers().forEach(target::removeModifier);
            instance.getModifiers().forEach(target::addTransientModifier);
        }
    }

    private boolean inView(Entity entity) {
        double range = Math.min(entity.getType().clientTrackingRange(), VIEW_DISTANCE) * 16.0;
        double dx = entity.getX() - player.getX();
        double dz = entity.getZ() - player.getZ();
        return dx * dx + dz * dz <= range * range;
    }

    private void syncEntities(ClientLevel level, LocalPlayer client) {
        Set<Integer> seen = new LinkedHashSet<>();
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity instanceof Player || !inView(entity)) {
                continue;
            }
            seen.add(entity.getId());
            Entity copy = mirrored.get(entity.getId());
            if (copy == null || copy.isRemoved()) {
                copy = entity.getType().create(level);
                if (copy == null) {
                    continue;
                }
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                copy.getEntityData().assignValues(entity.getEntityData().getNonDefaultValues());
                entity.getEntityData().packDirty();
                if (entity instanceof Projectile projectile && copy instanceof Projectile copyProjectile
                        && projectile.getOwner() != null) {
                    // A projectile's spawn packet carries its owner's id.
                    copyProjectile.setOwner(level.getEntity(projectile.getOwner().getId()));
                }
                level.addFreshEntity(copy);
                mirrored.put(entity.getId(), copy);
                entity.startSeenByPlayer(player);
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
            } else {
                copy.setOldPosAndRot();
                copy.setPos(entity.getX(), entity.getY(), entity.getZ());
                copy.setYRot(entity.getYRot());
                copy.setXRot(entity.getXRot());
                var dirty = entity.getEntityData().packDirty();
                if (dirty != null) {
                    copy.getEntityData().assignValues(dirty);
                }
            }
            copy.setYHeadRot(entity.getYHeadRot());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.setOnGround(entity.onGround());
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
                syncAttributes(living, livingCopy);
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack stack = living.getItemBySlot(slot);
                    if (!ItemStack.matches(stack, livingCopy.getItemBySlot(slot))) {
                        livingCopy.setItemSlot(slot, stack.copy());
                    }
                }
            }
        }
        for (Entity entity : player.serverLevel().getAllEntities()) {
            Entity copy = entity == player ? client : mirrored.get(entity.getId());
            Entity vehicle = entity.getVehicle();
            Entity vehicleCopy = vehicle == null ? null : vehicle == player ? client : mirrored.get(vehicle.getId());
            if (copy != null && copy.getVehicle() != vehicleCopy) {
                copy.stopRiding();
                if (vehicleCopy != null) {
                    copy.startRiding(vehicleCopy, true);
                }
            }
        }
        for (Iterator<Map.Entry<Integer, Entity>> it = mirrored.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entity> entry = it.next();
            if (!seen.contains(entry.getKey())) {
                Entity tracked = player.serverLevel().getEntity(entry.getKey());
                if (tracked != null) {
                    tracked.stopSeenByPlayer(player);
                }
                entry.getValue().discard();
                it.remove();
            }
        }
    }

    /** The chunk data of the area around the player: its biome, every block up to each column's top, and the block entities. */
    private void sendChunks(ClientLevel level) {
        ServerLevel server = player.serverLevel();
        level.setBiome(server.getBiome(player.blockPosition()));
        int radius = VIEW_DISTANCE * 16;
        int minX = player.getBlockX() - radius;
        int minZ = player.getBlockZ() - radius;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= minX + 2 * radius; x++) {
            for (int z = minZ; z <= minZ + 2 * radius; z++) {
                int top = server.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                for (int y = server.getMinBuildHeight(); y < top; y++) {
                    at.set(x, y, z);
                    BlockState state = server.getBlockState(at);
                    if (!state.isAir()) {
                        level.setBlock(at, state, Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
        }
        for (BlockEntity blockEntity : server.blockEntities()) {
            sendBlockEntity(blockEntity);
        }
    }

    private void syncBlocks(ClientLevel level) {
        ServerLevel server = player.serverLevel();
        for (BlockPos pos : changedBlocks) {
            level.setBlock(pos, server.getBlockState(pos), Block.UPDATE_KNOWN_SHAPE);
            BlockEntity blockEntity = server.getBlockEntity(pos);
            if (blockEntity != null) {
                sendBlockEntity(blockEntity);
            }
        }
        changedBlocks.clear();
    }

    private void sendBlockEntity(BlockEntity blockEntity) {
        ClientboundBlockEntityDataPacket.create(blockEntity).handle(Minecraft.getInstance().getConnection());
    }
}
