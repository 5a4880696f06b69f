/*
 * Drives free symbiotes through a running game session: the meteor crater and the one symbiote it
 * releases, a free symbiote moving into a nearby zombie, bell rings that evict and collapse
 * symbiotes, and sealing a collapsed symbiote in a containment pod. Each test starts its own named
 * session and stops it in a finally block, so a failed assertion still shuts the game down. The
 * helpers leave, symbioteAt and ring set the scene around x 20, z 20, while leave parks the client
 * player at -40.5, -40.5, well outside that area.
 */
package com.lorrira.venom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModEntities;
import com.lorrira.registry.ModItems;
import com.lorrira.worldgen.WorldgenUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInClassPath;

/** SPIDER-20..23: the meteorite crater, free symbiotes possessing mobs, bells, and capture in a pod. */
class SymbioteTest {
    /** The player's client goes far away, so nothing near the symbiotes hunts or wakes because of it. */
    static void leave(StandInGame.Session game) {
        // Only the client player's position is set here; the single tick lets the game run with
        // the player far away before the test spawns or places anything.
        game.minecraft().player.setPos(-40.5, game.player().getY(), -40.5);
        game.tick(1);
    }

    /**
     * The symbiote is created at the player's current height, so it stands on the same ground as
     * the player. The server-side entity is returned, and tests later read isRemoved and weakened
     * from it.
     */
    static SymbioteEntity symbioteAt(StandInGame.Session game, double x, double z) {
        SymbioteEntity symbiote = ModEntities.SYMBIOTE.get().create(game.level());
        symbiote.moveTo(x, game.player().getY(), z);
        game.level().addFreshEntity(symbiote);
        return symbiote;
    }

    @Test
    @SuppressWarnings("unchecked")
    void spider20_meteorCraterHoldsAMeteoriteThatReleasesOneSymbiote() {
        StandInGame.Session game = StandInGame.start("Spider20");
        try {
            leave(game);
            var level = game.level();
            // The feature type is read from the configured-feature JSON rather than named in code,
            // so the test places whatever feature that data file points at. orElseThrow fails the
            // test if the resource is absent.
            String type = JsonParser.parseString(StandInClassPath.read(
                    "data/lorrira/worldgen/configured_feature/symbiote_meteor.json").orElseThrow())
                    .getAsJsonObject().get("type").getAsString();
            // The registry hands back a feature of unknown configuration, hence the unchecked
            // cast; the meteor is then placed with the no-configuration instance.
            var feature = (Feature<NoneFeatureConfiguration>) BuiltInRegistries.FEATURE.get(ResourceLocation.parse(type));
            // The origin is one block above the ground at 20, 20.
            BlockPos origin = new BlockPos(20, WorldgenUtil.groundY(level, 20, 20) + 1, 20);
            assertTrue(feature.place(NoneFeatureConfiguration.INSTANCE, level, level.getChunkSource().getGenerator(),
                    level.random, origin));
            BlockPos rock = null;
            // Scans a 3 x 7 x 3 box from five blocks below the origin to one above; a later match
            // overwrites an earlier one. immutable is needed because betweenClosed reuses one
            // mutable position for every step.
            for (BlockPos p : BlockPos.betweenClosed(origin.offset(-1, -5, -1), origin.offset(1, 1, 1))) {
                if (level.getBlockState(p).is(ModBlocks.SYMBIOTE_METEORITE.get())) rock = p.immutable();
            }
            assertNotNull(rock, "a meteorite at the centre");
            // The origin is ground + 1, so this requires the rock to sit below the ground surface
            // rather than on it.
            assertTrue(rock.getY() < origin.getY() - 1, "the rock lies in a crater");
            assertTrue(level.getBlockState(rock.below()).is(Blocks.OBSIDIAN) || level.getBlockState(rock.below())
                    .is(Blocks.BLACKSTONE) || level.getBlockState(rock.below()).is(Blocks.BLACK_CONCRETE));

            // A random tick speed of 4096 makes the meteorite's random ticks come within 40 game
            // ticks. The finally block sets it back to 3.
            level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(4096, game.server());
            game.tick(40);
            List<SymbioteEntity> out = level.getEntitiesOfClass(SymbioteEntity.class, new AABB(rock).inflate(20));
            assertEquals(1, out.size(), "one symbiote oozed out, and it keeps the rock quiet");
            // Twenty more ticks at the raised rate must not release a second symbiote while the
            // first is still within 20 blocks of the rock.
            game.tick(20);
            assertEquals(1, level.getEntitiesOfClass(SymbioteEntity.class, new AABB(rock).inflate(20)).size());
        } finally {
            game.level().getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(3, game.server());
            game.stop();
        }
    }

