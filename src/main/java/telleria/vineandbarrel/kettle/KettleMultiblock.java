package telleria.vineandbarrel.kettle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import telleria.vineandbarrel.inventory.ItemSlots;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The big kettle multiblock: its layout, its chimney column, joining singles into a big kettle and splitting it
 * back into singles.
 */
public final class KettleMultiblock {

    /**
     * Set while this class is replacing kettle blocks, so the kettle blocks can tell a conversion from a
     * normal removal.
     */
    private static boolean converting;

    /**
     * Always reset in a finally block, so an exception during a conversion cannot leave it set.
     */
    public static boolean isConverting() {
        return converting;
    }

    /**
     * The share of a split kept for the broken position, keyed by dimension, position and game tick, until the
     * broken block takes it for its drop.
     */
    private static final Map<String, KettleContents> PENDING_DROPS = new HashMap<>();

    /** The hardest block that still counts as a roof a chimney may pass through. */
    public static final float ROOF_HARDNESS = 3.5f;

    private KettleMultiblock() {
    }

    /**
     * One kettle in the world.
     *
     * @param shape      the kettle's tier
     * @param controller the position that holds the kettle's block entity
     * @param facing     the direction the kettle faces
     */
    public record Kettle(KettleShape shape, BlockPos controller, Direction facing) {

        public List<BlockPos> positions() {
            return KettlePart.positions(shape, controller, facing);
        }

        /** The first {@code bottomBlocks} positions, the kettle's bottom layer. */
        public List<BlockPos> bottom() {
            // Relies on positions() listing the whole bottom layer first.
            return positions().subList(0, shape.bottomBlocks());
        }

        /** The position a chimney stands on: the controller for a single, the chimney part for a big kettle. */
        public BlockPos chimney() {
            if (!isBig()) {
                return controller;
            }
            KettlePart part = KettlePart.chimney(shape);
            // The part's offset is kettle-relative and is turned by the facing before being added.
            return controller.offset(KettlePart.offset(facing, part.x(), part.y(), part.z()));
        }

        /** The position of the gauge part, or the controller if there is none. */
        public BlockPos gauge() {
            // Recomputes the positions on every call.
            for (BlockPos pos : positions()) {
                if (partAt(this, pos).isGauge()) {
                    return pos;
                }
            }
            return controller;
        }

        /** The centre of the footprint, at floor height. */
        public Vec3 centre() {
            // Adds half the offset of the far corner to the controller's block centre, giving the
            // midpoint between the two diagonal corner blocks. Example: size 2 with far corner (1,
            // 0, 1) lands on controller + (1, 0, 1), the corner shared by all four blocks.
            return Vec3.atLowerCornerOf(controller)
                       .add(Vec3.atLowerCornerOf(KettlePart.offset(facing, shape.size() - 1, 0, shape.size() - 1)).scale(0.5))
                       .add(0.5, 0, 0.5);
        }

        /** How many chimney pieces stand on this kettle. */
        public int extension(BlockGetter level) {
            return column(level, this).pieces().size();
        }

        /**
         * The top of the chimney: the kettle's own chimney top, or the top of the last piece when there are any.
         */
        public Vec3 chimneyTop(BlockGetter level) {
            Vec3 centre = centre();
            List<BlockPos> pieces = column(level, this).pieces();
            // Units are divided by 16 to get blocks. A piece's top is 25.75 units above its own
            // block's floor, so it reaches above that block.
            double y = pieces.isEmpty()
                    ? controller.getY() + KettleGeometry.chimneyTop(shape) / 16.0
                    : pieces.getLast().getY() + KettleGeometry.PIECE_TOP / 16.0;
            return new Vec3(centre.x, y, centre.z);
        }

        public boolean isBig() {
            return shape != KettleShape.SINGLE;
        }
    }

    /** The kettle at this position, or null for anything that is not part of one. */
    public static @Nullable Kettle kettleAt(BlockGetter level, BlockPos pos) {
        return kettleOf(level.getBlockState(pos), pos);
    }

