/*
 * Carries one player's researched blueprint ids from server to client as a list of resource
 * locations. TYPE identifies the payload and STREAM_CODEC serialises it.
 */
package com.lorrira.stark;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client sync of one player's researched STARK blueprint ids. */
public record StarkResearchPayload(List<ResourceLocation> unlocked) implements CustomPacketPayload {

    /**
     * Channel id lorrira:stark_research.
     */
    public static final Type<StarkResearchPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "stark_research"));

    /**
     * Encodes the list as a length followed by each id, and decodes it by building a new record
     * from the ids read.
     */
    public static final StreamCodec<ByteBuf, StarkResearchPayload> STREAM_CODEC =
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list())
                    .map(StarkResearchPayload::new, StarkResearchPayload::unlocked);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
