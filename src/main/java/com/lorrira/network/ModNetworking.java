/*
 * Registers the mod's custom payloads with NeoForge networking when the payload-handler
 * registration event fires, pairing each payload type with its codec, its direction and a handler.
 * Every handler defers its work with enqueueWork, so game state is touched on the main thread
 * rather than the network thread. Client-to-server handlers first check that the sender is a
 * ServerPlayer, then pass the decoded fields to the matching server feature. Server-to-client
 * handlers pass fields, many keyed by entity id, straight into client-side state or effect
 * classes. The class holds no state and is only a static registration hook.
 */
package com.lorrira.network;

import com.lorrira.bat.BatGadgets;
import com.lorrira.bat.BatServer;
import com.lorrira.client.HulkbusterClient;
import com.lorrira.client.VenomClient;
import com.lorrira.client.VenomSickRender;
import com.lorrira.client.bat.BatClient;
import com.lorrira.client.bat.BatDroneClient;
import com.lorrira.client.deadpool.DeadpoolQuips;
import com.lorrira.client.deadpool.DeadpoolRegen;
import com.lorrira.client.deepsea.HammerheadClient;
import com.lorrira.client.hero.HeroBeamRenderer;
import com.lorrira.client.hero.HeroClient;
import com.lorrira.client.spider.IronSpiderLegsLayer;
import com.lorrira.client.spider.WebTechScreen;
import com.lorrira.client.venom.SymbioteHostRender;
import com.lorrira.client.venom.VenomPowersFx;
import com.lorrira.client.venom.VenomQuips;
import com.lorrira.fx.Jets;
import com.lorrira.gun.GunServer;
import com.lorrira.legion.StarkWatchServer;
import com.lorrira.legion.Stealth;
import com.lorrira.nano.IronSpider;
import com.lorrira.nano.NanoDeploy;
import com.lorrira.panther.PantherClientState;
import com.lorrira.spider.SpiderServer;
import com.lorrira.spider.SpiderVisuals;
import com.lorrira.spider.tech.WebTechPayloads;
import com.lorrira.spider.tech.WebTechServer;
import com.lorrira.stark.StarkClientState;
import com.lorrira.stark.StarkResearchPayload;
import com.lorrira.strange.SorceryClientState;
import com.lorrira.strange.StrangeServer;
import com.lorrira.suit.FuelBridge;
import com.lorrira.suit.ShoulderGunState;
import com.lorrira.suit.SuitAbilities;
import com.lorrira.suit.VisorState;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lorrira")
public final class ModNetworking {

    /**
     * Only static members, so the class is never instantiated.
     */
    private ModNetworking() {
    }

