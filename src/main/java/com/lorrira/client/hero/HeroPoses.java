/*
 * Overrides model part rotations for a player based on hero state, leaving non-player entities
 * untouched. Checks run in a fixed order (surfboard, Iron Spider glide, Moon Knight glide,
 * Superman flight) and each matching branch returns, so at most one pose applies per call.
 */
package com.lorrira.client.hero;

import com.lorrira.client.FlightPoseClient;
import com.lorrira.hero.Hero;
import com.lorrira.hero.HeroServer;
import com.lorrira.hero.surfer.SurfboardEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Hero-specific poses applied to the player model. */
public final class HeroPoses {

	public static void apply(HumanoidModel<?> m, LivingEntity entity, float age) {
		if (!(entity instanceof Player p)) {
			return;
		}
		if (p.getVehicle() instanceof SurfboardEntity) {
			// Surfer: split stance on the board, arms out to the sides for balance.
			float sway = Mth.sin(age * 0.08F);
			m.rightLeg.xRot = -0.45F;
			m.leftLeg.xRot = 0.35F;
			m.rightLeg.zRot = 0.06F;
			m.leftLeg.zRot = -0.06F;
			m.rightLeg.yRot = 0.3F;
			m.leftLeg.yRot = 0.3F;
			m.rightArm.zRot = 1.15F + sway * 0.08F; // arms raised to the side, swaying gently
			m.leftArm.zRot = -1.15F + sway * 0.08F;
			m.rightArm.xRot = -0.1F;
			m.leftArm.xRot = 0.1F;
			m.body.xRot = 0.12F;
			return;
		}
		if (FlightPoseClient.ironSpiderGliding(p)) {
			float flutter = Mth.sin(age * 0.9F) * 0.025F;
			m.rightArm.zRot = 1.45F + flutter; // arms spread wide
			m.leftArm.zRot = -1.45F - flutter;
			m.rightArm.xRot = 0.0F;
			m.leftArm.xRot = 0.0F;
			m.rightArm.yRot = 0.0F;
			m.leftArm.yRot = 0.0F;
			m.rightLeg.xRot = 0.05F;
			m.leftLeg.xRot = 0.05F;
			m.rightLeg.zRot = 0.14F; // legs slightly apart
			m.leftLeg.zRot = -0.14F;
			// Any downward pitch is cut to zero before the 0.9 offset, so the head always ends at
			// least that far tilted.
			m.head.xRot = Math.min(m.head.xRot, 0.0F) - 0.9F; // eyes up at the sky
			return;
		}
		Hero hero = HeroServer.wearing(p);
		// The local player uses the flag set by the glide tick handler; other players are judged
		// from their last vertical step, which must be downward but smaller than 0.2 blocks.
		boolean glide = hero == Hero.MOON_KNIGHT && !p.onGround() && (p == Minecraft.getInstance().player
				? MoonKnightClient.gliding()
				: (p.getY() - p.yo) > -0.2 && (p.getY() - p.yo) < 0);
		if (glide) {
			m.rightArm.zRot = 1.35F;
			m.leftArm.zRot = -1.35F;
			m.rightArm.xRot = 0.15F;
			m.leftArm.xRot = 0.15F;
			m.rightLeg.xRot = 0.1F;
			m.leftLeg.xRot = 0.1F;
			return;
		}
		// Superman: arm straight up when flying.
		if (hero == Hero.SUPERMAN && !p.onGround()
				&& (p.getAbilities().flying || (p.getY() - p.yo) > -0.3)
				&& p.position().distanceToSqr(p.xo, p.yo, p.zo) > 0.16) {
			// Applies only while airborne, either flying or falling slower than 0.3 blocks per
			// tick, and after moving more than 0.4 blocks (squared distance 0.16) since the last
			// tick; only the right arm changes.
			m.rightArm.xRot = -3.0415928F;
			m.rightArm.zRot = 0.05F;
			m.rightArm.yRot = 0.0F;
		}
	}

	private HeroPoses() {}
}
