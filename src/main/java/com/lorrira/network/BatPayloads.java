/*
 * Defines the Batman network packets as nested records, each with its own lorrira id and a stream
 * codec that writes the record's fields in a fixed order and reads them back through the
 * constructor. Sync and Gear carry state snapshots. Start, Equip and Craft each carry a single
 * choice, given by string id or by slot. DroneView and DroneControl carry drone viewing and
 * steering. Each type() returns its record's TYPE, which the network layer uses to match a packet
 * to its codec.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 蝙蝠侠：网络包。
 * <ul>
 *   <li>{@link Sync}：解锁节点、当前节点、剩余量、总量、界面是否打开。</li>
 *   <li>{@link Start}：启动指定节点。</li>
 *   <li>{@link Gear} / {@link Equip} / {@link Craft}：装备栏状态、换装与合成。</li>
 *   <li>{@link DroneView} / {@link DroneControl}：无人机视角与控制。</li>
 * </ul>
 */
public final class BatPayloads {

    /** 同步：解锁节点、当前节点、剩余量、总量、界面是否打开。 */
    public record Sync(List<String> unlocked, String active, int remaining,
                         int total, boolean open) implements CustomPacketPayload {
        /**
         * Id lorrira:bat_sync, distinct from the ids of the six other records in this holder.
         */
        public static final Type<Sync> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "bat_sync"));
        /**
         * Wire order: unlocked as a VarInt count followed by each UTF-8 string, then active, then
         * remaining and total as VarInts, and open as one byte; e.g. an unlocked list of two nodes
         * begins with count 2.
         */
        public static final StreamCodec<ByteBuf, Sync> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Sync::unlocked,
                ByteBufCodecs.STRING_UTF8, Sync::active,
                ByteBufCodecs.VAR_INT, Sync::remaining,
                ByteBufCodecs.VAR_INT, Sync::total,
                ByteBufCodecs.BOOL, Sync::open, Sync::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 启动指定节点。 */
    public record Start(String node) implements CustomPacketPayload {
        public static final Type<Start> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "bat_start"));
        /**
         * A single length-prefixed UTF-8 string naming the node.
         */
        public static final StreamCodec<ByteBuf, Start> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Start::node, Start::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 装备栏状态：各栏、选中栏、数量、能量、隐身、刀刃、冷却、界面是否打开。 */
    public record Gear(List<String> slots, int selected, int count, int energy,
                        boolean cloak, boolean blades, int cooldown, boolean open)
            implements CustomPacketPayload {
        public static final Type<Gear> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "bat_gear"));
        /**
         * Written by hand with StreamCodec.of instead of composite. The decoder must read fields
         * in exactly the order the encoder writes them, since the bytes carry no field names, so
         * adding a field means changing both lambdas together.
         */
        public static final StreamCodec<ByteBuf, Gear> STREAM_CODEC = StreamCodec.of(
                (buf, g) -> {
                    // slots goes first as a counted string list, then selected, count and energy
                    // as VarInts.
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).encode(buf, g.slots());
                    ByteBufCodecs.VAR_INT.encode(buf, g.selected());
                    ByteBufCodecs.VAR_INT.encode(buf, g.count());
                    ByteBufCodecs.VAR_INT.encode(buf, g.energy());
                    // cloak and blades take one byte each, then cooldown is a VarInt and open a
                    // final byte.
                    ByteBufCodecs.BOOL.encode(buf, g.cloak());
                    ByteBufCodecs.BOOL.encode(buf, g.blades());
                    ByteBufCodecs.VAR_INT.encode(buf, g.cooldown());
                    ByteBufCodecs.BOOL.encode(buf, g.open());
                },
                buf -> {
                    // Reads back in the same sequence, so each local gets the value of the
                    // matching encode line.
                    List<String> slots = ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).decode(buf);
                    int selected = ByteBufCodecs.VAR_INT.decode(buf);
                    int count = ByteBufCodecs.VAR_INT.decode(buf);
                    int energy = ByteBufCodecs.VAR_INT.decode(buf);
                    boolean cloak = ByteBufCodecs.BOOL.decode(buf);
                    boolean blades = ByteBufCodecs.BOOL.decode(buf);
                    int cooldown = ByteBufCodecs.VAR_INT.decode(buf);
                    boolean open = ByteBufCodecs.BOOL.decode(buf);
                    // Rebuilt through the canonical constructor, whose parameter order matches the
                    // read order.
                    return new Gear(slots, selected, count, energy, cloak, blades, cooldown, open);
                });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 把指定栏换成指定 gadget。 */
    public record Equip(int slot, String gadget) implements CustomPacketPayload {
        public static final Type<Equip> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "bat_equip"));
        /**
         * slot is written as a VarInt and then gadget as a string; a negative slot costs the full
         * five VarInt bytes.
         */
        public static final StreamCodec<ByteBuf, Equip> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Equip::slot,
                ByteBufCodecs.STRING_UTF8, Equip::gadget, Equip::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 合成指定 gadget。 */
    public record Craft(String id) implements CustomPacketPayload {
        public static final Type<Craft> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "bat_craft"));
        /**
         * Only the gadget id string goes on the wire.
         */
        public static final StreamCodec<ByteBuf, Craft> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Craft::id, Craft::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 进出无人机视角。 */
    public record DroneView(int entityId, boolean on) implements CustomPacketPayload {
        public static final Type<DroneView> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "bat_drone_view"));
        /**
         * entityId is written as a VarInt, followed by on as one byte.
         */
        public static final StreamCodec<ByteBuf, DroneView> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, DroneView::entityId,
                ByteBufCodecs.BOOL, DroneView::on, DroneView::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** 无人机控制（移动 + 视角）。 */
    public record DroneControl(float forward, float strafe, float vertical,
                                float yaw, float pitch) implements CustomPacketPayload {
        public static final Type<DroneControl> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "bat_drone_control"));
        /**
         * Five 4-byte floats, 20 bytes per packet, in the order forward, strafe, vertical, yaw,
         * pitch; swapping any two codec lines would swap those values on decode.
         */
        public static final StreamCodec<ByteBuf, DroneControl> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, DroneControl::forward,
                ByteBufCodecs.FLOAT, DroneControl::strafe,
                ByteBufCodecs.FLOAT, DroneControl::vertical,
                ByteBufCodecs.FLOAT, DroneControl::yaw,
                ByteBufCodecs.FLOAT, DroneControl::pitch,
                DroneControl::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Serves only as a namespace for the nested records and is never instantiated.
     */
    private BatPayloads() {}
}
