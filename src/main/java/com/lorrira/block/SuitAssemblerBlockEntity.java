package com.lorrira.block;

import com.lorrira.item.ColantotteBraceletsItem;
import com.lorrira.legion.HulkbusterForm;
import com.lorrira.legion.IronLegionEntity;
import com.lorrira.legion.LegionRegistry;
import com.lorrira.registry.ModBlockEntities;
import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;
import com.lorrira.suit.SuitHelper;
import com.lorrira.suit.SuitTier;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Suit Assembler's four rack pieces plus a small state machine for the two
 * things it can animate: <b>fitting</b> the suit pieces onto a player, and
 * <b>storing</b> a worn suit back into its bays. Both run as a timed sequence off
 * {@code animStart}, and the server moves items between the racks and the player
 * as the sequence progresses.
 *
 * <p>Persisted (save + update tag) so pieces and animation state survive reloads and
 * sync to clients. Pieces can also be switched directly via {@link #hangUp} /
 * {@link #takeDown} without touching {@code mode}.
 */
public class SuitAssemblerBlockEntity extends BlockEntity {

    /**
     * These mode values are saved as the "Mode" int, so renumbering would misread saved blocks.
     */
    public static final int IDLE = 0;
    public static final int STORING = 1;
    public static final int FITTING = 2;

    /** Order in which pieces are fitted, as indices into {@link SuitHelper#ARMOR_SLOTS}. */
    public static final int[] FIT_ORDER = {3, 2, 1, 0};
    /** Order in which pieces are stored: the reverse of {@link #FIT_ORDER}. */
    public static final int[] STORE_ORDER = {0, 1, 2, 3};

    /**
     * These durations are in game ticks.
     */
    public static final int FIT_WARMUP = 16;
    public static final int FIT_STAGGER = 9;
    public static final int STORE_WARMUP = 4;
    public static final int STORE_STAGGER = 6;
    public static final int FLIGHT = 14;

    /** Horizontal reach of the redstone auto-fit search. */
    private static final double FIT_RANGE = 2.75;
    /** Squared distance beyond which the fit target aborts the fit. */
    private static final double ABORT_RANGE_SQ = 25.0;

    /** Rack pieces, indexed in {@link SuitHelper#ARMOR_SLOTS} order. */
    private final ItemStack[] pieces = new ItemStack[4];

    private int mode = IDLE;
    private long animStart;
    private int delivered;        // bitmask of pieces already equipped to the target
    private int targetId = -1;    // entity id of the fit target, -1 when none
    @Nullable private UUID targetUuid;
    private double fromX, fromY, fromZ;
    private float fromYaw;
    private boolean powered;      // redstone edge detector

    /** True while the Iron Legion is deployed. */
    private boolean legionOut;
    /** Game time until which the Legion is being rebuilt after a defeat. */
    private long repairUntil;

    public SuitAssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SUIT_ASSEMBLER.get(), pos, state);
        // Every rack starts as EMPTY, never null, and the code relies on that throughout.
        Arrays.fill(pieces, ItemStack.EMPTY);
    }

    // ------------------------------------------------------------------ Access

    public ItemStack piece(int i) {
        // i must be 0 to 3, in ARMOR_SLOTS order.
        return pieces[i];
    }

    public boolean hasSuit() {
        for (ItemStack s : pieces) {
            if (!s.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public int mode() {
        return mode;
    }

    public boolean legionOut() {
        return legionOut;
    }

    /** Game time the rebuild finishes. */
    public long repairUntil() {
        return repairUntil;
    }

    public long animStart() {
        return animStart;
    }

    public int delivered() {
        return delivered;
    }

    public int targetId() {
        return targetId;
    }

    public Vec3 from() {
        return new Vec3(fromX, fromY, fromZ);
    }

    public float fromYaw() {
        return fromYaw;
    }

    public Direction facing() {
        BlockState state = getBlockState();
        // If the state has no FACING property, NORTH is assumed.
        return state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING)
                : Direction.NORTH;
    }

    /** The assembler is idle, empty and not deployed, so a worn suit can be stored. */
    public boolean canStore() {
        return mode == IDLE && !hasSuit() && !legionOut;
    }

    /** True if the stack is a suit piece of any tier other than Mark 1. */
    public static boolean isDisplayable(ItemStack stack) {
        SuitTier tier = SuitHelper.tierOf(stack);
        return tier != null && tier != SuitTier.MARK_1;
    }

    /** The slot index a piece belongs to (in SuitHelper.ARMOR_SLOTS), or -1. */
    public static int indexOf(EquipmentSlot slot) {
        for (int i = 0; i < SuitHelper.ARMOR_SLOTS.length; i++) {
            if (SuitHelper.ARMOR_SLOTS[i] == slot) {
                return i;
            }
        }
        return -1;
    }

    /** True if {@code stack} is a suit piece that matches an empty rack. */
    public boolean accepts(ItemStack stack) {
        if (mode != IDLE || legionOut || !isDisplayable(stack)) {
            return false;
        }
        if (!(stack.getItem() instanceof ArmorItem armor)) {
            return false;
        }
        int idx = indexOf(armor.getEquipmentSlot());
        return idx >= 0 && pieces[idx].isEmpty();
    }

    // -------------------------------------------------------------------- UI

    /**
     * Store the player's worn displayable pieces into the bays and start the storing
     * animation. Fails while the player pilots the Hulkbuster. Records the from-position
     * for the client travel animation.
     *
     * @return {@code true} if any piece was stored.
     */
    public boolean storeFrom(ServerPlayer player) {
        // canStore needs all four racks empty, so storing never overwrites a rack piece.
        if (!canStore() || HulkbusterForm.isPiloting(player)) {
            return false;
        }
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[i];
            ItemStack worn = player.getItemBySlot(slot);
            if (isDisplayable(worn)) {
                // The worn stack itself moves to the rack. Worn pieces that are not displayable
                // stay on the player.
                pieces[i] = worn;
                player.setItemSlot(slot, ItemStack.EMPTY);
                any = true;
            }
        }
        if (!any) {
            return false;
        }
        BlockPos p = getBlockPos();
        // The offset is taken from the block's min corner, not its centre, and is used only for
        // the client travel animation.
        fromX = player.getX() - p.getX();
        fromY = player.getY() - p.getY();
        fromZ = player.getZ() - p.getZ();
        fromYaw = player.yBodyRot;
        start(STORING);
        play(ModSounds.ASSEMBLER_SERVO.get(), 0.9f, 1.1f);
        play(ModSounds.POWER_DOWN.get(), 0.6f, 1.0f);
        pairBraceletsIfMark7(player);
        registerWithLegion(player);
        return true;
    }

    /** Register this assembler in the player's Legion registry if any stored piece supports recall. */
    private void registerWithLegion(ServerPlayer player) {
        for (ItemStack s : pieces) {
            SuitTier tier = SuitHelper.tierOf(s);
            if (tier != null && tier.hasRecall() && level != null) {
                // The player is added once per call, on the first recall-capable piece found.
                LegionRegistry.get(player.serverLevel())
                        .add(player.getUUID(), GlobalPos.of(level.dimension(), getBlockPos()));
                return;
            }
        }
    }

    /**
     * The tier shared by all four racks, or {@code null} if this is not a deployable
     * Legion rack (empty / mixed / non-Legion tier). Deploy requires equal pieces.
     */
    @Nullable
    public SuitTier legionTier() {
        // All four racks must hold the same Legion tier. Any rack whose tier is null or not Legion
        // yields null.
        SuitTier t = null;
        for (ItemStack s : pieces) {
            SuitTier st = SuitHelper.tierOf(s);
            if (st == null || !st.isLegion()) {
                return null;
            }
            if (t != null && t != st) {
                return null;
            }
            t = st;
        }
        return t;
    }

    /**
     * Can this rack deploy the Legion? A full set of the <em>same</em> Legion tier is on
     * the racks, the bay is idle, the Legion is not already out, and the rebuild timer
     * has elapsed.
     */
    public boolean canDeployLegion(long gameTime) {
        return mode == IDLE && !legionOut && legionTier() != null && gameTime >= repairUntil;
    }

    /**
     * Launch the Legion: marks it as out and returns copies of the rack pieces to build
     * the drones from.
     *
     * @return the four pieces in {@link SuitHelper#ARMOR_SLOTS} order.
     */
    public ItemStack[] deployLegion() {
        ItemStack[] out = new ItemStack[4];
        for (int i = 0; i < 4; i++) {
            // The racks keep their pieces. legionOut blocks fitting, take-down, recall and hanging
            // until the Legion returns.
            out[i] = pieces[i].copy(); // identical set: each drone gets the same tier
        }
        legionOut = true;
        if (level instanceof ServerLevel sl) {
            sparks(sl, 12);
        }
        play(ModSounds.ASSEMBLER_SERVO.get(), 0.9f, 1.3f);
        play(ModSounds.POWER_UP.get(), 0.8f, 1.2f);
        sync();
        return out;
    }

    /**
     * The Legion is back home. If {@code beaten}, a two-minute rebuild starts before the
     * Legion can deploy again.
     */
    public void returnLegion(boolean beaten) {
        legionOut = false;
        if (beaten && level != null) {
            // 2400 ticks is 120 s at 20 ticks per second. An unbeaten return leaves repairUntil
            // unchanged.
            repairUntil = level.getGameTime() + 2400L;
        }
        play(ModSounds.CLANK.get(), 0.8f, 1.0f);
        play(ModSounds.POWER_DOWN.get(), 0.6f, 1.0f);
        sync();
    }

    /** If any stored piece supports recall, pair the player's Colantotte bracelets with this rack. */
    private void pairBraceletsIfMark7(ServerPlayer player) {
        for (ItemStack s : pieces) {
            SuitTier t = SuitHelper.tierOf(s);
            if (t != null && t.hasRecall()) {
                ColantotteBraceletsItem.pair(player, getBlockPos());
                return;
            }
        }
    }

    /**
     * Recall release: empty the racks of every piece whose tier supports recall,
     * returning those items to the caller.
     *
     * @return the four pieces in {@link SuitHelper#ARMOR_SLOTS} order (empty stack where
     *         that slot released nothing), or {@code null} if busy or nothing to recall.
     */
    @Nullable
    public ItemStack[] releaseForRecall() {
        if (mode != IDLE || legionOut) {
            return null;
        }
        ItemStack[] out = new ItemStack[4];
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            SuitTier t = SuitHelper.tierOf(pieces[i]);
            if (t != null && t.hasRecall()) {
                // The rack stack itself is handed out, and the rack is cleared.
                out[i] = pieces[i];
                pieces[i] = ItemStack.EMPTY;
                any = true;
            } else {
                out[i] = ItemStack.EMPTY;
            }
        }
        if (!any) {
            return null;
        }
        if (level instanceof ServerLevel sl) {
            sparks(sl, 10);
        }
        play(ModSounds.ASSEMBLER_SERVO.get(), 0.9f, 1.3f);
        sync();
        return out;
    }

    /**
     * Recall dock: place returned pieces into the still-empty rack matching each slot.
     * Pieces whose slot is already occupied are returned to the caller instead so they
     * can be dropped as items rather than voided.
     *
     * @param in pieces in {@link SuitHelper#ARMOR_SLOTS} order (may contain empty or null entries)
     * @return leftover pieces that did not fit a free rack slot (same indexing), or all
     *         empty stacks on a clean dock.
     */
    public ItemStack[] dockRecalled(ItemStack[] in) {
        ItemStack[] left = new ItemStack[4];
        for (int i = 0; i < 4; i++) {
            left[i] = ItemStack.EMPTY;
            // null entries are tolerated and treated like empty stacks.
            if (in[i] == null || in[i].isEmpty()) {
                continue;
            }
            if (pieces[i].isEmpty()) {
                pieces[i] = in[i];
            } else {
                left[i] = in[i]; // slot taken — hand back as an item
            }
        }
        play(ModSounds.CLANK.get(), 0.8f, 1.1f);
        play(ModSounds.POWER_DOWN.get(), 0.7f, 1.2f);
        sync();
        return left;
    }

    /** The suit-up spot just in front of the block centre. */
    public Vec3 standPosition() {
        Direction f = facing();
        // The stand spot is 1/16 block from the centre toward the facing.
        return new Vec3(getBlockPos().getX() + 0.5 + f.getStepX() / 16.0,
                getBlockPos().getY() + 0.1875, // 3/16 above the block floor
                getBlockPos().getZ() + 0.5 + f.getStepZ() / 16.0);
    }

    /**
     * Hang a single suit piece on its matching empty rack, consuming it from the stack
     * unless the player is in creative mode.
     */
    public void hangUp(ItemStack stack, Player player) {
        if (!accepts(stack)) {
            return;
        }
        // accepts() has already confirmed an ArmorItem whose rack is empty, so the cast and index
        // hold here.
        int idx = indexOf(((ArmorItem) stack.getItem()).getEquipmentSlot());
        // Only one item goes on the rack. In creative the player's stack is left as is.
        pieces[idx] = stack.copyWithCount(1);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        play(ModSounds.CLANK.get(), 0.7f, 1.2f);
        sync();
        if (player instanceof ServerPlayer sp) {
            pairBraceletsIfMark7(sp);
            registerWithLegion(sp);
        }
    }

    /** Take all pieces off the racks into the player's inventory, dropping what doesn't fit. */
    public void takeDown(ServerPlayer player) {
        if (mode != IDLE || legionOut) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            if (!pieces[i].isEmpty()) {
                ItemStack s = pieces[i];
                pieces[i] = ItemStack.EMPTY;
                // Whatever the inventory cannot take is dropped at the player instead of being
                // lost.
                if (!player.getInventory().add(s)) {
                    player.drop(s, false);
                }
            }
        }
        play(ModSounds.CLANK.get(), 0.7f, 0.9f);
        sync();
    }

    /** Redstone-activate: on a rising edge, auto-fit a nearby free player if loaded. */
    public void onRedstone(boolean on) {
        // Only a rising edge triggers a fit. powered is saved, so a signal still on after reload
        // does not fire again.
        if (on && !powered) {
            powered = true;
            setChanged();
            tryFit();
        } else if (!on && powered) {
            powered = false;
            setChanged();
        }
    }

    private void tryFit() {
        // This returns silently when busy, empty, deployed or on the client. Only a missing free
        // player triggers the alert.
        if (mode != IDLE || legionOut || !hasSuit() || !(level instanceof ServerLevel sl)) {
            return;
        }
        // The search box is the block grown by 2.75 horizontally and 1.5 vertically, about 6.5 × 4
        // × 6.5 blocks.
        AABB box = new AABB(getBlockPos()).inflate(FIT_RANGE, 1.5, FIT_RANGE);
        List<ServerPlayer> players = sl.getEntitiesOfClass(ServerPlayer.class, box,
                p -> p.isAlive() && !p.isSpectator());
        Vec3 c = Vec3.atCenterOf(getBlockPos());
        ServerPlayer best = null;
        ServerPlayer blocked = null;
        for (ServerPlayer p : players) {
            // Players wearing something in a slot the racks would fill are never fitted. The
            // closest of them is remembered only to be told why.
            if (!slotsFree(p)) {
                if (blocked == null || p.distanceToSqr(c) < blocked.distanceToSqr(c)) {
                    blocked = p;
                }
                continue;
            }
            if (best == null || p.distanceToSqr(c) < best.distanceToSqr(c)) {
                best = p;
            }
        }
        if (best == null) {
            // No free player: tell the nearest blocked one why, and play an alert.
            if (blocked != null) {
                blocked.displayClientMessage(
                        Component.translatable("message.lorrira.assembler.armor_on"), true);
            }
            play(ModSounds.JARVIS_ALERT.get(), 0.6f, 0.8f);
            return;
        }
        startFitting(best);
    }

    /** Fit the suit onto {@code player}. Returns true if fitting started. */
    public boolean fit(ServerPlayer player) {
        // A busy or deployed assembler refuses without a message.
        if (mode != IDLE || legionOut) {
            return false;
        }
        if (!hasSuit()) {
            player.displayClientMessage(Component.translatable("message.lorrira.assembler.empty"), true);
            return false;
        }
        if (!slotsFree(player)) {
            player.displayClientMessage(Component.translatable("message.lorrira.assembler.armor_on"), true);
            play(ModSounds.JARVIS_ALERT.get(), 0.6f, 0.8f);
            return false;
        }
        startFitting(player);
        return true;
    }

    private void startFitting(ServerPlayer player) {
        targetUuid = player.getUUID();
        targetId = player.getId();
        // Fitting starts with no pieces marked as delivered.
        delivered = 0;
        start(FITTING);
        play(ModSounds.ASSEMBLER_SERVO.get(), 1.0f, 1.0f);
        player.displayClientMessage(Component.translatable("message.lorrira.assembler.fitting"), true);
    }

    private boolean slotsFree(Player p) {
        for (int i = 0; i < 4; i++) {
            // Only slots that have a rack piece count, so armour worn in a slot with an empty rack
            // does not block fitting.
            if (!pieces[i].isEmpty() && !p.getItemBySlot(SuitHelper.ARMOR_SLOTS[i]).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // ----------------------------------------------------------------- Tick

    public void serverTick() {
        // Once a second, check the deployed Legion's drones; if none are alive, mark it returned.
        if (legionOut && level instanceof ServerLevel legionSl
                && legionSl.getGameTime() % 20L == 0
                && !IronLegionEntity.isAlive(
                        GlobalPos.of(legionSl.dimension(), getBlockPos()),
                        legionSl.getGameTime())) {
            // A Legion found dead by this poll counts as not beaten, so no rebuild timer starts.
            returnLegion(false);
        }
        if (mode == IDLE || !(level instanceof ServerLevel sl)) {
            return;
        }
        // animStart is saved as absolute game time, so after a reload the sequence resumes at the
        // same offset rather than restarting.
        long t = sl.getGameTime() - animStart;
        if (mode == FITTING) {
            tickFitting(sl, t);
        } else {
            tickStoring(sl, t);
        }
    }

    private void tickFitting(ServerLevel sl, long t) {
        // The target is looked up by UUID because entity ids are not stable across relogs and
        // reloads. targetId is only kept so clients can find the entity.
        ServerPlayer target = targetUuid == null ? null : (sl.getPlayerByUUID(targetUuid) instanceof ServerPlayer sp ? sp : null);
        // This aborts when the target is offline, dead, or more than 5 blocks (sqrt of 25) from
        // the block centre. Undelivered pieces stay on their racks.
        if (target == null || !target.isAlive() || target.distanceToSqr(Vec3.atCenterOf(getBlockPos())) > ABORT_RANGE_SQ) {
            if (target != null) {
                target.displayClientMessage(Component.translatable("message.lorrira.assembler.aborted"), true);
            }
            finish();
            return;
        }
        // Sparks fire on even ticks during warmup: ticks 0, 2, … 14, so 8 bursts.
        if (t < FIT_WARMUP && t % 2 == 0) {
            sparks(sl, 3);
        }
        boolean changed = false;
        for (int i = 0; i < 4; i++) {
            int slotIdx = FIT_ORDER[i];
            // delivered is indexed by ARMOR_SLOTS position (slotIdx), not by fit step, matching
            // the bit set below.
            if (pieces[slotIdx].isEmpty() || (delivered & (1 << slotIdx)) != 0) {
                continue;
            }
            // Timing comes from the position i in FIT_ORDER, not from how many pieces are present.
            // Empty racks keep their time slot, so the first fitted piece arrives at tick 30 (16 +
            // 0 + 14) and the last at 57.
            long arrival = FIT_WARMUP + (long) i * FIT_STAGGER + FLIGHT;
            // This is an exact-tick test, so the launch servo plays once per piece and only if a
            // server tick lands on that game time.
            if (t == FIT_WARMUP + (long) i * FIT_STAGGER) {
                play(ModSounds.ASSEMBLER_SERVO.get(), 0.5f, 1.4f);
            }
            if (t >= arrival) {
                EquipmentSlot slot = SuitHelper.ARMOR_SLOTS[slotIdx];
                if (target.getItemBySlot(slot).isEmpty()) {
                    target.setItemSlot(slot, pieces[slotIdx]);
                    pieces[slotIdx] = ItemStack.EMPTY;
                    // Lock particles and sound play at the height of the fitted slot above the
                    // player's feet.
                    double ty = target.getY() + switch (slot) {
                        case HEAD -> 1.7;
                        case CHEST -> 1.2;
                        case LEGS -> 0.7;
                        default -> 0.15;
                    };
                    sl.sendParticles(ModParticles.ELECTRIC.get(), target.getX(), ty, target.getZ(),
                            16, 0.3, 0.15, 0.3, 0.15);
                    sl.playSound(null, target.getX(), ty, target.getZ(),
                            ModSounds.ASSEMBLER_LOCK.get(), SoundSource.BLOCKS, 0.9f,
                            0.9f + sl.random.nextFloat() * 0.2f);
                }
                // The bit is set even when the target's slot was already filled, so that piece
                // stays on its rack and is not retried on later ticks.
                delivered |= (1 << slotIdx);
                changed = true;
            }
        }
        if (changed) {
            sync();
        }
        // The last piece in FIT_ORDER (i = 3) arrives at 16 + 27 + 14 = 57, so the extra 2 ticks
        // let that final hand-over land before finish() clears the target.
        int dur = FIT_WARMUP + 3 * FIT_STAGGER + FLIGHT + 2; // 16+27+14+2 = 59
        if (t >= dur) {
            // Fitting done: power-up sound if the player now wears a suit.
            if (SuitHelper.getWornTier(target) != null) {
                sl.playSound(null, target.getX(), target.getY() + 1.0, target.getZ(),
                        ModSounds.POWER_UP.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
            }
            finish();
        }
    }

    private void tickStoring(ServerLevel sl, long t) {
        for (int i = 0; i < 4; i++) {
            int slotIdx = STORE_ORDER[i];
            if (pieces[slotIdx].isEmpty()) {
                continue;
            }
            // Pieces already sit on the racks after storeFrom, so storing is cosmetic: it snaps at
            // tick 18 (4 + 0 + 14) for i = 0 and at 36 for i = 3.
            long snap = STORE_WARMUP + (long) i * STORE_STAGGER + FLIGHT;
            if (t == snap) {
                play(ModSounds.ASSEMBLER_LOCK.get(), 0.7f, 1.0f + i * 0.05f);
                sparks(sl, 6);
            }
        }
        // This finishes 2 ticks after the last possible snap at 36.
        int dur = STORE_WARMUP + 3 * STORE_STAGGER + FLIGHT + 2; // 4+18+14+2 = 38
        if (t >= dur) {
            finish();
        }
    }

    private void sparks(ServerLevel sl, int n) {
        BlockPos p = getBlockPos();
        Direction f = facing();
        Direction r = f.getClockWise();
        for (int s = -1; s <= 1; s += 2) {
            // This gives two emitters 0.3 toward the facing and 0.3 to either side, so each call
            // sends 2 × n particles.
            double x = p.getX() + 0.5 + f.getStepX() * 0.3 + r.getStepX() * 0.3 * s;
            double z = p.getZ() + 0.5 + f.getStepZ() * 0.3 + r.getStepZ() * 0.3 * s;
            sl.sendParticles(ModParticles.ELECTRIC.get(), x, p.getY() + 0.6, z, n, 0.08, 0.1, 0.08, 0.05);
        }
    }

    private void start(int newMode) {
        mode = newMode;
        // Without a level, animStart falls back to 0.
        animStart = level == null ? 0 : level.getGameTime();
        sync();
    }

    private void finish() {
        // from* and fromYaw are not reset, so the last travel origin stays until the next store.
        mode = IDLE;
        delivered = 0;
        targetId = -1;
        targetUuid = null;
        sync();
    }

    /** On break: drop any pieces still on the racks. */
    public void dropContents() {
        if (level == null) {
            return;
        }
        BlockPos p = getBlockPos();
        for (int i = 0; i < 4; i++) {
            if (!pieces[i].isEmpty()) {
                Containers.dropItemStack(level, p.getX() + 0.5, p.getY() + 0.8, p.getZ() + 0.5, pieces[i]);
                pieces[i] = ItemStack.EMPTY;
            }
        }
    }

    private void play(SoundEvent s, float vol, float pitch) {
        if (level != null) {
            // With a null player the sound reaches every nearby player.
            level.playSound(null, getBlockPos(), s, SoundSource.BLOCKS, vol, pitch);
        }
    }

    // -------------------------------------------------------------- Persist

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // (Re)assert the LOADED blockstate from the racks, then push a block update
            // so clients see the change.
            BlockState state = getBlockState();
            // LOADED also stays true for the whole storing animation, whatever the racks hold.
            boolean loaded = hasSuit() || mode == STORING;
            if (state.hasProperty(SuitAssemblerBlock.LOADED)
                    && state.getValue(SuitAssemblerBlock.LOADED) != loaded) {
                state = state.setValue(SuitAssemblerBlock.LOADED, loaded);
                // The blockstate is only rewritten when LOADED actually differs, to avoid
                // redundant neighbour updates.
                level.setBlock(getBlockPos(), state, Block.UPDATE_ALL);
            }
            // This is always sent so clients receive the block entity data through
            // getUpdatePacket, even when the state did not change.
            level.sendBlockUpdated(getBlockPos(), state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        for (int i = 0; i < 4; i++) {
            if (!pieces[i].isEmpty()) {
                // Empty racks are not written. loadAdditional restores EMPTY for missing keys.
                tag.put("Piece" + i, pieces[i].save(lookup));
            }
        }
        tag.putInt("Mode", mode);
        tag.putLong("AnimStart", animStart);
        tag.putInt("Delivered", delivered);
        tag.putInt("Target", targetId);
        if (targetUuid != null) {
            tag.putUUID("TargetUuid", targetUuid);
        }
        tag.putDouble("FromX", fromX);
        tag.putDouble("FromY", fromY);
        tag.putDouble("FromZ", fromZ);
        tag.putFloat("FromYaw", fromYaw);
        tag.putBoolean("Powered", powered);
        tag.putBoolean("LegionOut", legionOut);
        tag.putLong("RepairUntil", repairUntil);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        for (int i = 0; i < 4; i++) {
            pieces[i] = tag.contains("Piece" + i)
                    ? ItemStack.parseOptional(lookup, tag.getCompound("Piece" + i))
                    : ItemStack.EMPTY;
        }
        mode = tag.getInt("Mode");
        animStart = tag.getLong("AnimStart");
        delivered = tag.getInt("Delivered");
        // Without the key, getInt would give 0, a valid entity id, so -1 is substituted.
        targetId = tag.contains("Target") ? tag.getInt("Target") : -1;
        targetUuid = tag.hasUUID("TargetUuid") ? tag.getUUID("TargetUuid") : null;
        fromX = tag.getDouble("FromX");
        fromY = tag.getDouble("FromY");
        fromZ = tag.getDouble("FromZ");
        fromYaw = tag.getFloat("FromYaw");
        powered = tag.getBoolean("Powered");
        legionOut = tag.getBoolean("LegionOut");
        repairUntil = tag.getLong("RepairUntil");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        // The full save data, pieces included, is sent so clients can render the racks and
        // animation.
        return saveWithoutMetadata(lookup);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
