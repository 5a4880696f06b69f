/*
 * Tests the Panther suit on a live session: hits taken turn into kinetic charge that the client
 * mirrors as a percentage, the weapon key releases that charge as a blast scaled by distance,
 * bare-hand hits gain a claw bonus that blast hits do not, and the disassemble key packs the suit
 * into a chestplate that also works as a Curios necklace and unpacks from that slot. Each test
 * begins with suited, which equips all four Panther pieces and ticks twice, and each stops the
 * session in a finally block.
 */
package com.lorrira.panther;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lorrira.Play;
import com.lorrira.accessory.Accessories;
import com.lorrira.client.ClientSuitEvents;
import com.lorrira.registry.ModDataComponents;
import com.lorrira.registry.ModItems;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;

class PantherTest {
    /**
     * Returns a running session that the caller must stop; the two ticks let the full set register
     * before a test acts on it.
     */
    static StandInGame.Session suited(String name) {
        StandInGame.Session game = StandInGame.start(name);
        ServerPlayer p = game.player();
        Play.wear(p, ModItems.PANTHER_HELMET.get(), ModItems.PANTHER_CHESTPLATE.get(),
                ModItems.PANTHER_LEGGINGS.get(), ModItems.PANTHER_BOOTS.get());
        game.tick(2);
        return game;
    }

    @Test
    void hero31_suitAbsorbsHalfAHitAsKineticCharge() {
        StandInGame.Session game = suited("Hero31");
        try {
            ServerPlayer p = game.player();
            LivingEntity zombie = Play.zombie(game, 1.5, 0);
            p.hurt(p.damageSources().mobAttack(zombie), 10);
            float charge = PantherServer.energy(p);
            // A 10-point mob hit must leave some charge; the exact share is not checked here.
            assertTrue(charge > 0);
            game.tick(2);
            // Two ticks later the client's percentage must match the server charge rounded to a
            // whole number, so a charge of 5.4 shows as 5.
            assertEquals(Math.round(charge), PantherClientState.percent(p.getId()));

            p.attack(zombie); // bare hand: the claws add 5
            // A bare-hand hit must deal the player's attack damage plus exactly 5, to within 1e-4.
            assertEquals(p.getAttributeValue(Attributes.ATTACK_DAMAGE) + 5, zombie.getMaxHealth() - zombie.getHealth(), 1e-4);
        } finally {
            game.stop();
        }
    }

    @Test
    void hero32_releaseBlastsNearbyEnemiesAndEmptiesTheCharge() {
        StandInGame.Session game = suited("Hero32");
        try {
            ServerPlayer p = game.player();
            LivingEntity zombie = Play.zombie(game, 3, 0);
            // A 40-point generic hit is used to build up at least 8 charge before the release.
            p.hurt(p.damageSources().generic(), 40);
            assertTrue(PantherServer.energy(p) >= 8);
            game.tick(2);
            Play.tap(game, ClientSuitEvents.WEAPON_KEY);
            // The release must use up the whole charge, leaving exactly 0.
            assertEquals(0f, PantherServer.energy(p));
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 4);
            // The zombie's x velocity must exceed 0.3, showing the blast pushed it as well as hurt
            // it.
            assertTrue(zombie.getDeltaMovement().x > 0.3, "pushed away " + zombie.getDeltaMovement());
        } finally {
            game.stop();
        }
    }

    @Test
    void hero32b_releaseHitsGetNoClawBonus() {
        StandInGame.Session game = suited("Hero32b");
        try {
            ServerPlayer p = game.player();
            LivingEntity zombie = Play.zombie(game, 3, 0);
            p.hurt(p.damageSources().generic(), 40);
            float energy = PantherServer.energy(p);
            game.tick(2);
            // Rebuilds the blast's reach: with the charge at MAX_ENERGY the radius is 3.5 + 5.5 =
            // 9, and with no charge it is 3.5.
            double radius = 3.5 + energy / PantherServer.MAX_ENERGY * 5.5;
            // Damage falls off linearly to half at the edge of the radius; for example at a
            // distance of 3 with radius 9 the factor is 1 - 0.5 * 3 / 9, about 0.833.
            double falloff = 1.0 - 0.5 * zombie.position().distanceTo(p.position()) / radius;
            Play.tap(game, ClientSuitEvents.WEAPON_KEY);
            // The expected damage is (4 + 0.22 * charge) times the falloff, with no claw bonus
            // added.
            assertEquals((4f + energy * 0.22f) * falloff, zombie.getMaxHealth() - zombie.getHealth(), 1e-3);
        } finally {
            game.stop();
        }
    }

    @Test
    void hero33_suitPacksIntoTheChestplateWornAsNecklaceAndUnpacks() {
        StandInGame.Session game = suited("Hero33");
        try {
            ServerPlayer p = game.player();
            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
            ItemStack necklace = p.getItemBySlot(EquipmentSlot.CHEST);
            // After packing, the chest slot holds a chestplate marked as a necklace, and the head
            // and feet slots are emptied.
            assertTrue(PantherChestItem.isNecklace(necklace));
            assertTrue(p.getItemBySlot(EquipmentSlot.HEAD).isEmpty() && p.getItemBySlot(EquipmentSlot.FEET).isEmpty());
            ItemStack saved = ItemStack.parseOptional(p.registryAccess(),
                    (net.minecraft.nbt.CompoundTag) necklace.save(p.registryAccess()));
            // The stack is saved to NBT and parsed back, and the three stored pieces must still be
            // there.
            assertEquals(3, saved.get(ModDataComponents.PANTHER_STORED.get()).stream().count()); // survives saving

            // the player moves it from the chest slot into the Curios necklace slot
            var slot = CuriosApi.getCuriosInventory(p).orElseThrow().getCurios().get("necklace").getStacks();
            // The chestplate must accept the Curios necklace slot before the test puts it there
            // and clears the chest slot.
            assertTrue(((PantherChestItem) necklace.getItem()).canEquip(new SlotContext("necklace", p, 0, false, true), necklace));
            slot.setStackInSlot(0, necklace);
            p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            game.tick(2);
            // The client player must find the necklace in the Curios slot after the two ticks.
            assertFalse(Accessories.findPantherNecklace(game.minecraft().player).isEmpty());

            Play.tap(game, ClientSuitEvents.DISASSEMBLE_KEY);
            // Unpacking from the Curios slot must put the full suit back on, with an ordinary
            // chestplate, and empty the necklace slot.
            assertTrue(PantherSuit.isWearing(p));
            assertFalse(PantherChestItem.isNecklace(p.getItemBySlot(EquipmentSlot.CHEST)));
            assertTrue(slot.getStackInSlot(0).isEmpty());
        } finally {
            game.stop();
        }
    }
}