    @Test
    void spider21_freeSymbiotePossessesANearbyMob() {
        StandInGame.Session game = StandInGame.start("Spider21");
        try {
            leave(game);
            Mob zombie = (Mob) EntityType.ZOMBIE.create(game.level());
            // The zombie stands two blocks east of where the symbiote spawns.
            zombie.moveTo(22.5, game.player().getY(), 20.5);
            game.level().addFreshEntity(zombie);
            SymbioteEntity symbiote = symbioteAt(game, 20.5, 20.5);
            // Polls once per tick for up to 400 ticks and stops as soon as the zombie counts as a
            // host.
            for (int t = 0; t < 400 && !SymbioteHosts.isHost(zombie); t++) game.tick(1);
            assertTrue(SymbioteHosts.isHost(zombie), "the symbiote lodged in the zombie");
            // Once lodged, the free symbiote entity is gone. The host gets Strength at amplifier 1
            // and some level of Resistance.
            assertTrue(symbiote.isRemoved());
            assertEquals(1, zombie.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
            assertNotNull(zombie.getEffect(MobEffects.DAMAGE_RESISTANCE));
        } finally {
            game.stop();
        }
    }

    /** The player rings the bell with a right-click, as many times as asked, a few ticks apart. */
    static void ring(StandInGame.Session game, BlockPos bell, int times) {
        for (int i = 0; i < times; i++) {
            // Each ring is a right-click on the south face at the bell's centre. The 5-tick gap
            // makes every ring a separate use.
            game.minecraft().gameMode.useItemOn(game.minecraft().player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(bell), Direction.SOUTH, bell, false));
            game.tick(5);
        }
    }

    @Test
    void spider22_bellRingsCollapseSymbiotesAndEvictHosts() {
        StandInGame.Session game = StandInGame.start("Spider22");
        try {
            // The bell sits two blocks north of x 20, z 20. The host zombie is six blocks east of
            // the bell and the free symbiote six blocks west, so both are the same distance from
            // it.
            BlockPos bell = new BlockPos(20, game.player().blockPosition().getY(), 18);
            game.level().setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
            Mob zombie = (Mob) EntityType.ZOMBIE.create(game.level());
            zombie.moveTo(26.5, game.player().getY(), 20.5);
            game.level().addFreshEntity(zombie);
            SymbioteHosts.possess(zombie, symbioteAt(game, 26.5, 20.5));
            SymbioteEntity free = symbioteAt(game, 14.5, 20.5);
            // With no AI the free symbiote stays where it was spawned, so only the rings affect
            // it.
            free.setNoAi(true);
            // The player stands beside the bell so the right-clicks reach it, and the two ticks
            // let the client catch up before ringing.
            game.minecraft().player.setPos(20.5, game.player().getY(), 16.5);
            game.tick(2);
            ring(game, bell, 3);
            assertFalse(SymbioteHosts.isHost(zombie), "three rings evict the symbiote");
            List<SymbioteEntity> evicted = game.level().getEntitiesOfClass(SymbioteEntity.class,
                    zombie.getBoundingBox().inflate(2));
            assertTrue(evicted.size() == 1 && evicted.getFirst().weakened(), "it falls out collapsed");
            assertFalse(free.weakened(), "three rings only stagger a free symbiote");
            // Rings add up across calls: three earlier plus these two make five for the free
            // symbiote.
            ring(game, bell, 2);
            assertTrue(free.weakened(), "five rings collapse it");
        } finally {
            game.stop();
        }
    }

    @Test
    void spider23_containmentPodSealsOnlyAWeakenedSymbiote() {
        StandInGame.Session game = StandInGame.start("Spider23");
        try {
            SymbioteEntity symbiote = symbioteAt(game, 2.5, 0.5);
            symbiote.setNoAi(true);
            // Two pods are in hand, so after one successful seal exactly one empty pod remains.
            game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONTAINMENT_POD.get(), 2));
            game.tick(2);
            // The interaction goes through the client, so it needs the client's copy of the
            // symbiote, which exists after the two ticks above.
            var seen = game.minecraft().level.getEntity(symbiote.getId());
            game.minecraft().gameMode.interact(game.minecraft().player, seen, InteractionHand.MAIN_HAND);
            game.tick(1);
            assertFalse(symbiote.isRemoved(), "too strong to seal");
            // collapse weakens the symbiote directly instead of ringing a bell; the tick lets the
            // client see it before the second try.
            symbiote.collapse();
            game.tick(1);
            game.minecraft().gameMode.interact(game.minecraft().player, seen, InteractionHand.MAIN_HAND);
            game.tick(1);
            assertTrue(symbiote.isRemoved());
            assertEquals(1, game.player().getMainHandItem().getCount(), "one empty pod used");
            ItemStack filled = game.player().getInventory().items.stream()
                    .filter(s -> s.is(ModItems.SYMBIOTE_POD.get())).findFirst().orElseThrow();
            // A symbiote freshly sealed from the wild starts its pod at bond 0.
            assertEquals(0, SymbiotePodItem.bond(filled));
        } finally {
            game.stop();
        }
    }
}
