/*
 * Toggles Superman's X-ray on ability key 4 and keeps a set of nearby entity ids that rendering
 * code can query through seen().
 */
package com.lorrira.client.hero;

import com.lorrira.hero.Hero;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Superman's X-ray vision: every living thing in 64 blocks glows through walls. */
@EventBusSubscriber(modid = "lorrira", value = Dist.CLIENT)
public final class HeroXray {

	private static boolean on;
	private static boolean prev;
	private static final Set<Integer> SEEN = new HashSet<>();

	public static boolean active() {
		return on;
	}

	public static boolean seen(Entity e) {
		return on && SEEN.contains(e.getId());
	}

	/** Enemies glow red, everything else light blue. */
	public static int colour(Entity e) {
		return e instanceof Enemy ? 0xFF4040 : 0x9ED0FF;
	}

	@SubscribeEvent
	public static void onTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer p = mc.player;
		boolean superman = p != null && HeroClient.hero() == Hero.SUPERMAN;
		boolean key = superman && mc.screen == null && HeroClient.down(4);
		// Acts only on the press edge via prev, so holding toggles once; key is only true while
		// Superman with no screen open, which also means p is non-null here.
		if (key && !prev) {
			on = !on;
			p.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, on ? 1.5F : 0.8F);
		}
		prev = key;
		// Leaving Superman forces it off, so on stays true only while p exists.
		if (!superman) {
			on = false;
		}
		if (!on) {
			SEEN.clear();
			return;
		}
		// Rebuilt on tickCount multiples of 10, so a new entity may wait up to 9 ticks; the box
		// reaches 64 blocks on every axis and excludes the player and dead entities.
		if (p.tickCount % 10 == 0) {
			SEEN.clear();
			for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(64.0),
					e2 -> e2 != p && e2.isAlive())) {
				SEEN.add(e.getId());
			}
		}
	}

	private HeroXray() {}
}
