/*
 * Sends an entity id together with an int of flags as a custom payload, written as two
 * variable-length ints.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record IronSpiderPayload(int entityId, int flags) implements CustomPacketPayload {
    public static final Type<IronSpiderPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "iron_spider"));
    /**
     * Writes entityId and then flags; VAR_INT fits values from 0 to 127 in one byte, while a
     * negative flags value takes five bytes.
     */
    public static final StreamCodec<ByteBuf, IronSpiderPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, IronSpiderPayload::entityId,
            ByteBufCodecs.VAR_INT, IronSpiderPayload::flags,
            IronSpiderPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
