/*
 * Client-side container screen for a fabrication block. It draws a scrollable list of blueprint
 * recipes read from the client level, and the selected blueprint's ingredients with held versus
 * needed counts. It also shows the research or run status and two progress bars. All game state is
 * read each tick or frame from the menu's synced values and StarkClientState; the only local state
 * is the scroll offset and the two button references. Selection and button actions go to the
 * server through handleInventoryButtonClick, and a new selection shows only once
 * menu.selectedIndex changes.
 */
package com.lorrira.client.screen;

import com.lorrira.stark.AiFabricationRecipe;
import com.lorrira.stark.StarkClientState;
import com.lorrira.stark.StarkFabricatorBlockEntity;
import com.lorrira.stark.StarkFabricatorMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jetbrains.annotations.Nullable;

/**
 * Stark-industries processing chamber: a 6-visible scrollable blueprint list on the left, the
 * selected blueprint's grid + status in the middle band, and the player inventory below.
 *
 * It shows what each print needs and what you hold.
 */
public class StarkFabricatorScreen extends AbstractContainerScreen<StarkFabricatorMenu> {
    /**
     * List geometry gives a list 6 rows of 18 px, 108 px tall. The same constants drive drawing
     * and the hit tests in render, mouseClicked and mouseScrolled, so changing one moves all of
     * them together.
     */
    private static final int LIST_X = 6, LIST_Y = 16, LIST_W = 84, ROW_H = 18, ROWS = 6;
    private static final int DETAIL_X = 96;

    /**
     * Colours are ARGB with full alpha, so fills and text are opaque.
     */
    private static final int BG = 0xFF151B24, PANEL = 0xFF0C1118, EDGE = 0xFF2E4A63,
            CYAN = 0xFF4CC9FF, GOLD = 0xFFE8B84A, GREY = 0xFF6B7682;

    /**
     * Index of the blueprint shown in the top row. It is clamped to 0..size-6 in renderLabels and
     * mouseScrolled, e.g. 10 blueprints allow 0..4.
     */
    private int scroll;
    private Button researchButton;
    private Button fabricateButton;

    public StarkFabricatorScreen(StarkFabricatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 248x254, larger than the default container size, so leftPos and topPos
        // centre this larger image.
        this.imageWidth = 248;
        this.imageHeight = 254;
        this.inventoryLabelX = 44;
        this.inventoryLabelY = 161;
    }

    @Override
    protected void init() {
        super.init();
        // Both buttons sit at y 104 inside the detail card, which ends at y 122. Research sends id
        // 0 and start/stop sends id 1.
        researchButton = addRenderableWidget(Button.builder(
                        Component.translatable("gui.lorrira.fabricator.research"),
                        b -> click(0))
                .bounds(leftPos + DETAIL_X, topPos + 104, 70, 16).build());
        fabricateButton = addRenderableWidget(Button.builder(
                        Component.translatable("gui.lorrira.fabricator.start"),
                        b -> click(1))
                .bounds(leftPos + DETAIL_X + 74, topPos + 104, 72, 16).build());
    }

    /**
     * Sends the button id to the server for this container and does nothing when there is no game
     * mode, e.g. while the client is not in a world.
     */
    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * The list's positions are the indices the screen compares with menu.selectedIndex and sends
     * as 1000 + i. Without a level the list is empty, so nothing is drawn or clickable.
     */
    private List<RecipeHolder<AiFabricationRecipe>> blueprints() {
        return minecraft == null || minecraft.level == null ? List.of()
                : StarkFabricatorBlockEntity.blueprints(minecraft.level);
    }