    /** The kettle at a position whose state the caller has already read. */
    public static @Nullable Kettle kettleOf(BlockState state, BlockPos pos) {
        if (state.getBlock() instanceof BrewKettleBlock) {
            // A lone kettle block is its own controller.
            return new Kettle(KettleShape.SINGLE, pos, state.getValue(BrewKettleBlock.FACING));
        }
        if (state.getBlock() instanceof BrewKettlePartBlock) {
            Direction facing = state.getValue(BrewKettlePartBlock.FACING);
            KettlePart part = BrewKettlePartBlock.part(state);
            // A part works out the controller from its own position and the facing.
            return new Kettle(part.shape(), part.controllerFrom(pos, facing), facing);
        }
        return null;
    }

    /** The block entity at the controller of the kettle at this position, or null. */
    public static @Nullable BrewKettleBlockEntity controller(BlockGetter level, BlockPos pos) {
        Kettle kettle = kettleAt(level, pos);
        // Null both when there is no kettle and when the controller holds no kettle block entity.
        return kettle != null && level.getBlockEntity(kettle.controller()) instanceof BrewKettleBlockEntity be ? be : null;
    }

    /**
     * The chimney size a kettle block carries, or 0 for none: a handled single or a part that is not the chimney
     * part.
     */
    public static int chimneyOf(BlockState state) {
        if (state.getBlock() instanceof BrewKettleBlock) {
            // A handled single carries no chimney; any other single carries size 1.
            return state.getValue(BrewKettleBlock.SUPPORT) == KettleSupport.HANDLE ? 0 : 1;
        }
        if (state.getBlock() instanceof BrewKettlePartBlock) {
            KettlePart part = BrewKettlePartBlock.part(state);
            return part.isChimney() ? part.shape().size() : 0;
        }
        return 0;
    }

    /** Whether the state marks its chimney as extended; false for states without the property. */
    public static boolean isExtended(BlockState state) {
        // The property check lets this take any state.
        return state.hasProperty(BrewKettleBlock.EXTENDED) && state.getValue(BrewKettleBlock.EXTENDED);
    }

    /** The state with its extended flag set, or the state unchanged if it has none. */
    public static BlockState withExtended(BlockState state, boolean extended) {
        return state.hasProperty(BrewKettleBlock.EXTENDED)
                ? state.setValue(BrewKettleBlock.EXTENDED, extended)
                : state;
    }

    /**
     * The chimney pieces standing on a kettle, the position the next piece would go to (null if none), and how
     * many roof blocks that piece passes through.
     */
    public record Column(List<BlockPos> pieces, @Nullable BlockPos next, int through) {
    }

    /**
     * Walks up to eight pieces above the kettle's chimney, then looks for a free spot above the top one,
     * passing through at most two roof blocks.
     */
    public static Column column(BlockGetter level, Kettle kettle) {
        List<BlockPos> pieces = new ArrayList<>();
        BlockPos foot = kettle.chimney();
        // After the loop, foot is the top piece, or the kettle's chimney position when there are
        // no pieces.
        for (BlockPos on; pieces.size() < KettleChimneyBlock.MAX && (on = KettleChimneyBlock.pieceOn(level, foot)) != null; foot = on) {
            pieces.add(on);
        }
        // A full column of eight has no next spot.
        if (pieces.size() == KettleChimneyBlock.MAX) {
            return new Column(pieces, null, 0);
        }
        // Depth d looks d + 1 blocks above the top piece and counts d roof blocks passed. At most
        // two roof blocks are crossed; if the third block above is also a roof, there is no spot.
        for (int depth = 0; depth <= KettleChimneyBlock.MAX_THROUGH; depth++) {
            BlockPos next = foot.above(depth + 1);
            // The build limit ends the search with no spot.
            if (level.isOutsideBuildHeight(next)) {
                return new Column(pieces, null, 0);
            }
            BlockState there = level.getBlockState(next);
            if (there.canBeReplaced()) {
                return new Column(pieces, next, depth);
            }
            // Any non-roof block blocks the column outright.
            if (!isRoof(level, next, there)) {
                return new Column(pieces, null, 0);
            }
        }
        return new Column(pieces, null, 0);
    }