    /**
     * A payload type must be registered here before it can be encoded or decoded. playToServer
     * handlers run on the server for packets from clients, and playToClient handlers run on the
     * client for packets from the server.
     */
    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under version string "1", which NeoForge compares
        // between client and server when they connect.
        PayloadRegistrar reg = event.registrar("1");
        reg.playToServer(AbilityPayload.TYPE, AbilityPayload.STREAM_CODEC, ModNetworking::handleAbility);
        reg.playToServer(RocketPayload.TYPE, RocketPayload.STREAM_CODEC, ModNetworking::handleRockets);
        reg.playToServer(GunInputPayload.TYPE, GunInputPayload.STREAM_CODEC, ModNetworking::handleGun);
        reg.playToServer(SpiderInputPayload.TYPE, SpiderInputPayload.STREAM_CODEC, ModNetworking::handleSpiderInput);
        reg.playToClient(SpiderVisualPayload.TYPE, SpiderVisualPayload.STREAM_CODEC, ModNetworking::handleSpiderVisual);
        reg.playToClient(VisorPayload.TYPE, VisorPayload.STREAM_CODEC, ModNetworking::handleVisor);
        // The inline handlers do the same job as the named methods further down: defer to the main
        // thread, check the sender is a ServerPlayer, then forward the decoded command with that
        // player.
        reg.playToServer(StarkWatchPayload.TYPE, StarkWatchPayload.STREAM_CODEC, (p, c) -> c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer sp) StarkWatchServer.handle(sp, p.command());
        }));
        // Carries no entity id; only the amount is passed on to FuelBridge on the receiving
        // client.
        reg.playToClient(RefuelPayload.TYPE, RefuelPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> FuelBridge.refuel(p.amount())));
        // The second argument is the receiving client's own level game time when the task runs,
        // not a value sent by the server.
        reg.playToClient(NanoDeployPayload.TYPE, NanoDeployPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() ->
                        NanoDeploy.start(p.entityId(), c.player().level().getGameTime())));
        reg.playToClient(VenomHeadPayload.TYPE, VenomHeadPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> VenomClient.onEatAnimation(p.playerId(), p.preyId())));
        reg.playToClient(SymbioteHostPayload.TYPE, SymbioteHostPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> SymbioteHostRender.set(p.entityId(), p.host())));
        reg.playToClient(StealthPayload.TYPE,
                StealthPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> Stealth.setOff(p.uuid(), p.off())));
        reg.playToClient(SonarPayload.TYPE,
                SonarPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> HammerheadClient.onSonar(p.ids())));
        reg.playToClient(HeroBeamPayload.TYPE,
                HeroBeamPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> HeroBeamRenderer.set(p.entityId(), p.kind())));
        reg.playToClient(HeroStatePayload.TYPE,
                HeroStatePayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> HeroClient.onState(p)));
        reg.playToClient(DeadpoolFxPayload.TYPE,
                DeadpoolFxPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() ->
                        DeadpoolRegen.start(p.entityId(), p.ticks())));
        reg.playToClient(DeadpoolQuipPayload.TYPE,
                DeadpoolQuipPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> DeadpoolQuips.on(p.kind())));
        reg.playToClient(VenomQuipPayload.TYPE,
                VenomQuipPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> VenomQuips.on(p.kind())));
        reg.playToClient(HulkbusterFxPayload.TYPE, HulkbusterFxPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> HulkbusterClient.onFx(p)));
        reg.playToClient(VenomFxPayload.TYPE, VenomFxPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> VenomPowersFx.on(p)));
        reg.playToClient(VenomSickPayload.TYPE, VenomSickPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() ->
                        VenomSickRender.set(p.entityId(), p.ticks(), p.level())));
        // Only the entity id, style and kind come from the payload; the last argument is the
        // constant 1f for every ping arriving over the network.
        reg.playToClient(JetPayload.TYPE, JetPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> Jets.sink
                        .ping(p.entityId(), p.style(), p.kind(), 1f)));
        reg.playToClient(IronSpiderStrikePayload.TYPE,
                IronSpiderStrikePayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> IronSpiderLegsLayer
                        .strike(p.entityId(), p.targetId(), p.leg())));
        reg.playToClient(IronSpiderPayload.TYPE,
                IronSpiderPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> IronSpider.setClientFlags(p.entityId(), p.flags())));
        reg.playToClient(ShoulderGunPayload.TYPE, ShoulderGunPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> ShoulderGunState.set(p.entityId(), p.state())));
        reg.playToServer(StrangePayloads.Cast.TYPE, StrangePayloads.Cast.STREAM_CODEC, ModNetworking::handleStrangeCast);
        reg.playToClient(StrangePayloads.Sync.TYPE, StrangePayloads.Sync.STREAM_CODEC, ModNetworking::handleStrangeSync);
        reg.playToClient(StrangePayloads.ShieldVisual.TYPE, StrangePayloads.ShieldVisual.STREAM_CODEC, ModNetworking::handleStrangeShield);
        reg.playToClient(BatPayloads.Sync.TYPE, BatPayloads.Sync.STREAM_CODEC, ModNetworking::handleBatSync);
        reg.playToServer(BatPayloads.Start.TYPE, BatPayloads.Start.STREAM_CODEC, ModNetworking::handleBatStart);
        reg.playToClient(BatPayloads.Gear.TYPE, BatPayloads.Gear.STREAM_CODEC, ModNetworking::handleBatGear);
        reg.playToServer(BatPayloads.Equip.TYPE, BatPayloads.Equip.STREAM_CODEC, ModNetworking::handleBatEquip);
        reg.playToClient(BatPayloads.DroneView.TYPE, BatPayloads.DroneView.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> BatDroneClient.view(p.entityId(), p.on())));
        // Drone steering arrives as five values (forward, strafe, vertical, yaw, pitch), handed to
        // BatGadgets.droneControl together with the sending player.
        reg.playToServer(BatPayloads.DroneControl.TYPE, BatPayloads.DroneControl.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> {
                    if (c.player() instanceof ServerPlayer sp)
                        BatGadgets.droneControl(sp, p.forward(), p.strafe(),
                                p.vertical(), p.yaw(), p.pitch());
                }));
        reg.playToServer(BatPayloads.Craft.TYPE, BatPayloads.Craft.STREAM_CODEC, ModNetworking::handleBatCraft);
        reg.playToClient(PantherPayloads.Kinetic.TYPE, PantherPayloads.Kinetic.STREAM_CODEC, ModNetworking::handlePantherKinetic);
        reg.playToClient(StarkResearchPayload.TYPE, StarkResearchPayload.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> StarkClientState.set(p.unlocked())));
        reg.playToClient(WebTechPayloads.Sync.TYPE, WebTechPayloads.Sync.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> WebTechScreen.onSync(p)));
        // The client names both the tech and the bench; WebTechServer.unlock receives both along
        // with the sender.
        reg.playToServer(WebTechPayloads.Unlock.TYPE, WebTechPayloads.Unlock.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> {
                    if (c.player() instanceof ServerPlayer sp)
                        WebTechServer.unlock(sp, p.tech(), p.bench());
                }));
        reg.playToServer(WebTechPayloads.Select.TYPE, WebTechPayloads.Select.STREAM_CODEC,
                (p, c) -> c.enqueueWork(() -> {
                    if (c.player() instanceof ServerPlayer sp)
                        WebTechServer.select(sp, p.tech());
                }));
        // Packets are matched to handlers by their TYPE id, so placing this entry apart from the
        // other StrangePayloads registrations has no effect.
        reg.playToClient(StrangePayloads.AstralVisual.TYPE, StrangePayloads.AstralVisual.STREAM_CODEC, ModNetworking::handleStrangeAstral);
    }

    /**
     * Server side of an ability input: the ability and its active value go to SuitAbilities for
     * the sending player.
     */
    private static void handleAbility(AbilityPayload p, IPayloadContext c) {
        c.enqueueWork(() -> {
            // If the context's player is not a ServerPlayer, the task does nothing and the packet
            // is dropped silently; the same check guards every client-to-server handler here.
            if (c.player() instanceof ServerPlayer sp) {
                SuitAbilities.handleAbility(sp, p.ability(), p.active());
            }
        });
    }

    /**
     * The codec has already limited the list to at most six target ids by the time this runs. An
     * empty list is passed through as is.
     */
    private static void handleRockets(RocketPayload p, IPayloadContext c) {
        c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer sp) {
                SuitAbilities.fireRockets(sp, p.targets());
            }
        });
    }

    /**
     * Same shape as handleAbility: the action and its on value are forwarded to GunServer for the
     * sender.
     */
    private static void handleGun(GunInputPayload p, IPayloadContext c) {
        c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer sp) {
                GunServer.handleInput(sp, p.action(), p.on());
            }
        });
    }

    /**
     * The whole payload, not single fields, is handed to SpiderServer.handleState.
     */
    private static void handleSpiderInput(SpiderInputPayload p, IPayloadContext c) {
        c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer sp) SpiderServer.handleState(sp, p);
        });
    }

    /**
     * Passes the entity id with its web, anchor, crawl, normal and heading values to SpiderVisuals
     * on the client thread.
     */
    private static void handleSpiderVisual(SpiderVisualPayload p, IPayloadContext c) {
        c.enqueueWork(() -> SpiderVisuals.set(p.entityId(), p.web(), p.anchor(), p.crawl(), p.normal(), p.heading()));
    }

    /**
     * Keyed by entity id, so the flag can concern any entity the server names, not only the local
     * player.
     */
    private static void handleVisor(VisorPayload p, IPayloadContext c) {
        c.enqueueWork(() -> VisorState.setOpen(p.entityId(), p.open()));
    }

    /**
     * The action and its value are forwarded together to StrangeServer.handle with the sending
     * player.
     */
    private static void handleStrangeCast(StrangePayloads.Cast p, IPayloadContext c) {
        c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer sp) StrangeServer.handle(sp, p.action(), p.value());
        });
    }
    /**
     * The record is passed as is to SorceryClientState.update.
     */
    private static void handleStrangeSync(StrangePayloads.Sync p, IPayloadContext c) {
        c.enqueueWork(() -> SorceryClientState.update(p));
    }
    /**
     * Shield and astral visuals are per-entity flags kept in the same SorceryClientState; the
     * shield also carries a level.
     */
    private static void handleStrangeShield(StrangePayloads.ShieldVisual p, IPayloadContext c) {
        c.enqueueWork(() -> SorceryClientState.setShield(p.entityId(), p.on(), p.level()));
    }
    private static void handleStrangeAstral(StrangePayloads.AstralVisual p, IPayloadContext c) {
        c.enqueueWork(() -> SorceryClientState.setAstral(p.entityId(), p.on()));
    }
    /**
     * The percent arrives as the VAR_INT the codec decoded and is stored unchanged for the entity
     * id.
     */
    private static void handlePantherKinetic(PantherPayloads.Kinetic p, IPayloadContext c) {
        c.enqueueWork(() -> PantherClientState.set(p.entityId(), p.percent()));
    }

    /**
     * Bat sync and gear arrive as whole records for BatClient, while start, equip and craft run on
     * the server with the sender.
     */
    private static void handleBatSync(BatPayloads.Sync p, IPayloadContext c) {
        c.enqueueWork(() -> BatClient.onSync(p));
    }
    /**
     * The client chooses the node id; BatServer.start receives it with the sending player.
     */
    private static void handleBatStart(BatPayloads.Start p, IPayloadContext c) {
        c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer sp) BatServer.start(sp, p.node());
        });
    }
    private static void handleBatGear(BatPayloads.Gear p, IPayloadContext c) {
        c.enqueueWork(() -> BatClient.onGear(p));
    }
    /**
     * The slot and gadget choice come from the client and go to BatGadgets.equip.
     */
    private static void handleBatEquip(BatPayloads.Equip p, IPayloadContext c) {
        c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer sp)
                BatGadgets.equip(sp, p.slot(), p.gadget());
        });
    }
    /**
     * Crafting is requested by id alone and resolved by BatServer.craft for the sending player.
     */
    private static void handleBatCraft(BatPayloads.Craft p, IPayloadContext c) {
        c.enqueueWork(() -> {
            if (c.player() instanceof ServerPlayer sp) BatServer.craft(sp, p.id());
        });
    }
}
