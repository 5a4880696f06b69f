/*
 * Carries an ability index and an on/off flag as one custom packet under the id lorrira:ability.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Ability key state: {@code ability} is the ability index, {@code active}
 * whether it is on.
 */
public record AbilityPayload(int ability, boolean active) implements CustomPacketPayload {

    public static final Type<AbilityPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "ability"));

    /**
     * ability is written as a VarInt and then active as one byte; decoding reads them in that
     * order into the constructor.
     */
    public static final StreamCodec<ByteBuf, AbilityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AbilityPayload::ability,
            ByteBufCodecs.BOOL, AbilityPayload::active,
            AbilityPayload::new);

    /**
     * Returns TYPE so the network layer pairs the packet with this codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
