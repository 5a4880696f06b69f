// Stand-in for Minecraft's Rarity (not the real game): an item's rarity and its name colour.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import net.minecraft.network.codec.StreamCodec;

public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(name -> valueOf(name.toUpperCase(Locale.ROOT)), r -> r.name().toLowerCase(Locale.ROOT));
    /**
     * Unlike the game, which maps an unknown id to COMMON, an id outside 0 to 3 throws here.
     */
    public static final StreamCodec<ByteBuf, Rarity> STREAM_CODEC = StreamCodec.of(
            (buf, rarity) -> buf.writeByte(rarity.ordinal()), buf -> values()[buf.readByte()]);

    private final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting color() {
        return color;
    }
}
