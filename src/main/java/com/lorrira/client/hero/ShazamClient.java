/*
 * Sends a transform request to the server on the tick the disassemble key goes down, if the local
 * player is not already Shazam and has a Shazam bolt in inventory or accessories.
 */
package com.lorrira.client.hero;

import com.lorrira.accessory.Accessories;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;
import com.lorrira.network.AbilityPayload;
import com.lorrira.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shazam's transformation: pressing the disassemble key while carrying a Shazam bolt asks the server to transform. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class ShazamClient {

	private static boolean prev;

	@SubscribeEvent
	public static void onTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer p = mc.player;
		// Counts only with a player and no open screen; prev stores it every tick so holding the
		// key sends one request.
		boolean key = p != null && mc.screen == null && ClientSuitEvents.DISASSEMBLE_KEY.isDown();
		if (key && !prev && !HeroServer.is(p, Hero.SHAZAM) && (p.getInventory().countItem(ModItems.SHAZAM_BOLT.get()) > 0
				|| Accessories.has(p, ModItems.SHAZAM_BOLT.get()))) {
			PacketDistributor.sendToServer(new AbilityPayload(88, true));
		}
		prev = key;
	}

	private ShazamClient() {}
}
