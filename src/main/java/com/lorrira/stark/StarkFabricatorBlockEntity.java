/*
 * Runs a 16-slot machine that researches and then repeatedly fabricates blueprints, each paid for
 * from input slots 0-11. Both tracks escrow items the same way: take is run once as a simulation
 * to check the cost, then for real into researchPaid or consumed. stop and cancelResearch hand
 * those lists back to the inputs through refund. Menu buttons reach the machine through
 * clickButton, and serverTick advances research first and then fabrication on each tick. The menu
 * reads progress and state through the read-only data block. Both escrow lists are saved with the
 * block, so a job interrupted by a reload can still be refunded.
 */
package com.lorrira.stark;

import com.lorrira.registry.ModBlockEntities;
import com.lorrira.registry.ModRecipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jetbrains.annotations.Nullable;

/**
 * STARK AI Fabricator. Two escrow tracks, both drawn from the 12-slot input
 * bank with anything unspent refunded:
 * <ul>
 *   <li>RESEARCH: selecting a blueprint and pressing RESEARCH locks the research
 *   cost, spends the research time and unlocks that player's access;</li>
 *   <li>FABRICATION: with a researched blueprint selected, START locks the
 *   ingredients and loops fabrications until STOP.</li>
 * </ul>
 */
public class StarkFabricatorBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {

    /**
     * Slot layout: 0-11 are the input bank, 12 is the sample, 13-15 are the outputs. Because
     * SAMPLE equals INPUTS, loops bounded by INPUTS never reach the sample slot.
     */
    public static final int INPUTS = 12;
    public static final int SAMPLE = 12;
    public static final int OUT_START = 13;
    public static final int OUT_COUNT = 3;
    public static final int SIZE = 16;

    /**
     * Plain button ids stay below BUTTON_SELECT, so clickButton's first branch never catches them.
     */
    public static final int BUTTON_RESEARCH = 0;
    public static final int BUTTON_TOGGLE = 1;
    /**
     * Selector base id: {@code BUTTON_SELECT + index} picks a blueprint of
     * the sorted list. A click only applies if it decodes to a currently
     * valid, different blueprint.
     */
    public static final int BUTTON_SELECT = 1000;

    /**
     * Status codes reach the menu through data index 6. IDLE follows select, start and stop;
     * MISSING and FULL come from the start-of-fabrication checks; LOCKED means the operator no
     * longer holds the research.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_MISSING = 2;
    public static final int STATUS_FULL = 3;
    public static final int STATUS_LOCKED = 4;

    /**
     * Side faces expose only the input bank and the bottom face only the outputs, so automation
     * can never reach the sample slot.
     */
    private static final int[] SIDE_SLOTS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private static final int[] BOTTOM_SLOTS = {13, 14, 15};

    // ---- persisted ----
    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    @Nullable private ResourceLocation selected;
    private boolean running;   // fabrication loop enabled
    /**
     * Set by start; every fabrication tick checks this UUID's research, not that of whoever is
     * looking at the menu.
     */
    @Nullable private UUID operator;
    /**
     * 0 means no fabrication is under way and nothing is escrowed in consumed; a fabrication runs
     * from 1 up to the recipe time.
     */
    private int progress;
    private int status;
    /** Ingredients escrowed for the fabrication in progress. */
    private final List<ItemStack> consumed = new ArrayList<>();

    /**
     * The research track runs independently of fabrication and is keyed to researchId, so changing
     * the selection does not redirect research already in progress.
     */
    private boolean researching;
    @Nullable private UUID researcher;
    @Nullable private ResourceLocation researchId;
    private int researchProgress;
    /** Research costs escrowed for the research in progress. */
    private final List<ItemStack> researchPaid = new ArrayList<>();

