/*
 * Renders flat textured wing quads behind Wasp and Blue Beetle wearers, and registers itself plus
 * the beetle arm layer on every player renderer. Each frame it follows the model body's transform,
 * then draws two wings per side for Wasp or one per side for Blue Beetle, each quad emitted with
 * both windings. How far the wings spread depends on whether the player counts as flying, and a
 * sine of frame time drives the flapping.
 */
package com.lorrira.client.hero;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;

/** Hero wings drawn over the back: translucent for Wasp, opaque for Blue Beetle. */
public class HeroWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	private static final ResourceLocation WASP = ResourceLocation.fromNamespaceAndPath("lorrira",
			"textures/entity/wasp_wings.png");
	private static final ResourceLocation BEETLE = ResourceLocation.fromNamespaceAndPath("lorrira",
			"textures/entity/blue_beetle_wings.png");

	public HeroWingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	/**
	 * Airborne, not in water, and either in ability flight or not falling faster than 0.3 blocks
	 * per tick, so a short drop keeps the wings open.
	 */
	private static boolean flying(AbstractClientPlayer p) {
		return !p.onGround() && (p.getAbilities().flying || (p.getY() - p.yo) > -0.3) && !p.isInWater();
	}

	@Override
	public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float pt, float age, float netHeadYaw, float headPitch) {
		Hero hero = HeroServer.wearing(player);
		if (player.isInvisible() || (hero != Hero.WASP && hero != Hero.BLUE_BEETLE)) {
			return;
		}
		boolean wasp = hero == Hero.WASP;
		boolean fly = flying(player);
		// The pop at the end of render undoes this push; the body transform applied next makes the
		// wings follow the model body's rotation.
		pose.pushPose();
		((PlayerModel<?>) getParentModel()).body.translateAndRotate(pose);
		pose.translate(0.0F, 0.15F, 0.16F);
		// Both heroes use the translucent type; Blue Beetle looks opaque only because its vertices
		// carry alpha 255.
		VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(wasp ? WASP : BEETLE));
		// Adding the partial tick gives a time value that moves smoothly between ticks for the
		// flap sine.
		float t = age + pt;
		if (wasp) {
			// Wasp wings: a big forewing plus a small hindwing per side, beating in opposite phase.
			float flap = fly ? Mth.sin(t * 3.1F) * 0.5F : 0.0F;
			for (int side = -1; side <= 1; side += 2) {
				// The forewing uses the texture's top half and the hindwing the bottom half; in
				// flight flap swings the forewing spread between 0.05 and 1.05 and the hindwing
				// between -0.05 and 0.95, and on the ground they rest at 0.15 and 0.12.
				wing(pose, vc, light, side, fly ? 0.55F + flap : 0.15F, -0.25F, 0.55F, 0.75F, 0.0F, 0.5F, 230);
				wing(pose, vc, light, side, fly ? 0.45F - flap : 0.12F, 0.35F, 0.42F, 0.55F, 0.5F, 1.0F, 230);
			}
		} else {
			// Beetle wings: opaque, open in a slow buzz while flying, fold flat on the ground.
			float open = fly ? 1.0F : 0.0F;
			float buzz = fly ? Mth.sin(t * 2.6F) * 0.15F : 0.0F;
			for (int side = -1; side <= 1; side += 2) {
				// Spread is 0.08 on the ground; in flight it oscillates between 0.83 and 1.13 as
				// buzz ranges over ±0.15.
				wing(pose, vc, light, side, 0.08F + open * (0.9F + buzz), 0.0F, 0.42F, 0.80F, 0.0F, 1.0F, 255);
			}
		}
		pose.popPose();
	}

	/** One wing: pivot at the shoulder, sweep out and up, quad in the texture's v range. */
	private static void wing(PoseStack pose, VertexConsumer vc, int light, int side, float spread, float droop,
			float w, float h, float v0, float v1, int alpha) {
		// side is -1 or 1 and mirrors both rotations and the quad's x extent; droop adds to the
		// fixed 0.35 raise, so the Wasp hindwing (0.35 droop) rises to 0.7 while the forewing
		// (-0.25) rises only 0.1.
		pose.pushPose();
		pose.mulPose(Axis.YP.rotation(side * spread)); // fan outward
		pose.mulPose(Axis.ZP.rotation(side * (0.35F + droop))); // raise above the back
		Matrix4f m = pose.last().pose();
		PoseStack.Pose last = pose.last();
		// The quad runs from the pivot out to side*w along x and up to h along y, with u from 0 to
		// 1 and v across the given range.
		float x = side * w;
		int a = alpha;
		vertex(vc, m, last, 0.0F, 0.0F, 0.0F, 0.0F, v0, light, a);
		vertex(vc, m, last, x, 0.0F, 0.0F, 1.0F, v0, light, a);
		vertex(vc, m, last, x, h, 0.0F, 1.0F, v1, light, a);
		vertex(vc, m, last, 0.0F, h, 0.0F, 0.0F, v1, light, a);
		vertex(vc, m, last, 0.0F, h, 0.0F, 0.0F, v1, light, a); // reversed winding so the back face shows too
		vertex(vc, m, last, x, h, 0.0F, 1.0F, v1, light, a);
		vertex(vc, m, last, x, 0.0F, 0.0F, 1.0F, v0, light, a);
		vertex(vc, m, last, 0.0F, 0.0F, 0.0F, 0.0F, v0, light, a);
		pose.popPose();
	}

	private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose last, float x, float y, float z,
			float u, float v, int light, int a) {
		// White vertex colour leaves the texture unchanged apart from alpha; the normal is a fixed
		// +Z in the wing's local space, transformed by the current pose.
		vc.addVertex(m, x, y, z).setColor(255, 255, 255, a).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light).setNormal(last, 0.0F, 0.0F, 1.0F);
	}

	/** Attach the hero layers to every skin's player renderer. */
	@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
	public static final class Registration {
		@SubscribeEvent
		public static void addLayers(EntityRenderersEvent.AddLayers event) {
			// Skins whose renderer is not a PlayerRenderer get no layers.
			for (PlayerSkin.Model model : event.getSkins()) {
				if (event.getSkin(model) instanceof PlayerRenderer renderer) {
					renderer.addLayer(new HeroWingsLayer(renderer));
					renderer.addLayer(new BeetleArmLayer(renderer));
				}
			}
		}

		private Registration() {}
	}
}
