/*
 * Carries a list of entity ids in one packet on channel lorrira:sonar, encoded as a VarInt count
 * followed by one VarInt per id.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sonar: the ids of the detected entities (at most 256). */
public record SonarPayload(List<Integer> ids) implements CustomPacketPayload {
    public static final Type<SonarPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "sonar"));
    /**
     * The list codec caps the count at 256, so a list of 300 ids fails the codec instead of being
     * cut short; each id below 128 costs one byte.
     */
    public static final StreamCodec<ByteBuf, SonarPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), SonarPayload::ids,
            SonarPayload::new);

    /**
     * Returning the shared TYPE lets the networking layer match this payload to the codec
     * registered under the same id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