    /**
     * Eight read-only ints for the menu; set ignores writes. Index 1 gives the time of the
     * selected blueprint, while index 3 gives the research time of the blueprint being researched,
     * and each is 0 when there is no such recipe.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> {
                    AiFabricationRecipe r = recipe(selected);
                    yield r == null ? 0 : r.time();
                }
                case 2 -> researchProgress;
                case 3 -> {
                    AiFabricationRecipe r = recipe(researchId);
                    yield r == null ? 0 : r.researchTime();
                }
                // -1 when nothing is selected or the selected id is not among the current
                // blueprints.
                case 4 -> indexOf(selected);
                case 5 -> running ? 1 : 0;
                case 6 -> status;
                case 7 -> researching ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 8;
        }
    };

    public StarkFabricatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STARK_AI_FABRICATOR.get(), pos, state);
    }

    /**
     * Sorting by id string gives a fixed order, and both the BUTTON_SELECT offsets and data index
     * 4 count positions in that order.
     */
    public static List<RecipeHolder<AiFabricationRecipe>> blueprints(Level level) {
        List<RecipeHolder<AiFabricationRecipe>> list =
                new ArrayList<>(level.getRecipeManager().getAllRecipesFor(ModRecipes.AI_FABRICATION.get()));
        list.sort(Comparator.comparing(h -> h.id().toString()));
        return list;
    }

    @Nullable
    private AiFabricationRecipe recipe(@Nullable ResourceLocation id) {
        // Returns null when there is no id or level, or when the id names no recipe or a recipe of
        // another type.
        if (id == null || level == null) return null;
        return level.getRecipeManager().byKey(id)
                .filter(h -> h.value() instanceof AiFabricationRecipe)
                .map(h -> (AiFabricationRecipe) h.value())
                .orElse(null);
    }

