/*
 * Takes over Create wrench right-clicks on blocks inside sub-level plots, when the block is in
 * this mod's namespace or carries the create:wrench_pickup tag. On the client the click is turned
 * into a Request packet. On both sides the normal interaction is cancelled, so the action happens
 * only in the server handler. handle re-checks bounds, block type, the wrench in hand, access and
 * reach before it runs the wrench action.
 */
package com.welrelia.more_aero_links;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "more_aero_links")
public final class AeroWrenchNetwork {
    /**
     * Blocks in this tag can be picked up with a sneak-wrench even though they belong to other
     * namespaces.
     */
    private static final TagKey<Block> PICKUP = TagKey.create(Registries.BLOCK, ResourceLocation.parse("create:wrench_pickup"));

    public record Request(BlockPos pos, int hand, int face) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("more_aero_links", "aero_wrench"));
        /**
         * Hand and face are each sent as one byte and read back unsigned, so values arrive as
         * 0..255 and are range-checked in handle.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
            (buffer, request) -> {
                buffer.writeBlockPos(request.pos);
                buffer.writeByte(request.hand);
                buffer.writeByte(request.face);
            },
            buffer -> new Request(buffer.readBlockPos(), buffer.readUnsignedByte(), buffer.readUnsignedByte()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Matches on the block's registry namespace, not on a block list.
     */
    private static boolean our(final BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("more_aero_links");
    }

    private static boolean target(final BlockState state) {
        return our(state) || state.is(PICKUP);
    }

    /**
     * Lowest priority lets other handlers act first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void click(final PlayerInteractEvent.RightClickBlock event) {
        final var level = event.getLevel();
        final var pos = event.getPos();
        if (!event.getItemStack().is(AllItems.WRENCH.get())) {
            return;
        }

        final var container = SubLevelContainer.getContainer(level);
        if (container == null || !container.inBounds(pos) || container.getPlot(new ChunkPos(pos)) == null || !target(level.getBlockState(pos))) {
            return;
        }

        // Wrenching on sub-level blocks is performed by the server on request from the client
        if (level.isClientSide) {
            // A missing face falls back to UP.
            final var face = event.getFace() == null ? Direction.UP.ordinal() : event.getFace().ordinal();
            PacketDistributor.sendToServer(new Request(pos, event.getHand().ordinal(), face));
        }
        // Cancelling on the server as well keeps the normal use path from running alongside the
        // packet-driven action.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    public static void handle(final ServerPlayer player, final Request request) {
        // Bounds match the array sizes indexed below: two InteractionHand values and six Direction
        // values.
        if (request.hand < 0 || request.hand > 1 || request.face < 0 || request.face > 5) {
            return;
        }

        final var level = player.level();
        final var pos = request.pos;
        final var container = SubLevelContainer.getContainer(level);
        // The chunk must be loaded so the state read below reflects a real block.
        if (container == null || !container.inBounds(pos) || container.getPlot(new ChunkPos(pos)) == null || !level.hasChunkAt(pos)) {
            return;
        }

        final var state = level.getBlockState(pos);
        if (!target(state)) {
            return;
        }
        // Access and distance are checked against the position returned by AeroWrenchSupport.root
        // for this mod's blocks, and against the clicked position for others.
        final var rootPos = our(state) ? AeroWrenchSupport.root(state, pos) : pos;
        final var hand = InteractionHand.values()[request.hand];
        if (!player.getItemInHand(hand).is(AllItems.WRENCH.get())
            || !MachineAccess.permitted(level, player, rootPos)
            || !MachineAccess.near(player, rootPos)) {
            return;
        }

        // The hit is placed at the block centre on the requested face, because the packet carries
        // no exact hit point.
        final var hit = new BlockHitResult(pos.getCenter(), Direction.values()[request.face], pos, false);
        final var context = new UseOnContext(level, player, hand, player.getItemInHand(hand), hit);
        // Sneaking selects onSneakWrenched, otherwise onWrenched.
        if (our(state) && state.getBlock() instanceof IWrenchable wrenchable) {
            if (player.isShiftKeyDown()) {
                wrenchable.onSneakWrenched(state, context);
            } else {
                wrenchable.onWrenched(state, context);
            }
        } else if (state.is(PICKUP) && player.isShiftKeyDown()) {
            final var broken = new BlockEvent.BreakEvent(level, pos, state, player);
            NeoForge.EVENT_BUS.post(broken);
            if (broken.isCanceled()) {
                return;
            }
            player.getItemInHand(hand).getItem().useOn(context);
        }
    }

    /**
     * Payload protocol version "1". enqueueWork moves handling onto the main server thread, and
     * non-server players are ignored.
     */
    public static void register(final RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(
            Request.TYPE,
            Request.CODEC,
            (request, context) -> context.enqueueWork(() -> {
                if (context.player() instanceof final ServerPlayer player) {
                    handle(player, request);
                }
            }));
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private AeroWrenchNetwork() {
    }
}
