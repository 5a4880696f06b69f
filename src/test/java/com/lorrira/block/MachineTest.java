/*
 * Game tests for the block machines and for block drops. Each machine test places its block two
 * blocks east of spawn and opens it with an empty-hand click through MachineKit, which leaves the
 * menu in player.containerMenu. It then fills slots by cursor clicks, advances ticks and checks
 * both the server menu's slots and the open client screen's copy of the menu. The last test breaks
 * a list of blocks in turn at the same spot and checks their drops.
 */
package com.lorrira.block;

import static com.lorrira.block.MachineKit.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrira.client.screen.FabricatorScreen;
import com.lorrira.compat.create.CreateCompat;
import com.lorrira.compat.create.RotaryFabricatorBlockEntity;
import com.lorrira.client.screen.PymWorkbenchScreen;
import com.lorrira.client.screen.VacuumChamberScreen;
import com.lorrira.client.screen.WeaponAssemblerScreen;
import com.lorrira.fabricator.EnergyFabricatorBlock;
import com.lorrira.fabricator.EnergyFabricatorBlockEntity;
import com.lorrira.fabricator.FabricatorCore;
import com.lorrira.menu.FabricatorMenu;
import com.lorrira.menu.PymWorkbenchMenu;
import com.lorrira.menu.VacuumChamberMenu;
import com.lorrira.menu.WeaponAssemblerMenu;
import com.lorrira.registry.ModBlocks;
import com.lorrira.registry.ModGunParts;
import com.lorrira.registry.ModItems;

import com.simibubi.create.api.stress.BlockStressValues;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

