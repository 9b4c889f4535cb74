/*
 * Carries the network screen between server and client. open checks authorization, then sends an
 * Open packet holding the store's snapshot of a network plus mode, selected receiver and an
 * optional dock position; the client passes that tag to WitherScreen. The client answers with
 * Action packets, which handleAction runs on the server thread and applies to WitherStore. Actions
 * 0 and 1 finish by sending a fresh Open so the screen shows the new state.
 */
package com.welrelia.more_aero_links;

import com.welrelia.more_aero_links.client.WitherScreen;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class WitherPackets
{
    public static void open(ServerPlayer player, UUID network, BlockPos dock, int mode, UUID selected)
    {
        // Requests that fail authorization are dropped without a reply, so no screen opens.
        if (!WitherStore.authorized(player, network, dock)) return;

        var data = WitherStore.get(player.server).snapshot(network);
        data.putInt("Mode", mode);
        data.putUUID("Selected", selected);

        // The dock key is optional in the tag, and a null position simply leaves it out.
        if (dock != null)
        {
            data.putLong("Dock", dock.asLong());
        }

        PacketDistributor.sendToPlayer(player, new Open(data));
    }

    public static void register(RegisterPayloadHandlersEvent event)
    {
        PayloadRegistrar registrar = event.registrar("1");

        // Work is queued onto the client main thread, because the payload handler runs off it and
        // the screen must be opened on it.
        registrar.playToClient(Open.TYPE, Open.CODEC, (packet, context) -> context.enqueueWork(() -> WitherScreen.open(packet.data)));
        registrar.playToServer(Action.TYPE, Action.CODEC, (packet, context) -> handleAction(packet, context));
    }

    private static void handleAction(Action packet, IPayloadContext context)
    {
        context.enqueueWork(() ->
        {
            if (!(context.player() instanceof ServerPlayer player)) return;

            WitherStore store = WitherStore.get(player.server);

            // Action 2 with value 0 goes to store.input and returns here, before the authorization
            // check that the other actions pass through.
            if (packet.action == 2 && packet.value == 0)
            {
                store.input(player, packet.network, 0, packet.dock);

                return;
            }

            if (!WitherStore.authorized(player, packet.network, packet.dock)) return;

            switch (packet.action)
            {
                // Sets the key of one receiver entry; values outside 32 to 348 inclusive return
                // early without resending the screen. For example, 31 and 349 are ignored, while
                // 32 and 348 are stored.
                case 0:
                    if (packet.value < 32 || packet.value > 348) return;

                    WitherStore.Entry entry = store.find(packet.network, packet.receiver);

                    // A receiver id that is not found changes nothing, but the screen is still
                    // resent.
                    if (entry != null)
                    {
                        entry.key = packet.value;
                        store.setDirty();
                    }

                    open(player, packet.network, packet.dock, 0, WitherStore.NONE);

                    break;
                case 1:
                    // Clears the network in the store, then resends the emptied view.
                    store.clear(player.server, packet.network);
                    open(player, packet.network, packet.dock, 0, WitherStore.NONE);

                    break;
                case 2:
                    store.input(player, packet.network, packet.value, packet.dock);

                    break;
                case 3:
                    // Needs a dock position within reach, with one block of slack, and a dock
                    // holding a controller of this same network.
                    if (packet.dock == null || !player.canInteractWithBlock(packet.dock, 1.0D)) break;
                    if (!(player.level().getBlockEntity(packet.dock) instanceof WitherDockEntity dock)) break;
                    if (dock.controller.isEmpty() || !WitherStore.identity(dock.controller, true).equals(packet.network)) break;

                    // Return the controller to the player and turn the dock back into a lectern
                    ItemStack controller = dock.controller;
                    // Emptied before setBlock, because replacing the dock runs its onRemove, which
                    // would otherwise drop a second copy of the item.
                    dock.controller = ItemStack.EMPTY;
                    dock.setChanged();

                    var facing = dock.getBlockState().getValue(WitherDockBlock.FACING);

                    player.level().setBlock(packet.dock, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, facing), Block.UPDATE_ALL);

                    // If the inventory cannot take the item, it is dropped at the player instead.
                    if (!player.addItem(controller))
                    {
                        player.drop(controller, false);
                    }

                    break;
            }
        });
    }

    public record Open(CompoundTag data) implements CustomPacketPayload
    {
        public static final Type<Open> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("more_aero_links", "wither_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeNbt(packet.data),
            buf -> new Open(buf.readNbt())
        );

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    public record Action(UUID network, UUID receiver, int action, int value, BlockPos dock) implements CustomPacketPayload
    {
        public static final Type<Action> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("more_aero_links", "wither_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of(
            (buf, packet) ->
            {
                buf.writeUUID(packet.network);
                buf.writeUUID(packet.receiver);
                buf.writeVarInt(packet.action);
                buf.writeInt(packet.value);
                // A presence flag comes before the optional position so the reader knows whether
                // to read it. action is written as a VarInt and value as a fixed four-byte int, in
                // the same order the reader uses.
                buf.writeBoolean(packet.dock != null);
                if (packet.dock != null) buf.writeBlockPos(packet.dock);
            },
            buf -> new Action(buf.readUUID(), buf.readUUID(), buf.readVarInt(), buf.readInt(), buf.readBoolean() ? buf.readBlockPos() : null)
        );

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }

        public UUID net()
        {
            return network;
        }
    }
}
