/*
 * Draws the hero status panel as a GUI layer above all others, skipped unless a hero is active,
 * the GUI is shown, the suit HUD is enabled and a player exists. The panel is sized from the hero
 * first: one row per held ability slot out of seven, plus an energy bar when the hero has energy.
 * For Green Arrow it also shows the selected trick arrow, its ammo count and the multi flag from
 * the bow in hand.
 */
package com.lorrira.client.hero;

import com.lorrira.client.SuitHud;
import com.lorrira.hero.Hero;
import com.lorrira.hero.arrow.GreenArrowBowItem;
import com.lorrira.hero.arrow.TrickArrowEntity;
import com.lorrira.registry.ModItems;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class HeroHud {

	private HeroHud() {}

	/**
	 * Clamps alpha into the top byte and keeps only rgb's low 24 bits, so argb(300, 0x123456)
	 * gives 0xFF123456.
	 */
	private static int argb(int a, int rgb) {
		return (Mth.clamp(a, 0, 255) << 24) | (rgb & 0xffffff);
	}

	@SubscribeEvent
	public static void registerLayer(RegisterGuiLayersEvent event) {
		event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("lorrira", "hero_hud"),
				HeroHud::render);
	}

	private static void render(GuiGraphics g, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		Hero hero = HeroClient.hero();
		if (hero == null || mc.options.hideGui || !SuitHud.isEnabled() || mc.player == null) {
			return;
		}
		Font font = mc.font;
		int rows = 0;
		for (int i = 0; i < 7; i++) {
			if (hero.has(i)) {
				rows++;
			}
		}
		int w = 118;
		// A 14 px title strip, 8 px for the energy bar and 10 px per ability row; three abilities
		// with energy give 52, placed 30 px above the screen bottom.
		int h = 14 + (hero.maxEnergy > 0 ? 8 : 0) + rows * 10;
		int x = 6;
		int y = g.guiHeight() - h - 30;
		g.fill(x, y, x + w, y + h, argb(112, 0x0A0A0E));
		g.fill(x, y, x + 2, y + h, argb(230, hero.colour));
		g.drawString(font, hero.displayName.toUpperCase(Locale.ROOT), x + 6, y + 3, argb(240, hero.colour), false);
		int ry = y + 14;
		if (hero == Hero.GREEN_ARROW) {
			// Prefers the main hand; if neither hand holds the bow, the offhand stack is taken and
			// the next check rejects it.
			ItemStack bow = mc.player.getMainHandItem().is(ModItems.GREEN_ARROW_BOW.get())
					? mc.player.getMainHandItem()
					: mc.player.getOffhandItem();
			if (bow.is(ModItems.GREEN_ARROW_BOW.get())) {
				int type = GreenArrowBowItem.type(bow);
				int count = mc.player.getInventory().countItem(GreenArrowBowItem.ammoFor(type));
				String s = Component
						.translatable("tooltip.lorrira.trick_arrow." + TrickArrowEntity.NAMES[type] + ".name")
						.getString()
						+ " x" + count + (GreenArrowBowItem.multi(bow) ? "  MULTI" : "");
				g.drawString(font, s, x + w - 5 - font.width(s), y + 3, argb(220, 0xD8F0D0), false);
			}
		}
		if (hero.maxEnergy > 0) {
			float e = Mth.clamp(HeroClient.energy() / hero.maxEnergy, 0f, 1f);
			g.fill(x + 6, ry, x + w - 6, ry + 4, argb(120, 0x202028));
			// The fill spans the 106 px inner width scaled by e, so half energy fills 53 px.
			g.fill(x + 6, ry, x + 6 + Math.round((w - 12) * e), ry + 4, argb(230, hero.colour));
			ry += 8;
		}
		for (int i = 0; i < 7; i++) {
			if (!hero.has(i)) {
				continue;
			}
			int cd = HeroClient.cooldown(i);
			String key = HeroClient.keyName(i);
			g.drawString(font, key, x + 6, ry, argb(230, 0xF2D35A), false);
			// Keeps at least 10 px for the key label so short key names still line up the ability
			// names.
			g.drawString(font, hero.abilities[i], x + 6 + Math.max(10, font.width(key) + 4), ry,
					argb(cd > 0 ? 140 : 230, 0xEDEDED), false);
			if (cd > 0) {
				// Rounds ticks up to whole seconds: 21 ticks shows 2s, 20 shows 1s.
				String s = ((cd + 19) / 20) + "s";
				g.drawString(font, s, x + w - 5 - font.width(s), ry, argb(220, 0xFF9A5A), false);
			}
			ry += 10;
		}
	}
}
