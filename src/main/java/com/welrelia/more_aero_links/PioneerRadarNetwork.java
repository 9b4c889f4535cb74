/*
 * Defines the radar menu's two packets and the server logic behind them. A client Request carries
 * the open menu's id, an action code, x/z coordinates and a target UUID. The server checks that
 * request against the player's open PioneerRadarMenu, throttles it per action, and applies it to
 * the radar and the menu fields. It then answers with a Data packet holding the radar snapshot,
 * message and selection, which the client passes to PioneerRadarScreen. In mode 0 the radar
 * navigates to a point. In mode 1 targeting follows a set order: hold (4), confirm after 16 ticks
 * (5), lock (6), with 7 releasing a hold.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.PioneerRadarScreen;

import dev.ryanhcode.sable.Sable;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PioneerRadarNetwork {
    public static void send(ServerPlayer player, PioneerRadarMenu menu) {
        // The reply adds the menu's status message and selected target to the radar snapshot and
        // is tagged with containerId so the client can match it to its menu.
        var tag = menu.radar.snapshot();
        tag.putString("Message", menu.message);
        tag.putUUID("Selected", menu.selected);
        PacketDistributor.sendToPlayer(player, new Data(menu.containerId, tag));
    }

    public static void handle(ServerPlayer player, Request request) {
        // Requests are dropped silently unless they name the player's currently open radar menu,
        // the menu is still valid, and the player is alive and not spectating.
        if (!(player.containerMenu instanceof PioneerRadarMenu menu)
            || request.menu != menu.containerId || !menu.stillValid(player)
            || !player.isAlive() || player.isSpectator()) return;
        var time = player.serverLevel().getGameTime();
        var radar = menu.radar;
        // action 0 polls the radar state
        if (request.action == 0) {
            // Polls get at most one reply per 20 ticks; extra polls receive nothing.
            if (time - menu.lastPoll < 20) return;
            menu.lastPoll = time;
            send(player, menu);
            return;
        }
        // Codes outside 1–7 are rejected before lastActions is indexed. Each action is throttled
        // separately: action 4 at tick 100 blocks another 4 at tick 101 but accepts one at tick
        // 102.
        if (request.action < 1 || request.action > 7
            || time - menu.lastActions[request.action] < 2) return;
        menu.lastActions[request.action] = time;
        menu.lastAction = time;
        switch (request.action) {
            // mode switch
            case 1, 2 -> {
                // Action 1 sets mode 0 and action 2 sets mode 1; holding and selection are cleared
                // so they never carry across modes. broadcastChanges pushes the new mode to the
                // data slot.
                radar.setMode(request.action - 1, player);
                menu.holding = menu.selected = AbyssLinks.NONE;
                menu.message = "";
                menu.broadcastChanges();
            }
            // navigate to a position
            case 3 -> {
                // Navigation needs mode 0, finite x and z within ±2.9999E07, and a point inside
                // the world border; a failing request returns without any reply.
                if (radar.mode != 0 || !Double.isFinite(request.x) || !Double.isFinite(request.z)
                    || Math.abs(request.x) > 2.9999E07
                    || Math.abs(request.z) > 2.9999E07
                    || !player.serverLevel().getWorldBorder()
                    .isWithinBounds(BlockPos.containing(request.x, 0, request.z))) return;
                radar.navigate(request.x, request.z);
                menu.message = "gui.more_aero_links.radar.navigation_confirmed";
            }
            // start holding a target
            case 4 -> {
                // A hold starts only in mode 1 with a gaze item in the slot and a target the radar
                // can resolve.
                if (radar.mode != 1 || !radar.gaze.getStackInSlot(0).is(MoreAeroLinks.GAZE.get())
                    || radar.target(request.target) == null) return;
                menu.holding = request.target;
                menu.selected = AbyssLinks.NONE;
                // Records the gaze item's identity at hold time, so later steps can detect that
                // the item in the slot was swapped.
                menu.gazeId = AbyssLinks.identity(radar.gaze.getStackInSlot(0), true);
                menu.holdStart = time;
                menu.message = "";
            }
            // confirm the held target
            case 5 -> {
                // Confirmation needs the same target still held, at least 16 ticks held (a hold at
                // tick 200 can confirm at 216, not 215), the same gaze identity, and a target that
                // still resolves.
                if (radar.mode != 1 || !menu.holding.equals(request.target)
                    || time - menu.holdStart < 16
                    || !menu.gazeId.equals(AbyssLinks.identity(radar.gaze.getStackInSlot(0), false))
                    || radar.target(request.target) == null) return;
                menu.selected = request.target;
                menu.holding = AbyssLinks.NONE;
                menu.message = "gui.more_aero_links.radar.selected";
            }
            // lock the selected target
            case 6 -> {
                var gaze = radar.gaze.getStackInSlot(0);
                var chosen = radar.target(menu.selected);
                // If the selection no longer resolves or the gaze changed, the selection is
                // cleared and break still reaches the reply, so the client sees target_lost.
                if (radar.mode != 1 || chosen == null || !gaze.is(MoreAeroLinks.GAZE.get())
                    || !menu.gazeId.equals(AbyssLinks.identity(gaze, false))) {
                    menu.selected = AbyssLinks.NONE;
                    menu.message = "gui.more_aero_links.radar.target_lost";
                    break;
                }
                // Writes the target's UUID, dimension and bounding-box centre into a copy of the
                // gaze's custom data, then stores it back. The centre is projected out of any
                // Sable sub-level first.
                var custom = gaze.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                custom.putUUID("AbyssGazeTarget", chosen.getUUID());
                custom.putString("AbyssGazeTargetDimension", player.level().dimension().location().toString());
                var target = Sable.HELPER.projectOutOfSubLevel(player.level(), chosen.getBoundingBox().getCenter());
                custom.putDouble("AbyssGazeTargetX", target.x);
                custom.putDouble("AbyssGazeTargetY", target.y);
                custom.putDouble("AbyssGazeTargetZ", target.z);
                gaze.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
                var locked = 0;
                var store = AbyssStore.get(player.server);
                // Each linked id on the gaze is looked up in AbyssStore; only those found in the
                // player's own level are told to lock and counted.
                for (var id : AbyssLinks.entries(gaze)) {
                    var sonar = store.find(player.server, id);
                    if (sonar != null && sonar.getLevel() == player.level()) {
                        sonar.lock(chosen);
                        locked++;
                    }
                }
                radar.setChanged();
                radar.sendData();
                menu.broadcastChanges();
                // With zero locks the target is still written on the gaze, which the
                // recorded_offline message reports.
                menu.message = locked > 0
                    ? "gui.more_aero_links.radar.locked"
                    : "gui.more_aero_links.radar.recorded_offline";
            }
            // release the held target
            case 7 -> menu.holding = AbyssLinks.NONE;
            default -> {
            }
        }
        // Every accepted action that does not return early inside its case ends here with a fresh
        // Data reply.
        send(player, menu);
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar("1");
        registrar.playToServer(Request.TYPE, Request.CODEC, (request, context) ->
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) handle(player, request);
            }));
        registrar.playToClient(Data.TYPE, Data.CODEC, (data, context) ->
            context.enqueueWork(() -> PioneerRadarScreen.receive(data)));
    }

    /**
     * Only action 3 uses x and z, and only 4–6 use target; the codec always writes every field, so
     * senders fill the unused ones too.
     */
    public record Request(int menu, int action, double x, double z, UUID target) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation
            .fromNamespaceAndPath("more_aero_links", "radar_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.menu);
                buf.writeVarInt(packet.action);
                buf.writeDouble(packet.x);
                buf.writeDouble(packet.z);
                buf.writeUUID(packet.target);
            },
            buf -> new Request(buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readUUID()));

        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server-to-client reply carrying the menu id and the NBT built by send.
     */
    public record Data(int menu, CompoundTag tag) implements CustomPacketPayload {
        public static final Type<Data> TYPE = new Type<>(ResourceLocation
            .fromNamespaceAndPath("more_aero_links", "radar_data"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Data> CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.menu);
                buf.writeNbt(packet.tag);
            },
            buf -> new Data(buf.readVarInt(), buf.readNbt()));

        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
