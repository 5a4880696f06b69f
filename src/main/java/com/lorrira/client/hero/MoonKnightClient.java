/*
 * Applies Moon Knight's glide on the client by reshaping the local player's velocity each tick,
 * and exposes whether it did for the pose code.
 */
package com.lorrira.client.hero;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Moon Knight's glide: a slow descent while holding jump in the air. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class MoonKnightClient {

	private static boolean gliding;

	/** Whether the local player glided this tick, used for the glide pose. */
	public static boolean gliding() {
		return gliding;
	}

	@SubscribeEvent
	public static void onTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer p = mc.player;
		// Reset first so every tick that exits early reports false.
		gliding = false;
		if (p == null || mc.screen != null || !HeroServer.is(p, Hero.MOON_KNIGHT) || p.onGround() || p.isInWater()
				|| p.getAbilities().flying || !p.input.jumping) {
			return;
		}
		Vec3 v = p.getDeltaMovement();
		// Only a descent is slowed; rising or level motion is left alone.
		if (v.y >= 0.0) {
			return;
		}
		gliding = true;
		// Adds a 0.05 push along the facing and caps horizontal speed at 0.7: 0.68 plus the push
		// is 0.73, scaled back to 0.7, while a fall of -0.5 becomes -0.10.
		Vec3 flat = Vec3.directionFromRotation(0.0F, p.getYRot()).scale(0.05);
		Vec3 h = new Vec3(v.x, 0.0, v.z).add(flat);
		if (h.length() > 0.7) {
			h = h.normalize().scale(0.7);
		}
		p.setDeltaMovement(h.x, Math.max(v.y, -0.10), h.z);
		// Cleared every glide tick, so landing from a glide carries no built-up fall distance.
		p.fallDistance = 0.0F;
	}

	private MoonKnightClient() {}
}
