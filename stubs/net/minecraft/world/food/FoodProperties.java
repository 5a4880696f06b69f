// Stand-in for Minecraft's FoodProperties (not the real game): what eating an item gives, its food and saturation.
package net.minecraft.world.food;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Only nutrition and a saturation modifier; Minecraft's record also holds eating time, an
 * always-edible flag and effects.
 */
public record FoodProperties(int nutrition, float saturationModifier) {
    public static final Codec<FoodProperties> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("nutrition").forGetter(FoodProperties::nutrition),
            Codec.FLOAT.fieldOf("saturation_modifier").forGetter(FoodProperties::saturationModifier))
            .apply(i, FoodProperties::new));
    public static final StreamCodec<ByteBuf, FoodProperties> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FoodProperties::nutrition, ByteBufCodecs.FLOAT, FoodProperties::saturationModifier,
            FoodProperties::new);
}
