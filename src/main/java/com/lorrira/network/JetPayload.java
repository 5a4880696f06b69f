/*
 * Carries an entity id with style and kind ints as a custom payload, encoded as three
 * variable-length ints.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record JetPayload(int entityId, int style, int kind) implements CustomPacketPayload {
    public static final Type<JetPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "jet"));
    /**
     * Field order fixes the byte layout: entityId 5, style 1 and kind 2 encode as the three bytes
     * 5, 1, 2.
     */
    public static final StreamCodec<ByteBuf, JetPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, JetPayload::entityId,
            ByteBufCodecs.VAR_INT, JetPayload::style,
            ByteBufCodecs.VAR_INT, JetPayload::kind,
            JetPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