    /**
     * Rebuilds and scans the sorted list on every call, so each data read of index 4 costs one
     * full recipe lookup and sort.
     */
    private int indexOf(@Nullable ResourceLocation id) {
        if (id == null || level == null) return -1;
        List<RecipeHolder<AiFabricationRecipe>> list = blueprints(level);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id().equals(id)) return i;
        }
        return -1;
    }

    // ---- player interaction ----

    public void clickButton(ServerPlayer player, int id) {
        if (level == null) return;
        // Ids from 1000 up are selections, so id 1003 picks list index 3; an index past the end,
        // or the blueprint already selected, does nothing.
        if (id >= BUTTON_SELECT) {
            List<RecipeHolder<AiFabricationRecipe>> list = blueprints(level);
            int index = id - BUTTON_SELECT;
            if (index < list.size() && !list.get(index).id().equals(selected)) {
                // stop runs before selected changes, so the escrowed ingredients of the old job go
                // back to the inputs and its progress resets; research is left untouched.
                stop();
                selected = list.get(index).id();
                status = STATUS_IDLE;
                setChanged();
            }
            return;
        }
        if (id == BUTTON_RESEARCH) {
            startResearch(player);
        } else if (id == BUTTON_TOGGLE) {
            if (running) stop(); else start(player);
            setChanged();
        }
    }

    /**
     * Only arms the loop. Ingredients are taken later, when tickFabrication sees progress 0.
     */
    private void start(ServerPlayer player) {
        AiFabricationRecipe r = recipe(selected);
        if (r == null) {
            player.displayClientMessage(Component.translatable("message.lorrira.fabricator.none"), true);
            return;
        }
        // Checks the clicking player, who is then recorded as operator; after that,
        // tickFabrication checks operator on every tick.
        if (!StarkResearch.get(player.server).has(player.getUUID(), selected)) {
            player.displayClientMessage(Component.translatable("message.lorrira.fabricator.not_researched"), true);
            return;
        }
        running = true;
        operator = player.getUUID();
        progress = 0;
        status = STATUS_IDLE;
    }

    /**
     * Returns any escrowed ingredients to the input bank. Anything that does not fit is dropped
     * above the block.
     */
    private void stop() {
        running = false;
        refund(consumed);
        progress = 0;
        status = STATUS_IDLE;
    }

    /**
     * Checks run in order and only the first failure is reported: busy, no recipe, already
     * researched, prerequisites missing, sample missing, and finally the cost. Only when every
     * check passes does research begin.
     */
    private void startResearch(ServerPlayer player) {
        StarkResearch research = StarkResearch.get(player.server);
        AiFabricationRecipe r = recipe(selected);
        if (researching) {
            player.displayClientMessage(Component.translatable("message.lorrira.fabricator.research_busy"), true);
        } else if (r == null) {
            player.displayClientMessage(Component.translatable("message.lorrira.fabricator.none"), true);
        } else if (research.has(player.getUUID(), selected)) {
            player.displayClientMessage(Component.translatable("message.lorrira.fabricator.already"), true);
        } else if (!research.hasAll(player.getUUID(), r.requires())) {
            player.displayClientMessage(Component.translatable("message.lorrira.fabricator.prerequisites"), true);
        } else if (r.needsSample() && !sampleMatches(r)) {
            player.displayClientMessage(Component.translatable("message.lorrira.fabricator.sample",
                    r.result().getHoverName()), true);
        } else if (r.researchCost().isEmpty()
                || take(r.researchCost(), true, null)) {
            if (!r.researchCost().isEmpty()) {
                take(r.researchCost(), false, researchPaid);
            }
            researching = true;
            researcher = player.getUUID();
            // Captures the blueprint so that later selection clicks do not change what is being
            // researched.
            researchId = selected;
            researchProgress = 0;
            setChanged();
            level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.6F, 1.6F);
        } else {
            player.displayClientMessage(Component.translatable("message.lorrira.fabricator.research_cost"), true);
        }
    }

    private boolean sampleMatches(AiFabricationRecipe r) {
        // Compares the item only, ignoring components. The sample is never consumed.
        return ItemStack.isSameItem(items.get(SAMPLE), r.result());
    }

    // ---- server tick ----

    public void serverTick() {
        if (!(level instanceof ServerLevel server)) return;
        boolean changed = false;

        if (researching) {
            changed = true;
            AiFabricationRecipe r = recipe(researchId);
            // Research is cancelled, and its cost refunded, if the recipe disappears, the
            // researcher is unset, or the required sample is removed partway through.
            if (r == null || researcher == null
                    || (r.needsSample() && !sampleMatches(r))) {
                cancelResearch();
            } else if (++researchProgress >= r.researchTime()) {
                // The unlock goes to the stored researcher even when that player is offline; only
                // the chat message needs them online.
                StarkResearch.get(server.getServer()).unlock(server.getServer(), researcher, researchId);
                ServerPlayer online = server.getServer().getPlayerList().getPlayer(researcher);
                if (online != null) {
                    online.displayClientMessage(Component.translatable("message.lorrira.fabricator.researched",
                            r.result().getHoverName()), false);
                }
                level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.7F, 1.3F);
                // Research costs are spent.
                researching = false;
                // Cleared without a refund, so the escrowed cost is used up.
                researchPaid.clear();
                researchProgress = 0;
                researchId = null;
            }
        }

        if (running) {
            changed = true;
            tickFabrication(server);
        }

        // Marking the block changed on each active tick makes the advanced counters and escrow
        // lists persist.
        if (changed) setChanged();
    }

    /**
     * Unlike a finished research, cancelling gives the escrowed cost back to the inputs.
     */
    private void cancelResearch() {
        researching = false;
        refund(researchPaid);
        researchProgress = 0;
        researchId = null;
    }

    /**
     * A tick at progress 0 starts a fabrication and sets progress to 1; each later tick increments
     * it and finishes on reaching time. With time 40, the finish comes on the 40th tick counting
     * the start tick. Any time of 1 or less still takes two ticks.
     */
    private void tickFabrication(ServerLevel server) {
        AiFabricationRecipe r = recipe(selected);
        if (r == null || operator == null) {
            stop();
            return;
        }
        // Checked on every tick. LOCKED is set after stop because stop resets status to IDLE.
        if (!StarkResearch.get(server.getServer()).has(operator, selected)) {
            // Access was revoked (or never granted): drop the job.
            stop();
            status = STATUS_LOCKED;
            return;
        }
        if (progress == 0) {
            // Start a fabrication: lock the ingredient take.
            List<ItemStack> remainders = new ArrayList<>();
            // The simulation also collects crafting remainders so that they can be counted against
            // the output space.
            if (!take(r.ingredients(), true, remainders)) {
                status = STATUS_MISSING;
                return;
            }
            // Remainders and the result must fit the three output slots together, or nothing is
            // taken.
            List<ItemStack> products = new ArrayList<>(remainders);
            products.add(r.result().copy());
            if (!fitsOutput(products)) {
                status = STATUS_FULL;
                return;
            }
            // Callers expect the real take to succeed here because the simulation above just
            // passed on the same bank in the same tick.
            take(r.ingredients(), false, consumed);
            progress = 1;
            status = STATUS_WORKING;
            return;
        }
        // Progress keeps counting while outputs fill up; a lack of output space only matters at
        // the next start.
        if (++progress < r.time()) return;

        // Finish the fabrication: ingredients (minus remainders) are consumed.
        for (ItemStack stack : consumed) {
            if (stack.hasCraftingRemainingItem()) {
                ItemStack rem = stack.getCraftingRemainingItem();
                rem.setCount(rem.getCount() * stack.getCount());
                insertOutput(rem);
            }
        }
        insertOutput(r.result().copy());
        consumed.clear();
        progress = 0;
        // Plays the sound on about one finish in three.
        if (server.getRandom().nextInt(3) == 0) {
            server.playSound(null, worldPosition, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.4F, 1.4F);
        }
        // Loop: the next fabrication starts on a later tick (missing inputs
        // then stall the job until they are refilled).
    }

    /**
     * Takes the needed items out of the INPUT bank (only). When
     * {@code simulate} a working copy of the bank is drawn instead -- used to
     * check affordability (and to find crafting remainders) without touching
     * the real inputs. {@code taken} collects the crafting remainders when
     * simulating, otherwise the stacks taken.
     */
    private boolean take(List<SizedIngredient> needs, boolean simulate, @Nullable List<ItemStack> taken) {
        // Draws on copies when simulating and on the live stacks otherwise, so shrink edits the
        // real bank. Needs are filled in order, greedily from the lowest slot. Later needs see
        // what earlier ones took, because all needs share the work list. For example, a need of 5
        // against slot 0 holding 3 and slot 4 holding 4 takes 3 and then 2.
        List<ItemStack> work = new ArrayList<>(INPUTS);
        for (int i = 0; i < INPUTS; i++) {
            work.add(simulate ? items.get(i).copy() : items.get(i));
        }
        for (SizedIngredient need : needs) {
            int left = need.count();
            for (ItemStack stack : work) {
                // Stops scanning slots once this need is met, leaving the rest of the bank for
                // later needs.
                if (left <= 0) break;
                if (stack.isEmpty() || !need.ingredient().test(stack)) continue;
                int n = Math.min(left, stack.getCount());
                if (taken != null) {
                    if (simulate) {
                        if (stack.hasCraftingRemainingItem()) {
                            ItemStack rem = stack.getCraftingRemainingItem();
                            rem.setCount(rem.getCount() * n);
                            taken.add(rem);
                        }
                    } else {
                        taken.add(stack.copyWithCount(n));
                    }
                }
                stack.shrink(n);
                left -= n;
            }
            // Returns at the first need that is short; needs that come after it are not examined.
            if (left > 0) return false; // not enough across the bank
        }
        return true;
    }

    /** Simulates inserting the given products into the output slots. */
    private boolean fitsOutput(List<ItemStack> products) {
        // Mirrors insertOutput on copies of the output slots, placing each product in turn into
        // the first empty slot or a slot that matches in item and components. An empty slot takes
        // the whole remaining stack.
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < OUT_COUNT; i++) out.add(items.get(OUT_START + i).copy());
        for (ItemStack product : products) {
            ItemStack left = product.copy();
            for (int i = 0; i < out.size() && !left.isEmpty(); i++) {
                ItemStack slot = out.get(i);
                if (slot.isEmpty()) {
                    out.set(i, left.copy());
                    left.setCount(0);
                } else if (ItemStack.isSameItemSameComponents(slot, left)) {
                    int move = Math.min(left.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(move);
                    left.shrink(move);
                }
            }
            if (!left.isEmpty()) return false;
        }
        return true;
    }

    /**
     * Uses the same placement as fitsOutput but on the real output slots; whatever is left over is
     * dropped one block above.
     */
    private void insertOutput(ItemStack product) {
        ItemStack left = product.copy();
        for (int i = 0; i < OUT_COUNT && !left.isEmpty(); i++) {
            ItemStack slot = items.get(OUT_START + i);
            if (slot.isEmpty()) {
                items.set(OUT_START + i, left.copy());
                left.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(slot, left)) {
                int move = Math.min(left.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(move);
                left.shrink(move);
            }
        }
        if (!left.isEmpty() && level != null) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
                    worldPosition.getZ() + 0.5, left);
        }
    }

    /**
     * Merges each stack into the input bank the same way insertOutput fills the outputs. Overflow
     * is dropped above the block, and the list is emptied afterwards, so calling refund twice
     * returns nothing extra.
     */
    private void refund(List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            ItemStack left = stack.copy();
            for (int i = 0; i < INPUTS && !left.isEmpty(); i++) {
                ItemStack slot = items.get(i);
                if (slot.isEmpty()) {
                    items.set(i, left.copy());
                    left.setCount(0);
                } else if (ItemStack.isSameItemSameComponents(slot, left)) {
                    int move = Math.min(left.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(move);
                    left.shrink(move);
                }
            }
            if (!left.isEmpty() && level != null) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0,
                        worldPosition.getZ() + 0.5, left);
            }
        }
        stacks.clear();
    }

    /**
     * Drops the container's contents and both escrow lists, then clears the lists so that no later
     * stop or cancel refunds them again.
     */
    public void dropAll() {
        if (level == null) return;
        Containers.dropContents(level, worldPosition, this);
        for (List<ItemStack> list : List.of(consumed, researchPaid)) {
            for (ItemStack stack : list) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                        worldPosition.getZ() + 0.5, stack);
            }
            list.clear();
        }
    }

    // ---- container plumbing ----

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.lorrira.stark_ai_fabricator");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new StarkFabricatorMenu(containerId, inventory, this, data);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Slots 0-12 accept anything from the menu or a direct insert; output slots refuse
        // everything.
        return slot < INPUTS || slot == SAMPLE;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? BOTTOM_SLOTS : SIDE_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Outputs and the sample cannot be filled through any face, and inputs cannot be filled
        // from below.
        return slot < INPUTS && side != Direction.DOWN;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Only output slots, and only from below, can be extracted.
        return slot >= OUT_START && side == Direction.DOWN;
    }

    // ---- persistence ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        // Null fields are left out, and loadAdditional reads a missing key back as null.
        if (selected != null) tag.putString("Selected", selected.toString());
        tag.putBoolean("Running", running);
        if (operator != null) tag.putUUID("Operator", operator);
        tag.putInt("Progress", progress);
        tag.put("Consumed", saveList(consumed, registries));
        tag.putBoolean("Researching", researching);
        if (researcher != null) tag.putUUID("Researcher", researcher);
        if (researchId != null) tag.putString("ResearchId", researchId.toString());
        tag.putInt("ResearchProgress", researchProgress);
        tag.put("ResearchPaid", saveList(researchPaid, registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list means slots absent from the tag load as empty instead of keeping stale
        // stacks.
        items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        // tryParse turns a malformed id into null, which leaves no selection.
        selected = tag.contains("Selected") ? ResourceLocation.tryParse(tag.getString("Selected")) : null;
        running = tag.getBoolean("Running");
        operator = tag.hasUUID("Operator") ? tag.getUUID("Operator") : null;
        progress = tag.getInt("Progress");
        loadList(tag.getList("Consumed", Tag.TAG_COMPOUND), consumed, registries);
        researching = tag.getBoolean("Researching");
        researcher = tag.hasUUID("Researcher") ? tag.getUUID("Researcher") : null;
        researchId = tag.contains("ResearchId") ? ResourceLocation.tryParse(tag.getString("ResearchId")) : null;
        researchProgress = tag.getInt("ResearchProgress");
        loadList(tag.getList("ResearchPaid", Tag.TAG_COMPOUND), researchPaid, registries);
    }

    private static ListTag saveList(List<ItemStack> stacks, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) {
            // Empty stacks are not written, and loadList likewise skips any stack that parses as
            // empty.
            if (!stack.isEmpty()) list.add(stack.save(registries));
        }
        return list;
    }

    private static void loadList(ListTag list, List<ItemStack> into, HolderLookup.Provider registries) {
        // The escrow lists are final, so loading clears them and refills them instead of appending
        // to them.
        into.clear();
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(registries, list.getCompound(i));
            if (!stack.isEmpty()) into.add(stack);
        }
    }
}
