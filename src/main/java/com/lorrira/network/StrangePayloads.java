/*
 * Groups the Doctor Strange packets: a cast request coded by action number, a full state sync of
 * learned spells, energy, selection, xp and cooldowns, and two per-entity visual toggles for the
 * shield and astral form. The action constants are the numbers carried in Cast.action, and each
 * nested record owns its own channel id and codec.
 */
package com.lorrira.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Doctor Strange payloads: spell casts, state sync and visuals. */
public final class StrangePayloads {
    /**
     * Action numbers 0 to 11 each fit in a single VarInt byte; the values are part of the wire
     * format, so renumbering one changes what both sides read.
     */
    public static final int SELECT = 0;
    public static final int BOLT = 1;
    public static final int SHIELD_ON = 2;
    public static final int SHIELD_OFF = 3;
    public static final int PORTAL_OPEN = 4;
    public static final int PORTAL_ANCHOR = 5;
    public static final int BANDS = 6;
    public static final int WHIP = 7;
    public static final int MIRROR = 8;
    public static final int TIME = 9;
    public static final int ASTRAL = 10;
    public static final int BARRAGE = 11;

    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants and nested records.
     */
    private StrangePayloads() {}

    /** A spell action (one of the constants above) with its value. */
    public record Cast(int action, int value) implements CustomPacketPayload {
        public static final Type<Cast> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "strange_cast"));
        /**
         * Both fields are VarInts, so small non-negative values take one byte while any negative
         * value takes five.
         */
        public static final StreamCodec<ByteBuf, Cast> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Cast::action,
                ByteBufCodecs.VAR_INT, Cast::value,
                Cast::new);
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Learned spells, current energy/maxEnergy, the selected spell, and
     *  per-spell xp and cooldowns. */
    public record Sync(int learned, float energy, float maxEnergy, int selected,
                       List<Integer> xp, List<Integer> cooldowns)
            implements CustomPacketPayload {
        public static final Type<Sync> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "strange_sync"));
        /**
         * Field order here is the wire order, and the energy values go as four-byte floats. Each
         * list is sent as its own VarInt count followed by VarInt elements, so the codec does not
         * require xp and cooldowns to have the same length, and an empty list encodes as a single
         * zero byte.
         */
        public static final StreamCodec<ByteBuf, Sync> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Sync::learned,
                ByteBufCodecs.FLOAT, Sync::energy,
                ByteBufCodecs.FLOAT, Sync::maxEnergy,
                ByteBufCodecs.VAR_INT, Sync::selected,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Sync::xp,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Sync::cooldowns,
                Sync::new);
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Shield on a caster, with its {@code level}; {@code on} toggles it. */
    public record ShieldVisual(int entityId, boolean on, int level) implements CustomPacketPayload {
        public static final Type<ShieldVisual> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "strange_shield"));
        /**
         * Encodes the id, then the toggle, then the level; the level is sent in every packet,
         * whether the shield is being turned on or off.
         */
        public static final StreamCodec<ByteBuf, ShieldVisual> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ShieldVisual::entityId,
                ByteBufCodecs.BOOL, ShieldVisual::on,
                ByteBufCodecs.VAR_INT, ShieldVisual::level,
                ShieldVisual::new);
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Astral form on a caster. */
    public record AstralVisual(int entityId, boolean on) implements CustomPacketPayload {
        public static final Type<AstralVisual> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("lorrira", "strange_astral"));
        /**
         * Carries only an id and a flag; unlike ShieldVisual there is no level.
         */
        public static final StreamCodec<ByteBuf, AstralVisual> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, AstralVisual::entityId,
                ByteBufCodecs.BOOL, AstralVisual::on,
                AstralVisual::new);
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
