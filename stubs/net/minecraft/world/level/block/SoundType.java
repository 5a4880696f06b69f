// Stand-in for Minecraft's SoundType (not the real game): a block's sound group (volume and pitch; nothing is played).
package net.minecraft.world.level.block;

/**
 * Records only a volume and a pitch for each group. Unlike Minecraft's SoundType, no group here
 * carries break, step, place, hit or fall sound events.
 */
public class SoundType {
    public static final SoundType EMPTY = new SoundType(1.0f, 1.0f);
    public static final SoundType STONE = new SoundType(1.0f, 1.0f);
    public static final SoundType WOOD = new SoundType(1.0f, 1.0f);
    public static final SoundType GRAVEL = new SoundType(1.0f, 1.0f);
    public static final SoundType GRASS = new SoundType(1.0f, 1.0f);
    public static final SoundType GLASS = new SoundType(1.0f, 1.0f);
    public static final SoundType WOOL = new SoundType(1.0f, 1.0f);
    public static final SoundType SAND = new SoundType(1.0f, 1.0f);
    public static final SoundType SNOW = new SoundType(1.0f, 1.0f);
    public static final SoundType METAL = new SoundType(1.0f, 1.5f);
    public static final SoundType AMETHYST = new SoundType(1.0f, 1.0f);
    public static final SoundType SLIME_BLOCK = new SoundType(1.0f, 1.0f);
    public static final SoundType LANTERN = new SoundType(1.0f, 1.0f);
    public static final SoundType CHAIN = new SoundType(1.0f, 1.0f);
    public static final SoundType DEEPSLATE = new SoundType(1.0f, 1.0f);
    public static final SoundType COPPER = new SoundType(1.0f, 1.0f);
    public static final SoundType ANVIL = new SoundType(0.3f, 1.0f);

    public final float volume;
    public final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getPitch() {
        return pitch;
    }
}