    /**
     * Returns null for a negative or out-of-range index, e.g. -1 or an index past a shrunken list.
     */
    private @Nullable RecipeHolder<AiFabricationRecipe> selected(
            List<RecipeHolder<AiFabricationRecipe>> list) {
        int i = menu.selectedIndex();
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    /**
     * Every required blueprint id must be known to StarkClientState; an empty requires list counts
     * as met.
     */
    private static boolean prerequisitesMet(AiFabricationRecipe r) {
        for (ResourceLocation id : r.requires())
            if (!StarkClientState.has(id)) return false;
        return true;
    }

    /**
     * Relies on init having created both buttons. Research is hidden once the selection is
     * researched, and it is clickable only when no research is running and prerequisites are met.
     * Fabricate stays active while running so it can act as Stop, and its label swaps between
     * start and stop.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        RecipeHolder<AiFabricationRecipe> sel = selected(blueprints());
        boolean researched = sel != null && StarkClientState.has(sel.id());
        researchButton.visible = sel != null && !researched;
        researchButton.active = sel != null && !menu.researching()
                && prerequisitesMet(sel.value());
        fabricateButton.active = menu.running() || researched;
        fabricateButton.setMessage(Component.translatable(menu.running()
                ? "gui.lorrira.fabricator.stop" : "gui.lorrira.fabricator.start"));
    }

    /**
     * Draws in absolute screen coordinates offset by leftPos/topPos, unlike renderLabels.
     */
    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, EDGE);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, BG);

        // Blueprint rail (list drawn as text in labels).
        g.fill(x + LIST_X - 1, y + LIST_Y - 1, x + LIST_X + LIST_W + 1,
                y + LIST_Y + ROWS * ROW_H + 1, EDGE);
        g.fill(x + LIST_X, y + LIST_Y, x + LIST_X + LIST_W, y + LIST_Y + ROWS * ROW_H, PANEL);

        // Detail card (grid + meta).
        g.fill(x + DETAIL_X - 2, y + LIST_Y - 1, x + imageWidth - 5, y + 123, EDGE);
        g.fill(x + DETAIL_X - 1, y + LIST_Y, x + imageWidth - 6, y + 122, PANEL);

        // Slot frames: slot 12 and slots 13-15 get their own tint.
        for (Slot slot : menu.slots) {
            // Slot 12 gets a brown tint, slots 13 to 15 a teal tint, and every other slot a
            // near-black fill.
            int color = slot.index == 12 ? 0xFF3A2E10
                    : slot.index >= 13 && slot.index < 16
                    ? 0xFF10303A : 0xFF0A0E14;
            // Draws an 18x18 border first, then the 16x16 interior over it.
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFF33404E);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, color);
        }

        // Bars: output fabrication (cyan) and research (amber) under the card.
        int barY = y + 139 + 19;
        // Output bar is 52 px wide at x 178 and shows progress/time. A time of zero gives an empty
        // bar instead of dividing by zero.
        bar(g, x + 134 + 44, barY, 52, menu.time() > 0
                        ? (float) menu.progress() / menu.time() : 0f, CYAN);
        // Research bar is 20 px wide at x 132 and uses the same zero guard on researchTime.
        bar(g, x + 134 - 2, barY, 20, menu.researchTime() > 0
                        ? (float) menu.researchProgress() / menu.researchTime() : 0f, GOLD);
    }

    /**
     * Draws a 3 px track and then clamps the fraction to 0..1 before filling, e.g. w 52 and f 0.5
     * fill 26 px, and f 1.4 fills all 52.
     */
    private static void bar(GuiGraphics g, int x, int y, int w, float f, int color) {
        g.fill(x, y, x + w, y + 3, 0xFF26303C);
        int fill = Math.round(w * Math.max(0, Math.min(1, f)));
        if (fill > 0) g.fill(x, y, x + fill, y + 3, color);
    }

    /**
     * Coordinates here are relative to the panel, because the container screen translates the pose
     * by leftPos/topPos before calling renderLabels.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 6, 5, CYAN, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, GREY, false);

        // Panel headers.
        g.drawString(font, Component.translatable("gui.lorrira.fabricator.materials"),
                8, 120, GREY, false);
        g.drawString(font, Component.translatable("gui.lorrira.fabricator.scan"),
                132, 129, GOLD, false);
        g.drawString(font, Component.translatable("gui.lorrira.fabricator.output"),
                178, 129, CYAN, false);

        // Blueprint list.
        List<RecipeHolder<AiFabricationRecipe>> list = blueprints();
        // Re-clamps each frame because the blueprint list can shrink, e.g. 8 blueprints cap scroll
        // at 2 and 4 or fewer force 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, list.size() - ROWS)));
        // Stops after six rows or at the end of the list, whichever comes first.
        for (int row = 0; row < ROWS && scroll + row < list.size(); row++) {
            int i = scroll + row;
            RecipeHolder<AiFabricationRecipe> h = list.get(i);
            int ry = LIST_Y + row * ROW_H;
            boolean researched = StarkClientState.has(h.id());
            // Cyan marks a researched blueprint, gold one whose prerequisites are met, and grey a
            // locked one. The colour is used for both the stripe and the name.
            int color = researched ? CYAN : prerequisitesMet(h.value()) ? GOLD : GREY;
            if (i == menu.selectedIndex())
                g.fill(LIST_X, ry, LIST_X + LIST_W, ry + ROW_H, 0xFF1F3347);
            g.fill(LIST_X, ry, LIST_X + 2, ry + ROW_H, color);
            g.renderItem(h.value().result(), LIST_X + 3, ry + 1);
            // Trims the name to 60 px so it fits beside the 16 px icon inside the 84 px list.
            String name = font.plainSubstrByWidth(h.value().result().getHoverName().getString(), 60);
            g.drawString(font, name, LIST_X + 21, ry + 5, color, false);
        }
        if (list.size() > ROWS) { // scrollbar
            int track = ROWS * ROW_H;
            // The knob height is the visible share of the track, at least 8 px. With 12 blueprints
            // it is 108*6/12 = 54, and scroll 3 of a possible 6 puts it at (108-54)*3/6 = 27.
            int knob = Math.max(8, track * ROWS / list.size());
            int pos = (track - knob) * scroll / Math.max(1, list.size() - ROWS);
            g.fill(LIST_X + LIST_W - 2, LIST_Y + pos,
                    LIST_X + LIST_W, LIST_Y + pos + knob, EDGE);
        }

        RecipeHolder<AiFabricationRecipe> sel = selected(list);
        // With nothing selected only a prompt is drawn, and the rest of the detail card is
        // skipped.
        if (sel == null) {
            g.drawWordWrap(font, Component.translatable("gui.lorrira.fabricator.pick"),
                    DETAIL_X + 2, 20, 144, GREY);
            return;
        }
        AiFabricationRecipe r = sel.value();
        boolean researched = StarkClientState.has(sel.id());

        // Detail header.
        Component name = r.result().getHoverName().copy()
                .append(r.result().getCount() > 1 ? " x" + r.result().getCount() : "");
        // Appends " xN" only when the result count is above 1, then trims the whole header to 146
        // px. Cyan means researched and gold means not yet.
        g.drawString(font, font.substrByWidth(name, 146).getString(), DETAIL_X + 2, 19,
                researched ? CYAN : GOLD, false);

        // Ingredient grid (up to two rows of eight) with required counts vs. what you hold.
        List<SizedIngredient> ings = r.ingredients();
        // At most 16 ingredients are drawn. Column is k % 8 and row is k / 8, e.g. k 9 lands at
        // column 1, row 1: DETAIL_X+20, LIST_Y+34.
        for (int k = 0; k < ings.size() && k < 16; k++) {
            int ix = DETAIL_X + 2 + (k % 8) * 18, iy = LIST_Y + 14 + (k / 8) * 20;
            SizedIngredient ing = ings.get(k);
            ItemStack[] options = ing.ingredient().getItems();
            // An ingredient with several matching items cycles to the next one each second of
            // wall-clock time; one with no items draws no icon.
            if (options.length > 0)
                g.renderItem(options[(int) ((System.currentTimeMillis() / 1000) % options.length)],
                        ix, iy);
            // The count turns green when the menu's input slots hold at least the required amount,
            // and red otherwise.
            int have = menu.countInInputs(ing.ingredient());
            String need = String.valueOf(ing.count());
            g.pose().pushPose();
            // Lifting to z 200 draws the count above the item icon rendered just before it.
            g.pose().translate(0, 0, 200);
            g.drawString(font, need, ix + 17 - font.width(need), iy + 9,
                    have >= ing.count() ? 0xFF7CFF7C : 0xFFFF6B5B, true);
            g.pose().popPose();
        }

        // Meta line.
        int infoY = 72; // under the second grid row
        // Divides the recipe time by 20, treating it as game ticks, e.g. 100 shows "5.0".
        g.drawString(font, Component.translatable("gui.lorrira.fabricator.time",
                String.format("%.1f", r.time() / 20f)), DETAIL_X + 2, infoY, GREY, false);

        // Status precedence: missing prerequisites first, then the sample check, then ready to
        // research.
        if (!researched) {
            // Each unmet prerequisite is named through nameOf, in the order of requires().
            List<Component> missing = new ArrayList<>();
            for (ResourceLocation id : r.requires())
                if (!StarkClientState.has(id)) missing.add(nameOf(list, id));
            Component need;
            if (!missing.isEmpty())
                need = Component.translatable("gui.lorrira.fabricator.needs",
                        joined(missing)).withStyle(ChatFormatting.RED);
            else if (r.needsSample()) {
                // isSameItem compares only item type, so a sample with a different count or data
                // still counts as a match.
                boolean ok = ItemStack.isSameItem(
                        menu.sample(), r.result());
                need = Component.translatable(ok
                                ? "gui.lorrira.fabricator.sample_ok"
                                : "gui.lorrira.fabricator.sample_needed")
                        .withStyle(ok ? ChatFormatting.GREEN
                                : ChatFormatting.GOLD);
            } else {
                need = Component.translatable("gui.lorrira.fabricator.research_ready")
                        .withStyle(ChatFormatting.GOLD);
            }
            // The component's own style colour overrides the default gold passed here.
            g.drawWordWrap(font, need, DETAIL_X + 2, infoY + 11, 144, GOLD);
            // The hint appears only when the recipe has a research cost.
            if (!r.researchCost().isEmpty())
                g.drawString(font, Component.translatable("gui.lorrira.fabricator.research_cost_hint"),
                        DETAIL_X + 2, infoY + 31, GREY, false);
        } else {
            // The translation key is built from the raw status number. Status 1 is cyan, 0 grey,
            // and any other value orange.
            Component status = Component.translatable(
                    "gui.lorrira.fabricator.status." + menu.status());
            g.drawWordWrap(font, status, DETAIL_X + 2, infoY + 11, 144,
                    menu.status() == 1 ? CYAN : menu.status() == 0 ? GREY : 0xFFFF8A5B);
        }
        // Drawn in both branches, so an active research shows even for an already researched
        // blueprint.
        if (menu.researching())
            g.drawString(font, Component.translatable("gui.lorrira.fabricator.researching"),
                    DETAIL_X + 2, infoY + 41, GOLD, false);
    }

    /**
     * Linear search for the id among the blueprints; an id not in the list falls back to its path.
     */
    private static Component nameOf(List<RecipeHolder<AiFabricationRecipe>> list,
                                    ResourceLocation id) {
        for (RecipeHolder<AiFabricationRecipe> h : list)
            if (h.id().equals(id)) return h.value().result().getHoverName();
        return Component.literal(id.getPath());
    }

    /**
     * Joins with ", ", e.g. A, B and C give "A, B, C"; an empty list gives an empty component.
     */
    private static Component joined(List<Component> parts) {
        MutableComponent out =
                Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) out.append(", ");
            out.append(parts.get(i));
        }
        return out;
    }

    /**
     * Runs after the base render and slot tooltips, and uses absolute coordinates because this
     * pass is not translated.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
        // Tooltips for list rows and needed ingredients.
        List<RecipeHolder<AiFabricationRecipe>> list = blueprints();
        int lx = mouseX - leftPos - LIST_X, ly = mouseY - topPos - LIST_Y;
        // Hovering anywhere in the list area returns early, even below the last entry, so
        // ingredient tooltips are never checked at the same time.
        if (lx >= 0 && lx < LIST_W && ly >= 0 && ly < ROWS * ROW_H) {
            int i = scroll + ly / ROW_H;
            if (i < list.size())
                g.renderTooltip(font, list.get(i).value().result(), mouseX, mouseY);
            return;
        }
        RecipeHolder<AiFabricationRecipe> sel = selected(list);
        if (sel == null) return;
        List<SizedIngredient> ings = sel.value().ingredients();
        for (int k = 0; k < ings.size() && k < 16; k++) {
            // Must stay in step with the grid maths in renderLabels, with leftPos/topPos added.
            int ix = leftPos + DETAIL_X + 2 + (k % 8) * 18, iy = topPos + LIST_Y + 14 + (k / 8) * 20;
            if (mouseX >= ix && mouseX < ix + 16 && mouseY >= iy && mouseY < iy + 16) {
                ItemStack[] options = ings.get(k).ingredient().getItems();
                if (options.length > 0) {
                    int have = menu.countInInputs(ings.get(k).ingredient());
                    List<Component> lines = new ArrayList<>();
                    // Names only the first matching item, while the grid icon cycles through all
                    // of them.
                    lines.add(options[0].getHoverName());
                    lines.add(Component.translatable("gui.lorrira.fabricator.have",
                                    have, ings.get(k).count())
                            .withStyle(have >= ings.get(k).count()
                                    ? ChatFormatting.GREEN : ChatFormatting.RED));
                    g.renderComponentTooltip(font, lines, mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Only a left click on a filled row is consumed. Clicks past the last entry or outside the
     * list fall through to the default handling.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Mouse coordinates are truncated to int before the same list hit test used by render.
        int lx = (int) mx - leftPos - LIST_X, ly = (int) my - topPos - LIST_Y;
        if (button == 0 && lx >= 0 && lx < LIST_W && ly >= 0 && ly < ROWS * ROW_H) {
            int i = scroll + ly / ROW_H;
            // Row selection is sent as button id 1000 + row index.
            if (i < blueprints().size()) { click(1000 + i); return true; }
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Moves one row per event whatever the wheel delta, by sign only. A positive scrollY moves
     * toward the top of the list.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        int lx = (int) mx - leftPos - LIST_X, ly = (int) my - topPos - LIST_Y;
        if (lx >= 0 && lx < LIST_W && ly >= 0 && ly < ROWS * ROW_H) {
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(scrollY),
                    Math.max(0, blueprints().size() - ROWS)));
            // Wheel events over the list are consumed even at either limit, so the default
            // handling never sees them.
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }
}
