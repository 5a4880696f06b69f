/*
 * Carries an action number and an on/off flag under lorrira:gun_input, written as a VarInt
 * followed by one byte.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 枪械输入：动作编号与开关状态。 */
public record GunInputPayload(int action, boolean on) implements CustomPacketPayload {

    public static final Type<GunInputPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "gun_input"));

    /**
     * Field order on the wire matches the record, action and then on, and decoding feeds the
     * constructor in that order.
     */
    public static final StreamCodec<ByteBuf, GunInputPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GunInputPayload::action,
            ByteBufCodecs.BOOL, GunInputPayload::on,
            GunInputPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
