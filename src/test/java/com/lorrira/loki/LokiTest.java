/*
 * Tests the Loki armour set's tricks and the Loki boss. The suit test wears all four pieces, then
 * uses key taps to make a decoy, throw daggers and swap places with the decoy. The boss tests
 * generate his sanctum, wake him there and kill him. A last test copies him through NBT during his
 * final burst to check that the burst is not repeated.
 */
package com.lorrira.loki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.MagicKit;
import com.lorrira.Play;
import com.lorrira.client.loki.LokiClient;
import com.lorrira.registry.ModItems;
import com.lorrira.worldgen.ModFeatures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import com.lorrira.registry.ModEntities;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The Loki suit's tricks and the Loki boss asleep in his sanctum. */
class LokiTest {
    /**
     * The block just above MagicKit.GROUND, where a placed player stands.
     */
    private static final int FEET = MagicKit.GROUND + 1;

    @Test
    void magic20_lokiSuitDecoyDaggersAndSwap() {
        StandInGame.Session game = StandInGame.start("Trickster");
        try {
            ServerPlayer player = game.player();
            double walk = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
            Play.wear(player, ModItems.LOKI_HELMET.get(), ModItems.LOKI_CHESTPLATE.get(),
                    ModItems.LOKI_LEGGINGS.get(), ModItems.LOKI_BOOTS.get());
            MagicKit.place(player, 0.5, FEET, 0.5, 0, 0);
            game.tick(2);
            // The full set must raise movement speed by 12 %: a base of 0.1 gives 0.112, matched
            // within 1e-6.
            assertEquals(walk * 1.12, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);

            MagicKit.tap(game, LokiClient.DECOY_KEY, 1);
            List<LokiCloneEntity> decoys = LokiServer.decoysOf(player);
            assertEquals(1, decoys.size());
            // The HUD is checked for the translation key itself, not translated text.
            assertTrue(Play.hudText(game.minecraft()).contains("hud.lorrira.loki.illusions"));

            MagicKit.tap(game, LokiClient.DAGGER_KEY, 1);
            // One tap of the dagger key must leave three daggers within 16 blocks.
            assertEquals(3, game.level().getEntitiesOfClass(MagicDaggerEntity.class,
                    player.getBoundingBox().inflate(16)).size());

            LokiCloneEntity decoy = decoys.get(0);
            Play.press(LokiClient.SWAP_KEY);
            game.tick(1);
            // The decoy's position is recorded one tick into the hold. After the next tick and the
            // release, the player must stand within a block of it, and the decoy within a block of
            // where the player began.
            Vec3 there = decoy.position();
            game.tick(1);
            Play.release(LokiClient.SWAP_KEY);
            assertTrue(player.position().distanceTo(there) < 1, player.position() + " vs " + there);
            assertTrue(decoy.position().distanceTo(new Vec3(0.5, FEET, 0.5)) < 1, "the decoy took his place");
        } finally {
            game.stop();
        }
    }

    @Test
    void magic21_lokiSleepsInHisSanctumUntilApproachedAndDropsHisHoard() {
        StandInGame.Session game = StandInGame.start("Sanctum");
        try {
            ServerLevel level = game.level();
            // MagicKit.generate runs the sanctum feature over the region at 40, 0, 40 and returns
            // the origins it placed, which must be exactly one.
            List<BlockPos> sanctums = MagicKit.generate(level, ModFeatures.LOKI_SANCTUM.get(), 40, 0, 40);
            assertEquals(1, sanctums.size(), "one sanctum in the region");
            BlockPos origin = sanctums.get(0);
            // The plaza spans 16 blocks round the origin sideways and, after the move, runs from
            // 80 blocks below the origin to one block above it. The lookups widen it by 64 more
            // each way up and down.
            AABB plaza = new AABB(origin).inflate(16, 40, 16).move(0, -40, 0);
            LokiBossEntity loki = level.getEntitiesOfClass(LokiBossEntity.class, plaza.inflate(0, 64, 0)).get(0);
            game.tick(20);
            // A home restriction marks him as asleep, kept at his sanctum.
            assertTrue(loki.hasRestriction(), "asleep, kept at home");
            // The player is placed 10 blocks east of him, facing yaw 90, to be seen.
            MagicKit.place(game.player(), loki.getX() + 10, loki.getY(), loki.getZ(), 90, 0);
            // His target goal looks for players on one tick in ten, at random.
            for (int tick = 0; tick < 200 && loki.hasRestriction(); tick++) game.tick(1);
            assertFalse(loki.hasRestriction(), "awake");
            // MagicKit.slay kills him on the player's behalf, and then his hoard must hold an
            // illusion core.
            MagicKit.slay(loki, game.player());
            // At his death he may yet blink behind the player (12 % a hit), so his hoard is looked for in the plaza.
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, plaza.inflate(0, 64, 0)).stream()
                    .anyMatch(e -> e.getItem().is(ModItems.ILLUSION_CORE.get())));
        } finally {
            game.stop();
        }
    }

    /** Loki saved and loaded during his final burst does not channel it a second time. */
    @Test
    void reloadedLokiKeepsHisFinalBurstSpent() {
        StandInGame.Session game = StandInGame.start("Burst");
        try {
            ServerLevel level = game.level();
            LokiBossEntity loki = Play.spawn(game, ModEntities.LOKI_BOSS.get(), 0.5, FEET, 10.5);
            // Health is cut to 15 % of the maximum to bring on his final burst; a maximum of 200
            // would give 30.
            loki.setHealth(loki.getMaxHealth() * 0.15f);
            loki.setTarget(game.player());
            AABB near = new AABB(loki.blockPosition()).inflate(32);
            // The loop waits up to 10 ticks for the first clones, then requires the burst's five.
            for (int tick = 0; tick < 10 && level.getEntitiesOfClass(LokiCloneEntity.class, near).isEmpty(); tick++) game.tick(1);
            assertEquals(5, level.getEntitiesOfClass(LokiCloneEntity.class, near).size(), "the final burst's five fakes");
            LokiBossEntity reloaded = ModEntities.LOKI_BOSS.get().create(level);
            // The copy is loaded from his saved tag, and the original is discarded before the copy
            // is added, so only one Loki is in the level.
            reloaded.load(loki.saveWithoutId(new CompoundTag()));
            loki.discard();
            level.addFreshEntity(reloaded);
            reloaded.setTarget(game.player());
            game.tick(5);
            // Still exactly five clones five ticks after the reload means the copy channelled no
            // second burst.
            assertEquals(5, level.getEntitiesOfClass(LokiCloneEntity.class, near).size(), "no second burst");
        } finally {
            game.stop();
        }
    }
}
