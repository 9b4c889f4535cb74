// Stand-in for Minecraft's Block: only what More Aero Links calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_INVISIBLE = 4, UPDATE_IMMEDIATE = 8,
        UPDATE_KNOWN_SHAPE = 16, UPDATE_SUPPRESS_DROPS = 32, UPDATE_MOVE_BY_PISTON = 64, UPDATE_NONE = 4, UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16); }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public final BlockState defaultBlockState() { return defaultState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be, ItemStack tool) {
        dropResources(state, level, pos, be, player, tool);
    }
    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {}
    /**
     * Passes a null damage source where Minecraft passes the fall source from the entity's damage
     * sources.
     */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float distance) { entity.causeFallDamage(distance, 1f, null); }

    @Override public Item asItem() { return Item.byBlock(this); }
    @Override protected Block asBlock() { return this; }
    public String getDescriptionId() { var k = BuiltInRegistries.BLOCK.getKey(this); return "block." + k.getNamespace() + "." + k.getPath().replace('/', '.'); }
    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be) { return getDrops(state, level, pos, be, null, ItemStack.EMPTY); }
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be, Entity breaker, ItemStack tool) {
        // Ignores the level, position, block entity, breaker and tool; Minecraft rolls the block's
        // loot table with them, so a tool such as one with Silk Touch can change the drops.
        return ReloadableServerResources.getBlockDrops(state);
    }
    public static void dropResources(BlockState state, Level level, BlockPos pos) { dropResources(state, level, pos, null, null, ItemStack.EMPTY); }
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity be, Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel server) for (ItemStack s : getDrops(state, server, pos, be, breaker, tool)) popResource(level, pos, s);
    }
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Skips Minecraft's doTileDrops game rule check, so on the server any stack that is not
        // empty is dropped.
        if (level.isClientSide || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5, y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5, z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        ItemEntity e = new ItemEntity(level, x, y, z, stack);
        e.setDefaultPickUpDelay();
        level.addFreshEntity(e);
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