    /**
     * Whether a block counts as a roof a chimney may pass through: a stair, slab or full block that is not
     * replaceable, has no block entity, can be broken and is no harder than {@link #ROOF_HARDNESS}, and is not
     * part of a kettle.
     */
    private static boolean isRoof(BlockGetter level, BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        boolean roofShape = block instanceof StairBlock
                || block instanceof SlabBlock
                || state.isCollisionShapeFullBlock(level, pos);
        // A negative hardness marks an unbreakable block, which the check below rejects.
        float hardness = state.getDestroySpeed(level, pos);
        return roofShape
                && !state.canBeReplaced()
                && !state.hasBlockEntity()
                && hardness >= 0.0f
                && hardness <= ROOF_HARDNESS
                && !(block instanceof KettleChimneyBlock)
                && !(block instanceof BrewKettleBlock)
                && !(block instanceof BrewKettlePartBlock);
    }

    /** Whether {@code player} may build at the new piece and at every roof block below it. */
    private static boolean mayBuild(Level level, Column column, Player player) {
        // Checked once; the loop then checks each position's own permission.
        if (!player.mayBuild()) {
            return false;
        }
        // Checks next and every roof block beneath it. Example: through 2 checks next and the two
        // blocks below it. Needs a non-null next.
        for (int depth = 0; depth <= column.through(); depth++) {
            if (!level.mayInteract(player, column.next().below(depth))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds one chimney piece on top of the kettle's column. Returns whether there was room and permission; only
     * the server changes blocks.
     */
    public static boolean extendChimney(Level level, Kettle kettle, @Nullable Player player) {
        BlockPos base = kettle.chimney();
        BlockState baseState = level.getBlockState(base);
        // Zero means a handled single or a part that is not the chimney part, neither of which can
        // be extended.
        int size = chimneyOf(baseState);
        if (size == 0) {
            return false;
        }
        Column column = column(level, kettle);
        BlockPos at = column.next();
        // The null check on at must come before mayBuild, which dereferences next. A null player
        // skips both permission checks.
        if (at == null || !level.isInWorldBounds(at) || player != null && !mayBuild(level, column, player)) {
            return false;
        }
        // The client still returns true so both sides agree on the outcome without the client
        // changing blocks.
        if (!level.isClientSide()) {
            Block piece = KettleRegistry.chimneyOf(KettleRegistry.singleOf(baseState.getBlock()));
            BlockState state = piece.defaultBlockState()
                    .setValue(KettleChimneyBlock.FACING, kettle.facing())
                    .setValue(KettleChimneyBlock.SIZE, size)
                    .setValue(KettleChimneyBlock.TOP, true)
                    .setValue(KettleChimneyBlock.THROUGH, column.through())
                    .setValue(KettleChimneyBlock.FLASHING, column.through() == 0
                            && KettleChimneyBlock.inRoof(level, at));
            // The new piece is always placed as the top; the previous top is relinked below.
            level.setBlock(at, state, Block.UPDATE_ALL);
            // withExtended leaves a state without the property unchanged.
            if (column.pieces().isEmpty()) {
                // First piece: mark the kettle as extended.
                level.setBlock(base, withExtended(baseState, true), Block.UPDATE_ALL);
            } else {
                BlockPos below = column.pieces().getLast();
                BlockState belowState = level.getBlockState(below);
                // Update the previous top piece now that one stands on it.
                level.setBlock(below, KettleChimneyBlock.linked(level, below, belowState), Block.UPDATE_ALL);
            }
            if (level instanceof ServerLevel server) {
                // Ten particles spread around the new piece's centre.
                server.sendParticles(
                        new DustParticleOptions(14910060, 0.8f),
                        at.getX() + 0.5,
                        at.getY() + 0.5,
                        at.getZ() + 0.5,
                        10,
                        0.25,
                        0.4,
                        0.25,
                        0.0);
            }
            // A null player sends the sound to every nearby player.
            level.playSound(null, at, SoundEvents.COPPER_PLACE, SoundSource.BLOCKS, 1.0f, 0.9f);
        }
        return true;
    }

    /**
     * Whether the kettle still stands: a single is still a kettle block, and every position of a big kettle still
     * belongs to it.
     */
    public static boolean isIntact(BlockGetter level, Kettle kettle) {
        if (!kettle.isBig()) {
            // Only the block class is checked for a single, not its facing.
            return level.getBlockState(kettle.controller()).getBlock() instanceof BrewKettleBlock;
        }
        for (BlockPos pos : kettle.positions()) {
            Kettle there = kettleAt(level, pos);
            // Kettle is a record, so equality needs the same shape, controller and facing.
            if (there == null || !there.equals(kettle)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries to join the placed kettle with the kettles around it into the biggest shape that fits. A handled
     * single never joins.
     */
    public static boolean tryJoin(ServerLevel level, BlockPos placed) {
        BlockState placedState = level.getBlockState(placed);
        // Only placing a non-handled single can start a join.
        if (!(placedState.getBlock() instanceof BrewKettleBlock)
                || placedState.getValue(BrewKettleBlock.SUPPORT) == KettleSupport.HANDLE) {
            return false;
        }
        Direction facing = placedState.getValue(BrewKettleBlock.FACING);
        // Biggest first, so a placement that could form several shapes takes the largest.
        for (KettleShape shape : KettleShape.BIGGEST_FIRST) {
            int size = shape.size();
            int height = shape.height();
            // Every offset is tried so the placed block can sit at any cell of the box; min is the
            // box's lowest corner.
            for (int dy = 0; dy < height; dy++) {
                for (int dx = 0; dx < size; dx++) {
                    for (int dz = 0; dz < size; dz++) {
                        BlockPos min = placed.offset(-dx, -dy, -dz);
                        Map<BlockPos, Kettle> members = members(level, min, shape);
                        // At least two kettles are needed, so a box already filled by one big
                        // kettle is not joined again.
                        if (members != null && members.size() > 1
                                && join(level, placed, min, shape, facing, members)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The kettles that exactly fill the shape's box at {@code min}, keyed by controller, or null when a cell is
     * not a kettle, a single has a handle, or a kettle reaches outside the box.
     */
    private static @Nullable Map<BlockPos, Kettle> members(Level level, BlockPos min, KettleShape shape) {
        Map<BlockPos, Kettle> kettles = new LinkedHashMap<>();
        int size = shape.size();
        int height = shape.height();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < size; x++) {
                for (int z = 0; z < size; z++) {
                    BlockPos pos = min.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    Kettle kettle = kettleOf(state, pos);
                    if (kettle == null) {
                        return null;
                    }
                    if (state.getBlock() instanceof BrewKettleBlock && state.getValue(BrewKettleBlock.SUPPORT) == KettleSupport.HANDLE) {
                        return null;
                    }
                    // Each kettle is recorded once though it covers several cells; insertion order
                    // fixes the order handed to merge.
                    kettles.putIfAbsent(kettle.controller(), kettle);
                }
            }
        }
        // Accept only kettles that lie wholly inside the box and together fill it.
        int accounted = 0;
        // The block counts of the members must add up to the box's count.
        for (Kettle kettle : kettles.values()) {
            for (BlockPos pos : kettle.positions()) {
                if (pos.getX() < min.getX() || pos.getY() < min.getY() || pos.getZ() < min.getZ()
                        || pos.getX() >= min.getX() + size
                        || pos.getY() >= min.getY() + height
                        || pos.getZ() >= min.getZ() + size) {
                    return null;
                }
            }
            accounted += kettle.shape().blocks();
        }
        return accounted == shape.blocks() ? kettles : null;
    }

    private static boolean join(ServerLevel level, BlockPos placed, BlockPos min, KettleShape shape, Direction facing,
            Map<BlockPos, Kettle> members) {
        // Every block entity is gathered, and the merge and look checks run, before anything
        // changes, so a false return leaves the world untouched.
        List<BrewKettleBlockEntity> entities = new ArrayList<>();
        for (Kettle member : members.values()) {
            if (!(level.getBlockEntity(member.controller()) instanceof BrewKettleBlockEntity be)) {
                return false;
            }
            entities.add(be);
        }
        BrewKettleBlockEntity.Merged merged = BrewKettleBlockEntity.merge(entities);
        // A null merge refuses the join.
        if (merged == null) {
            return false;
        }
        Block single = KettleRegistry.singleOf(level.getBlockState(placed).getBlock());
        for (Kettle member : members.values()) {
            // Every member must share the placed single's look.
            if (KettleRegistry.singleOf(level.getBlockState(member.controller()).getBlock()) != single) {
                return false;
            }
        }
        Block partBlock = KettleRegistry.partOf(single);
        BlockPos controller = controllerFor(min, shape, facing);
        Kettle kettle = new Kettle(shape, controller, facing);
        converting = true;
        try {
            // Clear every source first; their contents were merged above.
            for (BrewKettleBlockEntity be : entities) {
                // From here on the contents live only in merged.
                be.clearContent();
            }
            for (BlockPos pos : kettle.positions()) {
                KettlePart part = partAt(kettle, pos);
                BlockState state = partBlock.defaultBlockState()
                        .setValue(BrewKettlePartBlock.FACING, facing)
                        .setValue(BrewKettlePartBlock.PART, part.id())
                        .setValue(BrewKettlePartBlock.TRAY,
                                part.isBottom() && BrewKettleBlock.trayState(level, pos) == KettleSupport.TRAY);
                level.setBlock(pos, state, Block.UPDATE_ALL);
                if (!part.isController()) {
                    // Only the controller keeps a block entity.
                    level.removeBlockEntity(pos);
                }
            }
        } finally {
            converting = false;
        }
        // Loaded only after every block is placed and the flag is reset, so the entity is the new
        // controller's. Spills drop above the placed block.
        if (level.getBlockEntity(controller) instanceof BrewKettleBlockEntity newController) {
            newController.load(merged);
            for (ItemStack spill : merged.spills()) {
                Containers.dropItemStack(level, placed.getX() + 0.5, placed.getY() + 1.0, placed.getZ() + 0.5, spill);
            }
        }
        level.playSound(null, placed, SoundEvents.COPPER_PLACE, SoundSource.BLOCKS, 1.0f, 0.6f);
        return true;
    }

    /** The controller position of a shape whose lowest corner is {@code min}. */
    static BlockPos controllerFor(BlockPos min, KettleShape shape, Direction facing) {
        // The controller is the box corner from which every rotated offset stays inside. Example:
        // for size 2, a far corner offset of (−1, 0, 1) gives min + (1, 0, 0).
        BlockPos maxCorner = KettlePart.offset(facing, shape.size() - 1, 0, shape.size() - 1);
        return min.offset(Math.max(0, -maxCorner.getX()), 0, Math.max(0, -maxCorner.getZ()));
    }

    /** Which part of the kettle sits at this position. */
    static KettlePart partAt(Kettle kettle, BlockPos pos) {
        // Turning the world offset back by the facing's rotation gives the kettle-relative
        // coordinates KettlePart uses.
        BlockPos rel = pos.subtract(kettle.controller()).rotate(inverse(KettlePart.rotation(kettle.facing())));
        return new KettlePart(kettle.shape(), rel.getX(), rel.getY(), rel.getZ());
    }

    /** The inverse of a rotation. */
    private static Rotation inverse(Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            // NONE and CLOCKWISE_180 are their own inverses.
            default -> rotation;
        };
    }

    /**
     * Breaks a big kettle back into singles and shares its brew among them. With {@code drop}, the broken
     * position takes a share too, kept for its drop. Servings beyond a full stack per single are dropped.
     */
    public static void split(ServerLevel level, Kettle kettle, BrewKettleBlockEntity controller, Block look,
            @Nullable BlockPos broken, boolean drop) {
        if (!kettle.isBig()) {
            return;
        }
        // Copied because keepers is changed below.
        List<BlockPos> positions = new ArrayList<>(kettle.positions());
        BlockPos dropAt = broken != null ? broken : kettle.controller();
        Containers.dropContents(level, dropAt, controller.getDroppableInventory());
        controller.getUsedRecipesAndPopExperience(level, Vec3.atCenterOf(dropAt));
        controller.clearUsedRecipes();
        ItemStack brew = controller.getBrew();
        ItemStack bucket = controller.getBucketForm();
        int servings = controller.getServings();
        Block single = KettleRegistry.singleOf(look);
        boolean brokenTakesShare = broken != null && drop;
        List<BlockPos> keepers = new ArrayList<>(positions);
        if (broken != null) {
            // remove(Object) removes by equality.
            keepers.remove(broken);
        }
        int sharers = keepers.size() + (brokenTakesShare ? 1 : 0);
        // Example: 11 servings over 4 sharers gives 2 each with 3 extra, so three keepers get 3.
        // The broken share only ever gets each, never an extra.
        int each = sharers == 0 ? 0 : servings / sharers;
        int extra = sharers == 0 ? 0 : servings % sharers;
        if (brokenTakesShare && each > 0) {
            // Kept only when the share is non-empty, and only for takePendingDrop in this same
            // tick.
            PENDING_DROPS.put(dropKey(level, broken), new KettleContents(brew.copyWithCount(each), bucket));
        }
        int overflow = 0;
        converting = true;
        try {
            controller.clearContent();
            int i = 0;
            for (BlockPos pos : keepers) {
                // Extra servings go to the first keepers in position order.
                int share = each + (i++ < extra ? 1 : 0);
                // Each single holds at most 64. Example: 300 servings over 4 keepers gives 75
                // each, so 11 each overflow, 44 in all.
                if (share > BrewKettleBlockEntity.SERVINGS_PER_BLOCK) {
                    overflow += share - BrewKettleBlockEntity.SERVINGS_PER_BLOCK;
                    share = BrewKettleBlockEntity.SERVINGS_PER_BLOCK;
                }
                BlockState state = single.defaultBlockState()
                        .setValue(BrewKettleBlock.FACING, kettle.facing())
                        .setValue(BrewKettleBlock.SUPPORT, BrewKettleBlock.trayState(level, pos))
                        .setValue(BrewKettleBlock.FILL, BrewKettleBlockEntity.fillLevel(share));
                level.setBlock(pos, state, Block.UPDATE_ALL);
                // A zero share leaves that single empty.
                if (share > 0 && level.getBlockEntity(pos) instanceof BrewKettleBlockEntity survivor) {
                    survivor.setBrew(brew.copyWithCount(share), bucket);
                }
            }
        } finally {
            converting = false;
        }
        // Drop the overflow as buckets of four servings first, then the rest as bottles.
        if (overflow > 0) {
            // Example: an overflow of 11 gives 2 buckets and 3 bottles. With no bucket form, all
            // of it drops as bottles, in stacks no larger than the brew's maximum stack size.
            int buckets = bucket.isEmpty() ? 0 : overflow / 4;
            for (int n = 0; n < buckets; n++) {
                Block.popResource(level, dropAt, bucket.copyWithCount(1));
            }
            int bottles = overflow - buckets * 4;
            while (bottles > 0) {
                int count = Math.min(bottles, brew.getMaxStackSize());
                Block.popResource(level, dropAt, brew.copyWithCount(count));
                bottles -= count;
            }
        }
    }

    /** The controller of the kettle under a chimney piece. */
    public static @Nullable BrewKettleBlockEntity controllerUnder(Level level, BlockPos pos) {
        return controller(level, KettleChimneyBlock.kettleUnder(level, pos));
    }

    /** Takes the share {@link #split} kept for this position in this tick, if any. */
    static @Nullable KettleContents takePendingDrop(Level level, BlockPos pos) {
        // Removed so a share is taken at most once.
        return PENDING_DROPS.remove(dropKey(level, pos));
    }

    /** The key of a pending drop: dimension, position and game tick. */
    private static String dropKey(Level level, BlockPos pos) {
        // The game tick in the key means a share kept in an earlier tick never matches.
        return level.dimension().identifier() + "@" + pos.asLong() + "@" + level.getGameTime();
    }

    /** Whether every position of a big kettle other than {@code removed} still belongs to it. */
    public static boolean restIntact(BlockGetter level, Kettle kettle, BlockPos removed) {
        if (!kettle.isBig()) {
            // A single has no rest, so it is never reported intact.
            return false;
        }
        for (BlockPos pos : kettle.positions()) {
            if (pos.equals(removed)) {
                continue;
            }
            Kettle there = kettleAt(level, pos);
            if (there == null || !there.equals(kettle)) {
                return false;
            }
        }
        return true;
    }

    /** Swaps every block of the kettle and its chimney to the blocks of the given single's look. */
    public static void restage(Level level, Kettle kettle, Block single) {
        Block part = KettleRegistry.partOf(single);
        Block chimney = KettleRegistry.chimneyOf(single);
        // Read before any swap so the walk sees the blocks as they stood.
        List<BlockPos> pieces = column(level, kettle).pieces();
        converting = true;
        try {
            for (BlockPos pos : kettle.positions()) {
                BlockState state = level.getBlockState(pos);
                // Part positions get the part block, and any other position gets the single.
                Block target = state.getBlock() instanceof BrewKettlePartBlock ? part : single;
                if (state.getBlock() != target) {
                    // withPropertiesOf carries over the properties both blocks share.
                    level.setBlock(pos, target.withPropertiesOf(state), Block.UPDATE_ALL_IMMEDIATE);
                }
            }
            for (BlockPos pos : pieces) {
                BlockState state = level.getBlockState(pos);
                if (state.getBlock() != chimney) {
                    level.setBlock(pos, chimney.withPropertiesOf(state), Block.UPDATE_ALL_IMMEDIATE);
                }
            }
        } finally {
            converting = false;
        }
    }

    /**
     * Packs items into the grid, first topping up matching stacks to each slot's capacity, then using empty
     * slots. Returns false if something does not fit.
     */
    static boolean pack(List<ItemStack> items, List<ItemStack> grid, ItemSlots capacityOf) {
        for (ItemStack stack : items) {
            // Copied so the input stacks are not shrunk.
            ItemStack left = stack.copy();
            for (int i = 0; i < grid.size() && !left.isEmpty(); i++) {
                ItemStack slot = grid.get(i);
                // The first pass only tops up non-empty slots with the same item and components,
                // each up to its own capacity.
                if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, left)) {
                    int room = capacityOf.getCapacity(i, slot) - slot.getCount();
                    int moved = Math.min(room, left.getCount());
                    slot.grow(moved);
                    left.shrink(moved);
                }
            }
            for (int i = 0; i < grid.size() && !left.isEmpty(); i++) {
                if (grid.get(i).isEmpty()) {
                    // The whole remainder goes into the first empty slot.
                    grid.set(i, left.copy());
                    left = ItemStack.EMPTY;
                }
            }
            if (!left.isEmpty()) {
                // The grid is changed in place, so on false the items packed so far stay in it.
                return false;
            }
        }
        return true;
    }
}
