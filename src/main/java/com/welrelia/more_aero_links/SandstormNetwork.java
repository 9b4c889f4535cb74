package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.SandstormClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class SandstormNetwork {
    private static void open(ServerPlayer player, OpenMenu request) {
        if (request.hand < 0 || request.hand > 1 || !player.isAlive() || player.isSpectator()) return;
        var hand = InteractionHand.values()[request.hand];
        if (!player.getItemInHand(hand).is(MoreAeroLinks.BELT.get())) return;
        // The offhand is inventory slot 40
        int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : Inventory.SLOT_OFFHAND;
        player.openMenu(new SimpleMenuProvider((id, inv, ignored) -> new SandstormBeltMenu(id, inv, slot),
            Component.translatable("item.more_aero_links.sandstorm_rocket_belt")), buf -> buf.writeVarInt(slot));
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar("1");
        registrar.playToClient(State.TYPE, State.CODEC, (state, context) ->
            context.enqueueWork(() -> SandstormClient.receive(state)));
        registrar.playToServer(Request.TYPE, Request.CODEC, (request, context) ->
            context.enqueueWork(() -> {
                if (!(context.player() instanceof ServerPlayer player)) return;
                if (request.finish) SandstormBelt.finish(player);
                else SandstormBelt.start(player, request.forward, request.strafe);
            }));
        registrar.playToServer(OpenMenu.TYPE, OpenMenu.CODEC, (request, context) ->
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) open(player, request);
            }));
    }

    /** Code 0 starts a dash (trackers and self), 1 syncs the cooldown, 2 aborts the dash; cooldown in ticks. */
    public record State(int entity, int code, double dx, double dz, int cooldown, int upgrades) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation
            .fromNamespaceAndPath("more_aero_links", "sandstorm_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.entity);
                buf.writeVarInt(packet.code);
                buf.writeDouble(packet.dx);
                buf.writeDouble(packet.dz);
                buf.writeVarInt(packet.cooldown);
                buf.writeVarInt(packet.upgrades);
            },
            buf -> new State(buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readVarInt(), buf.readVarInt()));

        public State(int entity, int code, double dx, double dz, int cooldown) {
            this(entity, code, dx, dz, cooldown, 0);
        }

        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Movement input (-1..1 each) for a dash, or the client's end of one. */
    public record Request(int forward, int strafe, boolean finish) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation
            .fromNamespaceAndPath("more_aero_links", "sandstorm_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.forward);
                buf.writeVarInt(packet.strafe);
                buf.writeBoolean(packet.finish);
            },
            buf -> new Request(buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));

        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** hand = InteractionHand.ordinal() of the held belt. */
    public record OpenMenu(int hand) implements CustomPacketPayload {
        public static final Type<OpenMenu> TYPE = new Type<>(ResourceLocation
            .fromNamespaceAndPath("more_aero_links", "sandstorm_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMenu> CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeVarInt(packet.hand),
            buf -> new OpenMenu(buf.readVarInt()));

        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
