package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: target entity ids for the rocket volley (at most 4). */
public record RocketPayload(List<Integer> targets) implements CustomPacketPayload {

    public static final Type<RocketPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lorrira", "rockets"));

    /**
     * list(4) bounds the list to four entries both ways. Encoding five targets throws, and an
     * incoming packet whose length prefix exceeds four fails to decode. An empty list is valid.
     */
    public static final StreamCodec<ByteBuf, RocketPayload> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(4))
                    .map(RocketPayload::new, RocketPayload::targets);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
