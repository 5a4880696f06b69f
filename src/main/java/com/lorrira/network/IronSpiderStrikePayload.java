/*
 * Bundles two entity ids and an int named leg into one custom payload, encoded as three
 * variable-length ints in record-component order.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record IronSpiderStrikePayload(int entityId, int targetId, int leg) implements CustomPacketPayload {
    /**
     * Both sides must register this same id, because it is what matches an incoming packet to this
     * codec.
     */
    public static final Type<IronSpiderStrikePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "iron_spider_strike"));
    public static final StreamCodec<ByteBuf, IronSpiderStrikePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, IronSpiderStrikePayload::entityId,
            ByteBufCodecs.VAR_INT, IronSpiderStrikePayload::targetId,
            ByteBufCodecs.VAR_INT, IronSpiderStrikePayload::leg,
            IronSpiderStrikePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
