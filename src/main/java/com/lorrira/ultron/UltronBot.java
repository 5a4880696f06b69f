package com.lorrira.ultron;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Shared by Ultron's bodies: they spare each other's damage and speak in chat.
 */
public interface UltronBot {

	/** Whether damage done by {@code source} comes from an Ultron or its projectile. */
	static boolean friendlyFire(DamageSource source) {
		Entity attacker = source.getEntity();
		Entity direct = source.getDirectEntity();
		// Either the credited attacker or the entity that directly dealt the damage counts.
		if (attacker instanceof UltronBot || direct instanceof UltronBot) return true;
		// A projectile counts too when its owner is an Ultron.
		return direct instanceof Projectile p
			&& p.getOwner() instanceof UltronBot;
	}

	/** Sends a line from {@code speaker} to the players within 48 blocks. */
	static void say(LivingEntity speaker, String key) {
		// Does nothing on the client.
		if (!(speaker.level() instanceof ServerLevel level)) return;
		Component line = Component.translatable("entity.lorrira.ultron")
			.withStyle(ChatFormatting.DARK_RED)
			.append(Component.literal(": ").withStyle(ChatFormatting.DARK_RED))
			.append(Component.translatable(key)
				.withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
		for (ServerPlayer p : level.players())
			if (p.distanceToSqr(speaker) < 48 * 48) p.sendSystemMessage(line);
	}
}
