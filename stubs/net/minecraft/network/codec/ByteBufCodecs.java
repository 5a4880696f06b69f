// Stand-in for Minecraft's ByteBufCodecs (not the real game): stream codecs for primitives, strings, NBT and collections.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readUnsignedShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /**
     * Allocates the declared length without checking it against the readable bytes first, which
     * Minecraft's byte-array read does before allocating.
     */
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of(
            (buf, bytes) -> { VarInt.write(buf, bytes.length); buf.writeBytes(bytes); },
            buf -> { byte[] bytes = new byte[VarInt.read(buf)]; buf.readBytes(bytes); return bytes; });
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);
    /**
     * A tag that is not a compound becomes an empty compound in this stub, where Minecraft throws
     * a DecoderException.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(
            tag -> tag instanceof CompoundTag c ? c : new CompoundTag(), tag -> tag);
    /**
     * Writes a boolean presence flag before the tag, where Minecraft marks an absent tag by
     * writing an end tag instead.
     */
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = COMPOUND_TAG.apply(ByteBufCodecs::optional);
    StreamCodec<ByteBuf, Vector3f> VECTOR3F = StreamCodec.of(
            (buf, v) -> { buf.writeFloat(v.x()); buf.writeFloat(v.y()); buf.writeFloat(v.z()); },
            buf -> new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()));
    StreamCodec<ByteBuf, Quaternionf> QUATERNIONF = StreamCodec.of(
            (buf, q) -> { buf.writeFloat(q.x); buf.writeFloat(q.y); buf.writeFloat(q.z); buf.writeFloat(q.w); },
            buf -> new Quaternionf(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> Utf8String.write(buf, s, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    /** Like fromCodec, with the buffer's registries available to the codec. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return new StreamCodec<>() {
            @Override public T decode(RegistryFriendlyByteBuf buf) {
                Tag tag = FriendlyByteBuf.readNbt(buf);
                RegistryOps<Tag> ops = buf.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                // Failures here throw IllegalStateException, where Minecraft throws
                // DecoderException on decode and EncoderException on encode.
                return codec.parse(ops, tag).getOrThrow(e -> new IllegalStateException("Failed to decode: " + e + " " + tag));
            }

            @Override public void encode(RegistryFriendlyByteBuf buf, T value) {
                RegistryOps<Tag> ops = buf.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                FriendlyByteBuf.writeNbt(buf, codec.encodeStart(ops, value).getOrThrow(e -> new IllegalStateException("Failed to encode: " + e + " " + value)));
            }
        };
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return new StreamCodec<>() {
            @Override public Optional<V> decode(B buf) {
                return buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty();
            }

            @Override public void encode(B buf, Optional<V> value) {
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> codec.encode(buf, v));
            }
        };
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return collection(factory, element, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element, int maxSize) {
        return new StreamCodec<>() {
            @Override public C decode(B buf) {
                int size = VarInt.read(buf);
                if (size > maxSize) throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
                C out = factory.apply(Math.min(size, 65536));
                for (int i = 0; i < size; i++) out.add(element.decode(buf));
                return out;
            }

            @Override public void encode(B buf, C values) {
                if (values.size() > maxSize) throw new IllegalStateException(values.size() + " elements exceeded max size of: " + maxSize);
                VarInt.write(buf, values.size());
                for (V v : values) element.encode(buf, v);
            }
        };
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return new StreamCodec<>() {
            @Override public M decode(B buf) {
                int size = VarInt.read(buf);
                // Passes the declared count to the factory unbounded, where Minecraft caps the
                // initial capacity at 65536, as collection does above.
                M out = factory.apply(size);
                for (int i = 0; i < size; i++) {
                    K k = keys.decode(buf);
                    out.put(k, values.decode(buf));
                }
                return out;
            }

            @Override public void encode(B buf, M map) {
                VarInt.write(buf, map.size());
                map.forEach((k, v) -> {
                    keys.encode(buf, k);
                    values.encode(buf, v);
                });
            }
        };
    }

    /** Sends a registry entry as its numeric id in the registry named by key. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return new StreamCodec<>() {
            @Override public T decode(RegistryFriendlyByteBuf buf) {
                return registryOf(buf.registryAccess(), key).byId(VarInt.read(buf));
            }

            @Override public void encode(RegistryFriendlyByteBuf buf, T value) {
                VarInt.write(buf, registryOf(buf.registryAccess(), key).getId(value));
            }
        };
    }

    private static <T> Registry<T> registryOf(RegistryAccess access, ResourceKey<? extends Registry<T>> key) {
        return access.registryOrThrow(key);
    }
}
