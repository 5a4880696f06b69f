/*
 * Tracks nanotech weapon forms per player in static maps holding the selected form, per-form
 * reload times and whether the shield is raised. select switches form and records in the chest
 * item whether a blade form is out, and fire acts on the selected form, spawning beams or blast
 * entities under a game-time cooldown or raising and lowering the shield. The player tick handler
 * drops form and shield state when the suit comes off, applies the bare-handed attack-speed bonus
 * and runs the raised shield. The damage handler cuts frontal damage under the shield and adds
 * blade damage and the energy-blade cleave. forget removes all entries for one player.
 */
package com.lorrira.suit;

import com.lorrira.registry.ModParticles;
import com.lorrira.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The nanosuit's weapon forms: selecting and firing them, and the passive effects of the blades
 * and the shield.
 */
@EventBusSubscriber(modid = "lorrira")
public final class NanoWeapons {

	/**
	 * Form indices; select rejects anything outside 0 to COUNT - 1, and KEYS and COOLDOWN are
	 * indexed by these values.
	 */
	public static final int REPULSORS = 0, CANNON = 1, CLUSTER = 2, MISSILES = 3,
			ENERGY_BLADE = 4, NANO_BLADES = 5, SHIELD = 6, ZERO = 7, COUNT = 8;
	/**
	 * Suffixes of the nano.lorrira.* message shown when a form is selected.
	 */
	public static final String[] KEYS = {"repulsors", "cannon", "cluster", "missiles",
			"energy_blade", "nano_blades", "shield", "zero"};
	/** Reload, in ticks, per form. */
	private static final int[] COOLDOWN = {0, 40, 25, 100, 0, 0, 0, 600};
	/**
	 * A fixed id lets the attack-speed modifier be updated in place and removed without stacking.
	 */
	private static final ResourceLocation SWING = ResourceLocation.fromNamespaceAndPath("lorrira", "nano_blade_speed");

	/**
	 * A player with no entry counts as REPULSORS.
	 */
	private static final Map<UUID, Integer> FORM = new HashMap<>();
	/**
	 * Next ready game time keyed by "uuid/form", so each form reloads on its own; forget removes
	 * these keys by uuid prefix.
	 */
	private static final Map<String, Long> READY = new HashMap<>();
	/**
	 * Cleared on every form change and when the suit comes off.
	 */
	private static final Map<UUID, Boolean> SHIELD_UP = new HashMap<>();
	/** Set while the energy blade's cleave hits land, so they don't re-enter onDamage and cleave back. */
	private static boolean cleaving;

	private NanoWeapons() {}

	public static int form(Player player) {
		return FORM.getOrDefault(player.getUUID(), REPULSORS);
	}

	private static boolean wearing(Player player) {
		SuitTier tier = SuitHelper.getWornTier(player);
		return tier != null && tier.isNanotech();
	}

