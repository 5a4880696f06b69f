// Stand-in for Minecraft's DamageType (not the real game): a kind of damage (message id, exhaustion).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
