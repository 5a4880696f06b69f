// Stand-in for Minecraft's AbstractContainerMenu (not the real game): slots, synced data, clicks and shift-moves of an open menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's menu, which keeps separate remote copies of slots, data and the cursor stack,
 * this stub tracks only lastSlots. broadcastChanges therefore never resends a changed cursor
 * stack, and broadcastFullState sends slot by slot rather than in one initial-data call.
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** The server side gets a synchronizer when the menu opens; it mirrors changes into the client menu. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        broadcastFullState();
    }

    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                ItemStack copy = now.copy();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot data = dataSlots.get(i);
            if (data.checkAndClearUpdateFlag() && synchronizer != null) {
                synchronizer.sendDataChange(this, i, data.get());
            }
        }
    }

    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack copy = slots.get(i).getItem().copy();
            lastSlots.set(i, copy);
            if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot data = dataSlots.get(i);
            data.checkAndClearUpdateFlag();
            if (synchronizer != null) synchronizer.sendDataChange(this, i, data.get());
        }
        if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
    }

    /** Client side: the server sent a slot's content. */
    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    /** Client side: the server sent a data value. */
    public void setData(int id, int value) {
        // Out-of-range ids are ignored here, while the game indexes the list directly and throws.
        if (id >= 0 && id < dataSlots.size()) dataSlots.get(id).set(value);
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** Closing the menu: whatever the cursor holds goes back to the player. */
    public void removed(Player player) {
        // Runs on either side here and returns the stack through inventory.add. The game acts only
        // for a server player and drops the stack when that player is dead or has disconnected.
        if (!carried.isEmpty()) {
            giveBack(player, carried);
            carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        // Skips the game's dead-or-disconnected check, under which every stack is dropped instead
        // of returned.
        for (int i = 0; i < container.getContainerSize(); i++) {
            giveBack(player, container.removeItemNoUpdate(i));
        }
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** A click on a slot (or outside, slotId -999) with the cursor stack, as the client sends it. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only QUICK_MOVE, PICKUP, SWAP and THROW are handled here. QUICK_CRAFT dragging, CLONE
        // and PICKUP_ALL reach broadcastChanges with no effect, and the game's crash-report
        // wrapping of the click is absent.
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == -999) {
                if (!carried.isEmpty()) {
                    player.drop(action == ClickAction.PRIMARY ? carried : carried.split(1), true);
                    if (action == ClickAction.PRIMARY) carried = ItemStack.EMPTY;
                }
                return;
            }
            if (slotId < 0) return;
            pickup(slots.get(slotId), action, player);
        } else if (clickType == ClickType.SWAP) {
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            ItemStack inHotbar = player.getInventory().getItem(button);
            ItemStack inSlot = slot.getItem();
            if (inHotbar.isEmpty() && inSlot.isEmpty()) return;
            if (inHotbar.isEmpty()) {
                if (slot.mayPickup(player)) {
                    player.getInventory().setItem(button, inSlot);
                    slot.set(ItemStack.EMPTY);
                    slot.onTake(player, inSlot);
                }
            } else if (inSlot.isEmpty()) {
                if (slot.mayPlace(inHotbar)) {
                    int max = slot.getMaxStackSize(inHotbar);
                    slot.setByPlayer(inHotbar.split(Math.min(max, inHotbar.getCount())));
                    player.getInventory().setItem(button, inHotbar);
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(inHotbar) && inHotbar.getCount() <= slot.getMaxStackSize(inHotbar)) {
                player.getInventory().setItem(button, inSlot);
                slot.setByPlayer(inHotbar);
                slot.onTake(player, inSlot);
            }
        } else if (clickType == ClickType.THROW) {
            if (slotId < 0 || !carried.isEmpty()) return;
            Slot slot = slots.get(slotId);
            ItemStack thrown = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        }
        broadcastChanges();
    }

    private void pickup(Slot slot, ClickAction action, Player player) {
        ItemStack inSlot = slot.getItem();
        SlotAccess cursor = SlotAccess.of(this::getCarried, this::setCarried);
        if (!carried.isEmpty() && carried.overrideStackedOnOther(slot, action, player)) return;
        if (!inSlot.isEmpty() && inSlot.overrideOtherStackedOnMe(carried, slot, action, player, cursor)) return;
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                int amount = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                carried = slot.safeInsert(carried, amount);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.safeTake(amount, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int amount = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                    carried = slot.safeInsert(carried, amount);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.setByPlayer(carried);
                    slot.onTake(player, old);
                    carried = old;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                ItemStack taken = slot.safeTake(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                carried.grow(taken.getCount());
            }
        }
        slot.setChanged();
    }

    /** Moves the stack into slots start..end-1 (backwards if reverse): first onto equal stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int max = slot.getMaxStackSize(here);
                    int total = here.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }
}