	public static void select(ServerPlayer player, int newForm) {
		if (!wearing(player) || newForm < 0 || newForm >= COUNT) return;
		// A shorted suit also blocks changing form.
		if (SuitAbilities.suitShorted(player, SuitTier.MARK_50)) return;
		FORM.put(player.getUUID(), newForm);
		// Switching back to the shield leaves it lowered until the key is pressed again.
		SHIELD_UP.remove(player.getUUID());
		var chest = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
		boolean blades = newForm == ENERGY_BLADE || newForm == NANO_BLADES;
		// Written on every selection, so BladesOut is true for the two blade forms and reset to
		// false for the others.
		CustomData.update(DataComponents.CUSTOM_DATA, chest, tag -> tag.putBoolean("BladesOut", blades));
		ServerLevel level = player.serverLevel();
		Vec3 fx = player.position().add(0, 1.1, 0);
		level.sendParticles(com.lorrira.nano.NanoTech.NANITES, fx.x, fx.y, fx.z, 24, 0.35, 0.3, 0.35, 0.02);
		level.sendParticles(com.lorrira.nano.NanoTech.NANITES_GOLD, fx.x, fx.y, fx.z, 10, 0.35, 0.3, 0.35, 0.02);
		level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
				ModSounds.NANO_FORM.get(), SoundSource.PLAYERS, 0.8f, 1f);
		player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
				"nano.lorrira." + KEYS[newForm]), true);
	}

	/**
	 * Fires the selected form, or raises and lowers the shield.
	 * @param active true on press, false on release
	 */
	public static void fire(ServerPlayer player, boolean active) {
		if (!wearing(player) || SuitAbilities.suitShorted(player, SuitTier.MARK_50)) return;
		int weapon = form(player);
		if (weapon == SHIELD) {
			// The shield follows the key: press raises it, release lowers it.
			SHIELD_UP.put(player.getUUID(), active);
			if (active) {
				player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
						SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.7f, 1.4f);
			}
			return;
		}
		// Other forms act only on press, and blades and repulsors have no fire action here; blades
		// work through onDamage.
		if (!active || weapon == ENERGY_BLADE || weapon == NANO_BLADES || weapon == REPULSORS) return;

		ServerLevel level = player.serverLevel();
		long now = level.getGameTime();
		String timerKey = player.getUUID() + "/" + weapon;
		long ready = READY.getOrDefault(timerKey, 0L);
		if (now < ready) {
			// Remaining ticks rounded up to whole seconds, e.g. 21 ticks left shows (21 + 19) / 20
			// = 2.
			player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
					"message.lorrira.nano.reloading", (ready - now + 19) / 20), true);
			return;
		}
		// The reload starts before anything spawns; the missile branch removes it again when there
		// are no targets.
		READY.put(timerKey, now + COOLDOWN[weapon]);
		Vec3 look = player.getLookAngle();
		// Launch point 0.8 blocks along the look from the eyes and 0.35 lower.
		Vec3 shape = player.getEyePosition().add(look.scale(0.8)).add(0, -0.35, 0);

		switch (weapon) {
			case ZERO -> {
				// ZERO fires a boosted unibeam and has the longest reload, 600 ticks.
				var beam = new UnibeamEntity(level, player).boost(3f);
				level.addFreshEntity(beam);
				level.playSound(null, player.getX(), player.getY() + 1.2, player.getZ(),
						ModSounds.UNIBEAM_CHARGE.get(), SoundSource.PLAYERS, 1.3f, 0.6f);
				player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
						"nano.lorrira.zero.firing"), true);
			}
			case CANNON -> {
				// One fast blast from the launch point; the player is pushed back horizontally
				// against the look, and hurtMarked sends the new velocity to the client.
				var blast = new RepulsorBlastEntity(level, player, 28f);
				blast.setPos(shape.x, shape.y, shape.z);
				blast.setDeltaMovement(look.scale(3.0));
				level.addFreshEntity(blast);
				level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
						ModSounds.REPULSOR.get(), SoundSource.PLAYERS, 1.4f, 0.55f);
				level.sendParticles(ModParticles.FLASH.get(), shape.x, shape.y, shape.z, 1, 0, 0, 0, 0);
				player.push(-look.x * 0.4, 0.05, -look.z * 0.4);
				player.hurtMarked = true;
			}
			case CLUSTER -> {
				for (int i = 0; i < 6; i++) {
					// Six bolts, each with the look vector jittered by up to ±0.1 horizontally and
					// ±0.07 vertically, renormalized and scaled to 2.4.
					Vec3 spread = look.add((level.random.nextDouble() - 0.5) * 0.2,
							(level.random.nextDouble() - 0.5) * 0.14,
							(level.random.nextDouble() - 0.5) * 0.2).normalize();
					var bolt = new RepulsorBlastEntity(level, player, 7f);
					bolt.setPos(shape.x, shape.y, shape.z);
					bolt.setDeltaMovement(spread.scale(2.4));
					level.addFreshEntity(bolt);
				}
				level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
						ModSounds.REPULSOR.get(), SoundSource.PLAYERS, 1.1f, 1.3f);
			}
			case MISSILES -> {
				// Up to six nearest enemies in sight.
				var targets = level.getEntitiesOfClass(LivingEntity.class,
						player.getBoundingBox().inflate(32), e -> e instanceof Enemy && e.isAlive()
								&& player.hasLineOfSight(e)).stream()
						.sorted(java.util.Comparator.comparingDouble((LivingEntity e) -> e.distanceToSqr(player)))
						.limit(6).toList();
				if (targets.isEmpty()) {
					READY.remove(timerKey); // nothing fired, so no reload
					player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
							"message.lorrira.nano.no_targets"), true);
					return;
				}
				// Always six missiles; with fewer targets they cycle, e.g. two targets get three
				// each.
				for (int i = 0; i < 6; i++) {
					var target = targets.get(i % targets.size());
					double side = (i % 2 == 0 ? 1 : -1) * 0.5; // leave the shoulders alternately
					double yawRad = Math.toRadians(player.yBodyRot);
					// Launch points alternate 0.5 to either side of the body and rise 0.15 per
					// pair: heights 1.5, 1.5, 1.65, 1.65, 1.8, 1.8.
					Vec3 from = player.position().add(Math.cos(yawRad) * side, 1.5 + (i / 2) * 0.15,
							Math.sin(yawRad) * side);
					var missile = new RepulsorBlastEntity(level, player, 9f).homing(target.getId());
					missile.setPos(from.x, from.y, from.z);
					// Missiles leave sideways and upward with 0.6 of the look added, and home on
					// their target's id.
					missile.setDeltaMovement(new Vec3(Math.cos(yawRad) * side, 0.6, Math.sin(yawRad) * side)
							.add(look.scale(0.6)));
					level.addFreshEntity(missile);
				}
				level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
						ModSounds.ROCKET.get(), SoundSource.PLAYERS, 1f, 1.6f);
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		boolean wearing = wearing(player);
		int weapon = wearing ? form(player) : REPULSORS;
		// Taking off the suit drops form and shield, but reload times in READY remain.
		if (!wearing && FORM.containsKey(player.getUUID())) {
			FORM.remove(player.getUUID());
			SHIELD_UP.remove(player.getUUID());
		}
		// Bare-handed nano-blades swing faster.
		var speed = player.getAttribute(Attributes.ATTACK_SPEED);
		if (speed != null) {
			// The bonus needs an empty main hand; otherwise an existing modifier is removed, which
			// also covers leaving the form or the suit.
			if (weapon == NANO_BLADES && player.getMainHandItem().isEmpty()) {
				speed.addOrUpdateTransientModifier(new AttributeModifier(SWING, 2.5,
						AttributeModifier.Operation.ADD_VALUE));
			} else if (speed.hasModifier(SWING)) {
				speed.removeModifier(SWING);
			}
		}
		if (weapon == SHIELD && Boolean.TRUE.equals(SHIELD_UP.get(player.getUUID()))) {
			ServerLevel level = player.serverLevel();
			// Slowness II for 6 ticks, renewed every tick while the shield is up.
			player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 6, 1, false, false));
			Vec3 look = player.getLookAngle();
			Vec3 center = player.getEyePosition().add(look.scale(1.0)).add(0, -0.4, 0);
			// Every other tick, an 8-point ring of radius 0.7 is drawn in the vertical plane
			// facing the look, alternating the two nanite particles.
			if (player.tickCount % 2 == 0) {
				Vec3 across = new Vec3(-look.z, 0, look.x).normalize();
				for (int i = 0; i < 8; i++) {
					double theta = i * Math.PI / 4;
					Vec3 point = center.add(across.scale(Math.cos(theta) * 0.7))
							.add(0, Math.sin(theta) * 0.7, 0);
					level.sendParticles(i % 2 == 0 ? com.lorrira.nano.NanoTech.NANITES
							: com.lorrira.nano.NanoTech.NANITES_GOLD, point.x, point.y, point.z,
							1, 0, 0, 0, 0);
				}
			}
			for (Entity e : level.getEntities(player, player.getBoundingBox().inflate(3),
					candidate -> candidate instanceof Projectile proj
							&& proj.getOwner() != player)) {
				Vec3 toProjectile = e.position().subtract(player.position()).normalize();
				// Projectiles owned by someone else within 3 blocks and in front (dot above 0.3,
				// about 72 degrees off the look) are sent straight away from the player at 70% of
				// their speed, but at least 0.8.
				if (toProjectile.dot(look) > 0.3) {
					e.setDeltaMovement(toProjectile.scale(Math.max(0.8,
							e.getDeltaMovement().length() * 0.7)));
					// hasImpulse makes the new motion reach clients.
					e.hasImpulse = true;
					level.sendParticles(ModParticles.ELECTRIC.get(), e.getX(), e.getY(), e.getZ(), 4, 0.1, 0.1, 0.1, 0.05);
				}
			}
		}
	}

	@SubscribeEvent
	public static void onDamage(LivingIncomingDamageEvent event) {
		if (event.getEntity() instanceof Player player && wearing(player)
				&& form(player) == SHIELD && Boolean.TRUE.equals(SHIELD_UP.get(player.getUUID()))) {
			Vec3 from = event.getSource().getSourcePosition();
			// Damage whose source position lies within about 78 degrees of the look (dot above
			// 0.2) drops to 15%; damage without a source position is never reduced.
			if (from != null && from.subtract(player.position()).normalize().dot(player.getLookAngle()) > 0.2) {
				event.setAmount(event.getAmount() * 0.15f);
				player.level().playSound(null, player.getX(), player.getY() + 1, player.getZ(),
						SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 1.3f);
			}
		}
		// Bare-handed hits with a blade form deal extra damage; the energy blade also cleaves nearby mobs.
		if (!cleaving && event.getSource().getDirectEntity() instanceof Player player
				&& event.getSource().getEntity() == player && event.getSource().is(DamageTypes.PLAYER_ATTACK)
				&& Jackhammers.isSwing(event) && player.getMainHandItem().isEmpty() && wearing(player)) {
			// The guard matches only the player's own bare-handed melee swing while suited,
			// checked through Jackhammers.isSwing.
			int weapon = form(player);
			if (weapon != ENERGY_BLADE && weapon != NANO_BLADES) return;
			// A flat bonus added after any shield reduction: +14 for the energy blade, +8 for the
			// nano blades.
			event.setAmount(event.getAmount() + (weapon == ENERGY_BLADE ? 14f : 8f));
			LivingEntity target = event.getEntity();
			if (player.level() instanceof ServerLevel level) {
				level.sendParticles(ModParticles.SLASH.get(), target.getX(), target.getY(0.5), target.getZ(), 1, 0, 0, 0, 0);
				level.playSound(null, target.getX(), target.getY(), target.getZ(),
						SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1f, weapon == ENERGY_BLADE ? 0.8f : 1.5f);
				if (weapon == ENERGY_BLADE) {
					// finally resets the flag even if a hurt call throws, so later hits are not
					// skipped.
					cleaving = true;
					try {
						// The cleave deals 9 to each other living, non-player, non-allied entity
						// within 1.8 blocks of the struck target.
						for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
								target.getBoundingBox().inflate(1.8),
								e -> e != target && e != player && !e.isAlliedTo(player) && !(e instanceof Player))) {
							other.hurt(level.damageSources().playerAttack(player), 9f);
						}
					} finally {
						cleaving = false;
					}
				}
			}
		}
	}

	/** Clears everything kept for a player. */
	public static void forget(UUID player) {
		FORM.remove(player);
		SHIELD_UP.remove(player);
		// Every key starting with the uuid string goes, covering the reload times of every form.
		READY.keySet().removeIf(key -> key.startsWith(player.toString()));
	}
}
