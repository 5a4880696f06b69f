/*
 * Carries one integer kind as a custom packet under lorrira:deadpool_quip, with named constants
 * for the kinds defined here.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A Deadpool quip of the given kind. */
public record DeadpoolQuipPayload(int kind) implements CustomPacketPayload {

    public static final Type<DeadpoolQuipPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("lorrira", "deadpool_quip"));

    /**
     * The codec accepts any int, though values outside 0 to 8 have no named constant here; as a
     * VarInt, each of these kinds takes one byte.
     */
    public static final StreamCodec<ByteBuf, DeadpoolQuipPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DeadpoolQuipPayload::kind,
            DeadpoolQuipPayload::new);

    /** 0 suit-up, 1 hurt, 2 kill, 3 revive, 4 fall, 5 low-hp, 6 idle-tease,
     *  7 katana equip, 8 gun equip. */
    public static final int SUIT_UP = 0;
    public static final int HURT = 1;
    public static final int KILL = 2;
    public static final int REVIVE = 3;
    public static final int FALL = 4;
    public static final int LOW = 5;
    public static final int IDLE = 6;
    public static final int KATANA = 7;
    public static final int GUNS = 8;

    /**
     * Returns TYPE so the packet reaches this codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
