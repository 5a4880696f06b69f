/*
 * Server-to-client packet naming the entity whose nano deployment begins; the handler pairs the id
 * with the client's game time.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NanoDeployPayload(int entityId) implements CustomPacketPayload {
    public static final Type<NanoDeployPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lorrira", "nano_deploy"));
    /**
     * VAR_INT writes small ids in fewer bytes; the single field is both the encoded value and the
     * constructor argument.
     */
    public static final StreamCodec<ByteBuf, NanoDeployPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, NanoDeployPayload::entityId, NanoDeployPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
