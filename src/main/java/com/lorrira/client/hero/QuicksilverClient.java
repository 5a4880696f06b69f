/*
 * Runs three Quicksilver effects on the client: streak particles behind any fast Quicksilver
 * player, water running for the local player, and a screen overlay while slowing() holds. Each
 * tick handles streaks first, then water running; the overlay is a GUI layer registered below all
 * others that reads the same slot 0 cooldown as slowing().
 */
package com.lorrira.client.hero;

import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.joml.Vector3f;

/** Quicksilver's afterimage streaks, water-run, and the slow-time blur. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class QuicksilverClient {

	private static final DustColorTransitionOptions STREAK = new DustColorTransitionOptions(
			new Vector3f(0.55F, 0.78F, 1.0F), new Vector3f(0.85F, 0.88F, 0.92F), 1.0F);

	public static boolean slowing() {
		// The part of the cooldown above 280 ticks is what the overlay uses as its fade window.
		return HeroClient.hero() == Hero.QUICKSILVER && HeroClient.cooldown(0) > 280;
	}

	@SubscribeEvent
	public static void onTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.isPaused()) {
			return;
		}
		for (AbstractClientPlayer p : mc.level.players()) {
			if (!HeroServer.is(p, Hero.QUICKSILVER)) {
				continue;
			}
			// The local player's blur follows sprinting; others must have moved more than 0.5
			// blocks since the last tick (squared distance 0.25).
			boolean blur = p == mc.player ? p.isSprinting()
					: p.position().distanceToSqr(p.xo, p.yo, p.zo) > 0.25;
			if (blur) {
				Vec3 back = new Vec3(p.xo - p.getX(), 0.0, p.zo - p.getZ());
				for (int i = 0; i < 4; i++) {
					// Particles sit at 0, 0.5, 1 and 1.5 times the last horizontal step behind the
					// player, each at a random height 0.3 to 1.7 above the feet.
					Vec3 at = p.position().add(back.scale(i / 2.0)).add(0.0,
							0.3 + mc.level.random.nextDouble() * 1.4, 0.0);
					mc.level.addParticle(STREAK, at.x, at.y, at.z, 0.0, 0.0, 0.0);
				}
			}
		}
		LocalPlayer me = mc.player;
		if (me == null || !HeroServer.is(me, Hero.QUICKSILVER)) {
			return;
		}
		// Water-run: sprinting on the surface holds him on top of it (client prediction).
		BlockPos below = BlockPos.containing(me.getX(), me.getY() - 0.1, me.getZ());
		// Water counts when the block 0.1 below the feet holds water, or the player is in water
		// without being submerged.
		boolean water = mc.level.getFluidState(below).is(FluidTags.WATER) || me.isInWater() && !me.isUnderWater();
		if (!water || !me.isSprinting() || me.isShiftKeyDown()) {
			return;
		}
		// Read before being overwritten so the splashes below can spray against the old motion.
		Vec3 v = me.getDeltaMovement();
		double surface = below.getY() + 1.0;
		// Rises toward the top of the water block by at most 0.3 per tick: 0.5 below the surface
		// gives 0.3, at or above it gives 0.
		double lift = me.getY() < surface ? Math.min(0.3, surface - me.getY()) : 0.0;
		// Horizontal motion is replaced, not added to: 0.85 along the facing with forward input,
		// otherwise 0.30.
		Vec3 flat = Vec3.directionFromRotation(0.0F, me.getYRot()).scale(me.input.forwardImpulse > 0 ? 0.85 : 0.30);
		me.setDeltaMovement(flat.x, Math.max(lift, 0.0), flat.z);
		me.setOnGround(true);
		me.fallDistance = 0.0F;
		if (me.tickCount % 2 == 0) {
			mc.level.addParticle(ParticleTypes.SPLASH, me.getX(), surface, me.getZ(), v.x * -0.5, 0.2, v.z * -0.5);
			mc.level.addParticle(ParticleTypes.BUBBLE_POP, me.getX(), surface, me.getZ(), 0.0, 0.05, 0.0);
		}
	}

	@SubscribeEvent
	public static void registerLayer(RegisterGuiLayersEvent event) {
		event.registerBelowAll(ResourceLocation.fromNamespaceAndPath("lorrira", "quicksilver_slow"),
				QuicksilverClient::render);
	}

	/** The world slowing around him: a cool blue-grey wash plus dark bands at the edges. */
	private static void render(GuiGraphics g, DeltaTracker delta) {
		if (!slowing() || Minecraft.getInstance().options.hideGui) {
			return;
		}
		int left = HeroClient.cooldown(0) - 280;
		// k is 0 when left is 0 or 120 and 1 from 10 to 110, so the tint ramps over 10 ticks at
		// each end; left 115 gives 0.5.
		float k = Mth.clamp(Math.min(120 - left, left) / 10.0f, 0f, 1f); // ease in and out
		int w = g.guiWidth();
		int h = g.guiHeight();
		g.fill(0, 0, w, h, ((int) (60 * k) << 24) | 0x5A7896);
		// Bands are 4 px strips reaching a sixth of the larger screen side, alpha falling linearly
		// from 110*k at the edge; a 480x270 screen gives 80 px in 20 strips per side.
		int edge = Math.max(w, h) / 6;
		for (int i = 0; i < edge; i += 4) {
			int c = ((int) (110 * k * (1f - (float) i / edge)) << 24) | 0x0E1420;
			g.fill(0, i, w, i + 4, c);
			g.fill(0, h - i - 4, w, h - i, c);
			g.fill(i, 0, i + 4, h, c);
			g.fill(w - i - 4, 0, w - i, h, c);
		}
	}

	private QuicksilverClient() {}
}
