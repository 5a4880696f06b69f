package com.lorrira.legion;

import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Veronica beacon: calls the Hulkbuster to the player. When a Hulkbuster is already in range, the
 *  beacon SENDS IT BACK (liftoff) — same activation item, opposite intent. The stand-alone MK2 is
 *  called when the player isn't wearing the Mark 43 or is sneaking; otherwise the MK44. Calling a
 *  new unit consumes the matching frame (MK48 for MK2, MK44 otherwise) unless that form is already
 *  registered or the player is in creative. */
public class VeronicaBeaconItem extends Item {

    /** Keeps the beacon locked after a call so the player can't double-call the suit. */
    private static final int COOLDOWN = 1200;
    /**
     * Compared squared against distanceToSqr, so the recall radius is 96 blocks (96 * 96 = 9216).
     */
    private static final double RECALL_RANGE = 96;

    public VeronicaBeaconItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All logic runs on the server only; the client just reports success at the end.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            // A piloted Hulkbuster can be neither called nor sent back from the beacon.
            if (HulkbusterForm.isPiloting(sp)) {
                sp.displayClientMessage(Component.translatable("message.lorrira.hulkbuster.veronica_piloting"), true);
                return InteractionResultHolder.fail(stack);
            }

            // Wearing any tier other than MARK_43 selects the stand-alone MK2, and sneaking forces
            // it even in the Mark 43.
            boolean mk2 = SuitHelper.getWornTier(sp) != SuitTier.MARK_43 || sp.isShiftKeyDown();

            // 1) Already in range? Send it back (liftoff). Prefer the matching unit, else any owned idle one.
            Vec3 dropPoint = sp.position().add(Vec3.directionFromRotation(0, sp.getYRot()).scale(4));
            // Ground column 4 blocks ahead along the player's yaw (pitch 0, so it stays
            // horizontal), taking the top surface and ignoring leaves.
            BlockPos dropPos = server.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(dropPoint));
            // This first pass matches form, owner and empty seats only, with no range, level or
            // liftoff check.
            HulkbusterEntity owned = null;
            for (Entity e : server.getAllEntities()) {
                if (e instanceof HulkbusterEntity h && h.standalone() == mk2 && sp.getUUID().equals(h.owner()) && h.getPassengers().isEmpty()) { owned = h; break; }
            }
            // Runs only when no idle unit of the wanted form exists; any other idle, grounded unit
            // in range is then sent back.
            if (owned == null) {
                for (Entity e : server.getAllEntities()) {
                    if (e instanceof HulkbusterEntity h && sp.getUUID().equals(h.owner()) && h.getPassengers().isEmpty() && !h.liftingOff() && h.distanceToSqr(sp) < RECALL_RANGE * RECALL_RANGE) {
                        return sendBack(server, sp, h, stack);
                    }
                }
            } else if (!owned.liftingOff() && owned.level() == server && owned.distanceToSqr(sp) < RECALL_RANGE * RECALL_RANGE) {
                return sendBack(server, sp, owned, stack);
            }
            // A unit already lifting off is ignored, and a fresh one is called under the frame
            // rules.
            if (owned != null && owned.liftingOff()) owned = null; // it's flying away — call a fresh one if frames allow

            // 2) Otherwise call a new one — gated by the matching frame.
            if (owned == null) {
                int form = mk2 ? 2 : 1;
                // Creative players skip frames entirely, and a form registered once is free from
                // then on.
                if (!sp.getAbilities().instabuild && !HulkbusterForm.registered(sp, form)) {
                    if (!consumeFrame(sp, mk2)) {
                        sp.displayClientMessage(Component.translatable(
                                mk2 ? "message.lorrira.hulkbuster.veronica_no_frame_mk2" : "message.lorrira.hulkbuster.veronica_no_frame"), true);
                        return InteractionResultHolder.fail(stack);
                    }
                    HulkbusterForm.register(sp, form);
                }
                owned = mk2 ? ModEntities.HULKBUSTER_MK2.get().create(server) : ModEntities.HULKBUSTER.get().create(server);
                if (owned == null) return InteractionResultHolder.fail(stack);
                owned.setOwner(sp);
                owned.finalizeSpawn(server, server.getCurrentDifficultyAt(dropPos), MobSpawnType.EVENT, null);
                owned.setPersistenceRequired();
                // Spawned 60 blocks above the surface, facing back toward the player (yaw + 180).
                owned.moveTo(dropPos.getX() + 0.5, dropPos.getY() + 60, dropPos.getZ() + 0.5, sp.getYRot() + 180, 0);
                server.addFreshEntity(owned);
            } else {
                owned.teleportTo(dropPos.getX() + 0.5, dropPos.getY() + 60, dropPos.getZ() + 0.5);
            }
            // Falls at 2.5 blocks per tick from the start.
            owned.setDeltaMovement(0, -2.5, 0);

            server.sendParticles(ModParticles.FLASH.get(), dropPos.getX() + 0.5, dropPos.getY() + 1, dropPos.getZ() + 0.5, 1, 0, 0, 0, 0);
            server.playSound(null, sp.getX(), sp.getY(), sp.getZ(), ModSounds.JARVIS_ALERT.get(), SoundSource.PLAYERS, 1.0f, 0.8f);
            server.playSound(null, dropPos.getX() + 0.5, dropPos.getY() + 20, dropPos.getZ() + 0.5, ModSounds.VERONICA_INCOMING.get(), SoundSource.PLAYERS, 4.0f, 1.0f);
            sp.displayClientMessage(Component.translatable(mk2 ? "message.lorrira.hulkbuster.veronica_mk2" : "message.lorrira.hulkbuster.veronica"), true);
            // 1200 ticks is 60 seconds at 20 ticks per second.
            sp.getCooldowns().addCooldown(this, COOLDOWN);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.success(stack);
    }

    /** Sends the Hulkbuster back (liftoff). */
    private InteractionResultHolder<ItemStack> sendBack(ServerLevel server, ServerPlayer sp, HulkbusterEntity hb, ItemStack stack) {
        hb.liftOff();
        server.playSound(null, sp.getX(), sp.getY(), sp.getZ(), ModSounds.JARVIS_ALERT.get(), SoundSource.PLAYERS, 1.0f, 1.1f);
        sp.displayClientMessage(Component.translatable("message.lorrira.hulkbuster.veronica_return"), true);
        // Sending back uses a shorter cooldown of 40 ticks, which is 2 seconds.
        sp.getCooldowns().addCooldown(this, 40);
        return InteractionResultHolder.consume(stack);
    }

    /** Takes one suit frame (MK48 for stand-alone MK2, MK44 for Hulkbuster). True if found and consumed. */
    private static boolean consumeFrame(ServerPlayer sp, boolean mk2) {
        Item frame = ModItems.SUIT_MODULES.get(mk2 ? "hulkbuster_mk48_frame" : "hulkbuster_mk44_frame").get();
        // Scans every inventory slot and takes one item from the first matching stack.
        for (int slot = 0; slot < sp.getInventory().getContainerSize(); slot++) {
            ItemStack s = sp.getInventory().getItem(slot);
            if (s.is(frame)) { s.shrink(1); return true; }
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.lorrira.veronica").withStyle(ChatFormatting.GRAY));
    }
}
