package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: target entity ids for the rocket volley (at most 6, the Mark 50's locks). */
public record RocketPayload(List<Integer> targets) implements CustomPacketPayload {

    public static final Type<RocketPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lorrira", "rockets"));

    /**
     * list(6) bounds the list to six entries both ways, the most locks a suit holds
     * (SuitTier.maxLocks). Encoding seven targets throws, and an incoming packet whose length
     * prefix exceeds six fails to decode. An empty list is valid.
     */
    public static final StreamCodec<ByteBuf, RocketPayload> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(6))
                    .map(RocketPayload::new, RocketPayload::targets);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