class MachineTest {
    /** CORE-6: flint and steel lights the chamber; through its menu a log bakes into carbon in 120 ticks. */
    @Test
    void core6_vacuumChamberBakesLogsIntoCarbon() {
        StandInGame.Session game = StandInGame.start("Core6");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = place(game, ModBlocks.VACUUM_CHAMBER.get());
            // Flint and steel on the top face lights the chamber before the menu is even opened.
            use(game, pos, new ItemStack(Items.FLINT_AND_STEEL));
            assertTrue(game.level().getBlockState(pos).getValue(VacuumChamberBlock.LIT));
            use(game, pos, ItemStack.EMPTY);
            VacuumChamberMenu menu = assertInstanceOf(VacuumChamberMenu.class, player.containerMenu);
            // Two logs go in, so that after one bake exactly one is left.
            put(menu, player, VacuumChamberBlockEntity.INPUT, new ItemStack(Blocks.OAK_LOG, 2));
            // Ticking exactly COOK_TICKS finishes one bake.
            game.tick(VacuumChamberBlockEntity.COOK_TICKS);
            assertTrue(menu.getSlot(VacuumChamberBlockEntity.OUTPUT).getItem().is(ModItems.CARBON.get()));
            assertEquals(1, menu.getSlot(VacuumChamberBlockEntity.INPUT).getItem().getCount());
            VacuumChamberScreen screen = assertInstanceOf(VacuumChamberScreen.class, game.minecraft().screen);
            // Heat starts at HEAT_PER_LIGHT from the single lighting and is down by one after the
            // bake.
            assertEquals(VacuumChamberBlockEntity.HEAT_PER_LIGHT - 1, screen.getMenu().heat());
        } finally {
            game.stop();
        }
    }

    /** CORE-7: with an arc reactor in its socket the pym workbench grinds a quantum crystal into pym dust. */
    @Test
    void core7_pymWorkbenchRefinesQuantumCrystal() {
        StandInGame.Session game = StandInGame.start("Core7");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = place(game, ModBlocks.PYM_WORKBENCH.get());
            use(game, pos, ItemStack.EMPTY);
            PymWorkbenchMenu menu = assertInstanceOf(PymWorkbenchMenu.class, player.containerMenu);
            // The crystal goes into slot A and the reactor into the socket; the screen's check
            // that the bench is lit and runs at speed 10 comes two ticks later.
            put(menu, player, PymWorkbenchBlockEntity.A, new ItemStack(ModItems.QUANTUM_CRYSTAL.get()));
            put(menu, player, PymWorkbenchBlockEntity.REACTOR, new ItemStack(ModItems.PROTOTYPE_ARC_REACTOR.get()));
            game.tick(2);
            assertTrue(game.level().getBlockState(pos).getValue(PymWorkbenchBlock.LIT));
            assertEquals(10, assertInstanceOf(PymWorkbenchScreen.class, game.minecraft().screen).getMenu().speed());
            // 2 + 158 = 160 ticks in all pass before the output is read.
            game.tick(158);
            ItemStack out = menu.getSlot(PymWorkbenchBlockEntity.OUTPUT).getItem();
            assertTrue(out.is(ModItems.PYM_CRYSTAL_DUST.get()));
            assertEquals(2, out.getCount());
            // The reactor stays in its socket; only the crystal is consumed, giving two dust.
            assertFalse(menu.getSlot(PymWorkbenchBlockEntity.REACTOR).getItem().isEmpty());
        } finally {
            game.stop();
        }
    }

    /** CORE-8: energy fed through the block's capability runs a plate batch; the screen's button picks a recipe. */
    @Test
    void core8_energyFabricatorPressesPlatesOnPower() {
        StandInGame.Session game = StandInGame.start("Core8");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = place(game, ModBlocks.ENERGY_FABRICATOR.get());
            IEnergyStorage energy = Capabilities.EnergyStorage.BLOCK.getCapability(game.level(), pos, Direction.WEST);
            // Offers MAX_RECEIVE at a time until a call accepts nothing, filling the buffer before
            // the menu opens.
            while (energy.receiveEnergy(EnergyFabricatorBlockEntity.MAX_RECEIVE, false) > 0) {
            }
            use(game, pos, ItemStack.EMPTY);
            FabricatorMenu menu = assertInstanceOf(FabricatorMenu.class, player.containerMenu);
            // extra() counts energy in thousands here, since the later check divides the remaining
            // energy by 1000.
            assertEquals(128, menu.extra());
            put(menu, player, 0, new ItemStack(Items.IRON_INGOT, 3));
            game.tick(60);
            assertTrue(menu.getSlot(FabricatorCore.OUTPUT).getItem().is(ModItems.IRON_PLATE.get()));
            assertTrue(menu.getSlot(0).getItem().isEmpty());
            // The energy left after 60 ticks at USE_PER_TICK, integer-divided by 1000 in the same
            // way as extra().
            assertEquals((EnergyFabricatorBlockEntity.CAPACITY - 60 * EnergyFabricatorBlockEntity.USE_PER_TICK) / 1000,
                    menu.extra());
            assertTrue(game.level().getBlockState(pos).getValue(EnergyFabricatorBlock.LIT));

            FabricatorScreen screen = assertInstanceOf(FabricatorScreen.class, game.minecraft().screen);
            // Clicks at (90, 60) inside a 176 by 166 panel centred on the screen.
            assertTrue(screen.mouseClicked((screen.width - 176) / 2 + 90, (screen.height - 166) / 2 + 60, 0));
            game.tick(1);
            assertEquals(0, screen.getMenu().selectedRecipe());
        } finally {
            game.stop();
        }
    }

    /** CORE-9: turned by a shaft at 128 rpm, the rotary fabricator presses a plate at twice the base rate. */
    @Test
    void core9_rotaryFabricatorRunsOnRotation() {
        StandInGame.Session game = StandInGame.start("Core9");
        try {
            ServerPlayer player = game.player();
            // The rotary block's stress impact must be registered with Create under
            // CreateCompat.STRESS_IMPACT.
            assertEquals(CreateCompat.STRESS_IMPACT, BlockStressValues.IMPACTS.get(CreateCompat.ROTARY_BLOCK.get()).getAsDouble());
            BlockPos pos = place(game, CreateCompat.ROTARY_BLOCK.get());
            var fabricator = (RotaryFabricatorBlockEntity) game.level().getBlockEntity(pos);
            // The speed is set to -128, yet the menu later reports 128, so the direction's sign
            // does not show there.
            fabricator.setSpeed(-128);
            use(game, pos, ItemStack.EMPTY);
            FabricatorMenu menu = assertInstanceOf(FabricatorMenu.class, player.containerMenu);
            put(menu, player, 0, new ItemStack(Items.IRON_INGOT, 3));
            // Thirty ticks here, against sixty for the energy fabricator in core8.
            game.tick(30);
            assertTrue(menu.getSlot(FabricatorCore.OUTPUT).getItem().is(ModItems.IRON_PLATE.get()));
            FabricatorScreen screen = assertInstanceOf(FabricatorScreen.class, game.minecraft().screen);
            assertTrue(screen.getMenu().isRotary());
            assertEquals(128, screen.getMenu().extra());
        } finally {
            game.stop();
        }
    }

    /** CORE-15: four matching parts in the weapon assembler give the gun; taking it uses the parts up. */
    @Test
    void core15_weaponAssemblerBuildsTheM1911() {
        StandInGame.Session game = StandInGame.start("Core15");
        try {
            ServerPlayer player = game.player();
            BlockPos pos = place(game, ModBlocks.WEAPON_ASSEMBLER.get());
            use(game, pos, ItemStack.EMPTY);
            WeaponAssemblerMenu menu = assertInstanceOf(WeaponAssemblerMenu.class, player.containerMenu);
            // A tick lets the client screen open before it is checked.
            game.tick(1);
            assertInstanceOf(WeaponAssemblerScreen.class, game.minecraft().screen);
            String[] parts = {"m1911a1_barrel", "m1911_frame", "m1911_slide", "m1911_trigger"};
            for (int i = 0; i < parts.length; i++) {
                // The parts go into slots 0 to 3 in the array's order.
                put(menu, player, i, new ItemStack(ModGunParts.PARTS.get(parts[i]).get()));
            }
            var gun = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lorrira", "m1911a1"));
            // The gun shows in the result slot before it is taken, with the parts still in place.
            assertTrue(menu.getSlot(WeaponAssemblerMenu.RESULT).getItem().is(gun));
            // A quick-move click on the result slot moves the gun into the player's inventory.
            menu.clicked(WeaponAssemblerMenu.RESULT, 0, ClickType.QUICK_MOVE, player);
            assertEquals(1, player.getInventory().countItem(gun));
            // Taking the result must clear every one of the PARTS input slots.
            for (int i = 0; i < WeaponAssemblerMenu.PARTS; i++) {
                assertTrue(menu.getSlot(i).getItem().isEmpty());
            }
        } finally {
            game.stop();
        }
    }

    /** A pickaxe breaks each of these placeable blocks into its own item. */
    @Test
    void placeableBlocksDropThemselves() {
        StandInGame.Session game = StandInGame.start("Miner");
        try {
            ServerPlayer player = game.player();
            // The pickaxe stays in hand for every block in the list.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ASGARDIAN_PICKAXE.get()));
            for (var block : List.of(ModBlocks.ASGARDIAN_STONE, ModBlocks.BIFROST_BLOCK, ModBlocks.GOLDEN_BRICKS,
                    ModBlocks.SANCTUM_ALTAR, ModBlocks.STARK_AI_FABRICATOR, ModBlocks.SYMBIOTE_METEORITE, ModBlocks.WEB_TECH_BENCH)) {
                // Each block goes to the same spot; the previous one there has already been
                // broken.
                BlockPos pos = place(game, block.get());
                assertTrue(player.gameMode.destroyBlock(pos));
                List<ItemEntity> drops = game.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
                // The block's id is the failure message, naming which block dropped nothing.
                assertTrue(drops.stream().anyMatch(e -> e.getItem().is(block.get().asItem())), block.getId().toString());
                // Drops are discarded so that the next block's check cannot match an earlier
                // block's item.
                drops.forEach(ItemEntity::discard);
            }
        } finally {
            game.stop();
        }
    }
}
