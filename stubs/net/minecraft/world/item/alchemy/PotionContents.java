// Stand-in for Minecraft's PotionContents (not the real game): the potion kind (and colour) a potion stack holds.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Unlike the game's record, this one has no custom effects list, so only the potion and colour are
 * stored and encoded.
 */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty());
    public static final Codec<PotionContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.POTION.holderByNameCodec().optionalFieldOf("potion").forGetter(PotionContents::potion),
            Codec.INT.optionalFieldOf("custom_color").forGetter(PotionContents::customColor))
            .apply(i, PotionContents::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, PotionContents> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty());
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().equals(other);
    }
}
