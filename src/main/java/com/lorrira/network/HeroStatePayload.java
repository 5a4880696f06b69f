/*
 * Carries a hero id, an energy value and a list of ability cooldowns under lorrira:hero_state.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Hero id + energy + per-ability cooldowns. */
public record HeroStatePayload(int hero, float energy, List<Integer> cooldowns)
        implements CustomPacketPayload {

    public static final Type<HeroStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lorrira", "hero_state"));

    /**
     * hero is written as a VarInt and energy as a 4-byte float, then cooldowns as a VarInt count
     * followed by one VarInt each; e.g. cooldowns [0, 40] writes count 2, then 0 and 40.
     */
    public static final StreamCodec<ByteBuf, HeroStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HeroStatePayload::hero,
            ByteBufCodecs.FLOAT, HeroStatePayload::energy,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), HeroStatePayload::cooldowns,
            HeroStatePayload::new);

    /**
     * Returns TYPE so the packet is matched to this codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
