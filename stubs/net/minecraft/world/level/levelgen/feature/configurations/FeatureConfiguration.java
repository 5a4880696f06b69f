// Stand-in for Minecraft's FeatureConfiguration (not the real game): the settings type of a feature.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
