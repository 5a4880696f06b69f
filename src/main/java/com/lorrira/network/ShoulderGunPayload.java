package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Shoulder gun visual sync: the gun state of the entity with the given id.
 */
public record ShoulderGunPayload(int entityId, int state) implements CustomPacketPayload {
    /**
     * Channel id lorrira:shoulder_guns. Sender and receiver must register this same id, or the
     * packet is not routed.
     */
    public static final Type<ShoulderGunPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "shoulder_guns"));
    /**
     * Entity id comes first, then state, both VAR_INT. Values below 128 take one byte each, so a
     * typical packet is two bytes.
     */
    public static final StreamCodec<ByteBuf, ShoulderGunPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShoulderGunPayload::entityId,
            ByteBufCodecs.VAR_INT, ShoulderGunPayload::state,
            ShoulderGunPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
