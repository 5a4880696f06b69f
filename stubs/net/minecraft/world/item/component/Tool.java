// Stand-in for Minecraft's Tool (not the real game): mining speeds and drop rules of a tool item, by block or block tag.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    /**
     * damage_per_block is read with no range check here, where Minecraft rejects a negative value.
     */
    public static final Codec<Tool> CODEC = RecordCodecBuilder.create(i -> i.group(
            Rule.CODEC.listOf().fieldOf("rules").forGetter(Tool::rules),
            Codec.FLOAT.optionalFieldOf("default_mining_speed", 1.0F).forGetter(Tool::defaultMiningSpeed),
            Codec.INT.optionalFieldOf("damage_per_block", 1).forGetter(Tool::damagePerBlock))
            .apply(i, Tool::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, Tool> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /** The speed of the first rule that matches and sets one, else the default. */
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed().isPresent() && rule.matches(state)) return rule.speed().get();
        }
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && rule.matches(state)) return rule.correctForDrops().get();
        }
        return false;
    }

    /** Blocks named directly, or the members of a tag (written "#ns:path"). */
    public record Rule(List<String> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        /**
         * Rule speeds are read with no range check, where Minecraft requires them to be positive,
         * and "blocks" must be a list of strings here, while Minecraft also takes a single block
         * id or one "#" tag.
         */
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.listOf().fieldOf("blocks").forGetter(Rule::blocks),
                Codec.FLOAT.optionalFieldOf("speed").forGetter(Rule::speed),
                Codec.BOOL.optionalFieldOf("correct_for_drops").forGetter(Rule::correctForDrops))
                .apply(i, Rule::new));

        public static Rule minesAndDrops(TagKey<Block> tag, float speed) {
            return new Rule(List.of("#" + tag.location()), Optional.of(speed), Optional.of(true));
        }

        public static Rule minesAndDrops(List<Block> blocks, float speed) {
            return new Rule(ids(blocks), Optional.of(speed), Optional.of(true));
        }

        public static Rule deniesDrops(TagKey<Block> tag) {
            return new Rule(List.of("#" + tag.location()), Optional.empty(), Optional.of(false));
        }

        public static Rule overrideSpeed(TagKey<Block> tag, float speed) {
            return new Rule(List.of("#" + tag.location()), Optional.of(speed), Optional.empty());
        }

        private static List<String> ids(List<Block> blocks) {
            return blocks.stream().map(b -> BuiltInRegistries.BLOCK.getKey(b).toString()).toList();
        }

        public boolean matches(BlockState state) {
            for (String entry : blocks) {
                if (entry.startsWith("#")) {
                    if (state.is(TagKey.create(Registries.BLOCK, ResourceLocation.parse(entry.substring(1))))) return true;
                } else if (state.is(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(entry)))) {
                    return true;
                }
            }
            return false;
        }
    }
}
