// Stand-in for Minecraft's DifficultyInstance (not the real game): the local difficulty from world difficulty, time and moon.
package net.minecraft.world;

import net.minecraft.util.Mth;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculateDifficulty(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    public Difficulty getDifficulty() {
        return base;
    }

    /** Grows with the world's age (over 60 days), the time players spent here (50 days) and the moon. */
    private static float calculateDifficulty(Difficulty difficulty, long levelTime, long inhabitedTime, float moon) {
        if (difficulty == Difficulty.PEACEFUL) return 0.0f;
        boolean hard = difficulty == Difficulty.HARD;
        float scale = 0.75f;
        float worldAge = Mth.clamp((levelTime - 72000.0f) / 1440000.0f, 0.0f, 1.0f) * 0.25f;
        scale += worldAge;
        float local = 0.0f;
        local += Mth.clamp(inhabitedTime / 3600000.0f, 0.0f, 1.0f) * (hard ? 1.0f : 0.75f);
        local += Mth.clamp(moon * 0.25f, 0.0f, worldAge);
        if (difficulty == Difficulty.EASY) local *= 0.5f;
        scale += local;
        return difficulty.ordinal() * scale;
    }
}
