/*
 * Tests the mod's guns and explosives by playing them in a running game session. Each test starts
 * a session under its own name, puts items in the player's hands and inventory, and then acts as a
 * player would, with key presses, item uses or right-clicks on blocks. It advances the game by
 * whole ticks and checks rounds, mob health, blocks and entities. The helpers set up a motionless
 * zombie south of the player, a trigger pull and a block placement south of spawn. Each test stops
 * its session in a finally block, so the session ends even when an assertion fails.
 */
package com.lorrira.gun;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.client.gun.GunClientEvents;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModGuns;
import com.lorrira.spider.SpiderPlay;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class GunTest {
    /**
     * Spawns a zombie distance blocks along +Z (south) of the server player with yaw 180, which
     * faces it north, back toward the player.
     */
    static Mob zombieAhead(StandInGame.Session game, double distance) {
        Mob zombie = EntityType.ZOMBIE.create(game.level());
        // With its AI off the zombie stays on the line of fire, so distances and hits are the same
        // on every run.
        zombie.setNoAi(true);
        ServerPlayer player = game.player();
        zombie.moveTo(player.getX(), player.getY(), player.getZ() + distance, 180, 0);
        game.level().addFreshEntity(zombie);
        return zombie;
    }

    /** The trigger (the use key) held for some ticks, then let go. */
    static void fire(StandInGame.Session game, int ticks) {
        KeyMapping use = game.minecraft().options.keyUse;
        KeyMapping.set(use.getKey(), true);
        game.tick(ticks);
        KeyMapping.set(use.getKey(), false);
        // One more tick after the release lets the released trigger be processed before the caller
        // checks anything.
        game.tick(1);
    }

    /** The player holds the item and right-clicks the top of the ground block {@code ahead} blocks south. */
    static BlockPos plant(StandInGame.Session game, ItemStack item, int ahead) {
        ServerPlayer player = game.player();
        // The block is counted from the world spawn, not from where the player stands; with ahead
        // 2 it is spawn.south(2).below(), the ground block under the second block south.
        BlockPos ground = game.level().getSharedSpawnPos().south(ahead).below();
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        // The click aims at the block's centre on its UP face, so the item is placed on top of it,
        // at the position this method returns.
        player.gameMode.useItemOn(player, game.level(), item, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        return ground.above();
    }

    /** CORE-16: rounds fill a magazine, R loads it into the pistol, and the trigger shoots the mob ahead. */
    @Test
    void core16_loadReloadAndShootThePistol() {
        StandInGame.Session game = StandInGame.start("Core16");
        try {
            ServerPlayer player = game.player();
            ItemStack mag = new ItemStack(ModGuns.M1911_MAGAZINE.get());
            // The magazine starts with AMMO set to 0, so every round in it comes from the
            // cartridges added below.
            mag.set(ModDataComponents.AMMO.get(), 0);
            player.setItemInHand(InteractionHand.MAIN_HAND, mag);
            player.getInventory().add(new ItemStack(ModGuns.CARTRIDGE_45_ACP.get(), 10));
            // Using the magazine with 10 cartridges in the inventory fills it to 7 and leaves 10 -
            // 7 = 3 cartridges.
            player.gameMode.useItem(player, game.level(), mag, InteractionHand.MAIN_HAND);
            assertEquals(7, MagazineItem.getRounds(mag));
            assertEquals(3, player.getInventory().countItem(ModGuns.CARTRIDGE_45_ACP.get()));

            ItemStack gun = new ItemStack(ModGuns.M1911A1.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, gun);
            // The filled magazine goes into the inventory, where the reload can take it, while the
            // empty pistol stays in the hand.
            player.getInventory().add(mag);
            game.tick(1);
            Play.tap(game, GunClientEvents.RELOAD_KEY);
            // Waiting the pistol's full reloadTicks lets the reload finish before anything is
            // checked.
            game.tick(ModGuns.M1911A1.get().spec.reloadTicks());
            // The stack is read from the hand again, so the checks look at whatever stack is in
            // the hand after the reload.
            gun = player.getMainHandItem();
            assertEquals(7, GunItem.getAmmo(gun));
            assertEquals(0, player.getInventory().countItem(ModGuns.M1911_MAGAZINE.get()));

            Mob zombie = zombieAhead(game, 6);
            // The pitch is set on the client player, which owns its rotation. A pitch of 6 degrees
            // looks down: over 6 blocks, 6 × tan 6° ≈ 0.63, so the aim drops from eye height to
            // about 1 block up the zombie's body.
            game.minecraft().player.setXRot(6);
            game.tick(1);
            // The trigger is held for 3 ticks, yet the check below expects the ammo to go from 7
            // to 6, so a hold fires one shot.
            fire(game, 3);
            game.tick(3);
            assertEquals(6, GunItem.getAmmo(player.getMainHandItem()));
            // The zombie's health must be down by exactly one shot's damage, within 1e-4.
            assertEquals(zombie.getMaxHealth() - ModGuns.M1911A1.get().spec.damage(), zombie.getHealth(), 1e-4);

            // The gun's components come back from a save and load of the stack.
            gun = player.getMainHandItem();
            // The gun stack is saved to a CompoundTag and parsed back, so the checks below compare
            // data after a save and load.
            ItemStack loaded = ItemStack.parseOptional(game.level().registryAccess(),
                    (CompoundTag) gun.save(game.level().registryAccess()));
            assertEquals(6, GunItem.getAmmo(loaded));
            // LOADED_MAG holds the registry key of the magazine item.
            assertEquals(BuiltInRegistries.ITEM.getKey(ModGuns.M1911_MAGAZINE.get()), loaded.get(ModDataComponents.LOADED_MAG.get()));
            assertEquals(gun.get(ModDataComponents.LAST_SHOT.get()), loaded.get(ModDataComponents.LAST_SHOT.get()));
        } finally {
            game.stop();
        }
    }

    /** CORE-17: sneak+R loads a 40 mm round into the M4A1, sneak+fire launches it; the AT4 fires once and is spent. */
    @Test
    void core17_m203GrenadeAndAt4Rocket() {
        StandInGame.Session game = StandInGame.start("Core17");
        // The sneak key is fetched before the try block, so the finally block can release it.
        KeyMapping sneak = game.minecraft().options.keyShift;
        try {
            ServerPlayer player = game.player();
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModGuns.M4A1.get()));
            player.getInventory().add(new ItemStack(ModGuns.GRENADE_40MM.get()));
            Mob zombie = zombieAhead(game, 10);
            // With sneak held, the reload key loads the 40 mm round into the M4A1 and sets its
            // GRENADE count to 1, instead of reloading a magazine.
            KeyMapping.set(sneak.getKey(), true);
            game.tick(1);
            Play.tap(game, GunClientEvents.RELOAD_KEY);
            assertEquals(1, player.getMainHandItem().get(ModDataComponents.GRENADE.get()));
            assertEquals(0, player.getInventory().countItem(ModGuns.GRENADE_40MM.get()));
            // Firing while sneaking launches the loaded round and brings GRENADE back to 0.
            fire(game, 1);
            assertEquals(0, player.getMainHandItem().get(ModDataComponents.GRENADE.get()));
            // The 30 ticks give the round time to cover the 10 blocks to the zombie and go off.
            game.tick(30);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());

            // Sneak is let go first, so the trigger fires the AT4 normally.
            KeyMapping.set(sneak.getKey(), false);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModGuns.AT4.get()));
            game.tick(1);
            fire(game, 1);
            // The AT4 is single-use: after one shot, the main hand is empty.
            assertTrue(player.getMainHandItem().isEmpty());
            // Exactly one projectile of kind ROCKET may be within 8 blocks of the player.
            assertEquals(1, game.level().getEntitiesOfClass(ExplosiveProjectile.class,
                    player.getBoundingBox().inflate(8), p -> p.kind() == ExplosiveProjectile.ROCKET).size());
        } finally {
            // Sneak is released here as well, so it is not left held when an assertion fails
            // before the release above.
            KeyMapping.set(sneak.getKey(), false);
            game.stop();
        }
    }

    /** An empty M203 gives one click per pull of the automatic M4A1's trigger, not one a tick. */
    @Test
    void core17_emptyM203ClicksOncePerPull() {
        StandInGame.Session game = StandInGame.start("Core17b");
        KeyMapping sneak = game.minecraft().options.keyShift;
        try {
            game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModGuns.M4A1.get()));
            KeyMapping.set(sneak.getKey(), true);
            game.tick(1);
            SpiderPlay.heard();
            // The trigger is held for 20 ticks with the M203 empty. The check below counts
            // DISPENSER_FAIL among the sounds heard after the first heard() call and expects
            // exactly 1.
            fire(game, 20);
            assertEquals(1, SpiderPlay.heard().stream().filter(SoundEvents.DISPENSER_FAIL.getLocation()::equals).count());
        } finally {
            KeyMapping.set(sneak.getKey(), false);
            game.stop();
        }
    }

    /** A gun that never fired fires at once, even in the first second of a new world. */
    @Test
    void core17_at4FiresInTheFirstSecondOfANewWorld() {
        StandInGame.Session game = StandInGame.start("Core17c");
        try {
            game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModGuns.AT4.get()));
            game.tick(1);
            // The trigger is pulled within the first couple of ticks after the session starts; the
            // empty hand afterwards shows that the AT4 fired.
            fire(game, 1);
            assertTrue(game.player().getMainHandItem().isEmpty());
        } finally {
            game.stop();
        }
    }

    /** CORE-18: a thrown frag grenade lies there until its 3 s fuse blows it up next to the mob. */
    @Test
    void core18_fragGrenadeExplodesOnItsFuse() {
        StandInGame.Session game = StandInGame.start("Core18");
        try {
            ServerPlayer player = game.player();
            Mob zombie = zombieAhead(game, 4);
            ItemStack grenades = new ItemStack(ModGuns.FRAG_GRENADE.get(), 2);
            player.setItemInHand(InteractionHand.MAIN_HAND, grenades);
            // A pitch of 30 degrees throws the grenade downward, so it lands short of the zombie 4
            // blocks away.
            player.setXRot(30);
            player.gameMode.useItem(player, game.level(), grenades, InteractionHand.MAIN_HAND);
            // Throwing one grenade takes the stack from 2 to 1.
            assertEquals(1, player.getMainHandItem().getCount());
            // The fuse is 3 s, which is 60 ticks. After 50 ticks the zombie is unharmed; after 65
            // ticks (checked below) it is hurt, so the blast falls between the two.
            game.tick(50);
            assertEquals(zombie.getMaxHealth(), zombie.getHealth(), 1e-4);
            game.tick(15);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            // No ExplosiveProjectile may be left within 16 blocks, so the grenade is used up by
            // its blast.
            assertTrue(game.level().getEntitiesOfClass(ExplosiveProjectile.class, player.getBoundingBox().inflate(16)).isEmpty());
        } finally {
            game.stop();
        }
    }

    /** CORE-19: a planted claymore arms and fires its fan at a mob in front; the detonator sets off the owner's C4. */
    @Test
    void core19_claymoreFanAndRemoteC4() {
        StandInGame.Session game = StandInGame.start("Core19");
        try {
            ServerPlayer player = game.player();
            BlockPos claymore = plant(game, new ItemStack(ModBlocks.CLAYMORE.get()), 2);
            // Placing the claymore records the placing player's UUID as its owner.
            assertEquals(player.getUUID(), ((ClaymoreBlockEntity) game.level().getBlockEntity(claymore)).owner());
            // The claymore gets 45 ticks to arm before the zombie is spawned 5 blocks ahead.
            game.tick(45);
            Mob zombie = zombieAhead(game, 5);
            game.tick(5);
            // Once it fires, the claymore's block is air.
            assertTrue(game.level().getBlockState(claymore).isAir());
            // The fan must do more than 8 damage.
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 8);

            // The C4 goes 6 blocks south of spawn, with the second zombie 7 blocks from the
            // player, next to it.
            BlockPos c4 = plant(game, new ItemStack(ModBlocks.C4.get()), 6);
            Mob second = zombieAhead(game, 7);
            ItemStack detonator = new ItemStack(ModGuns.DETONATOR.get());
            player.setItemInHand(InteractionHand.MAIN_HAND, detonator);
            // The detonator is used in the air, not on a block, and it still sets off the C4 the
            // player placed.
            player.gameMode.useItem(player, game.level(), detonator, InteractionHand.MAIN_HAND);
            assertFalse(game.level().getBlockState(c4).is(ModBlocks.C4.get()));
            assertTrue(second.getHealth() < second.getMaxHealth());
        } finally {
            game.stop();
        }
    }
}
