/*
 * Decides whether a room inside a bounding box can be walked, and lists each way it falls short.
 * It scans the box for standable spots and drops stair steps judged to be seats. It then runs a
 * breadth-first search from the street spot, linking spots by small height changes, stairs,
 * ladders and the jump past a cellar hatch. From the nearest door it floods spots that lie in a
 * two-by-two square to find the wide space. It then reads counters, tables, seats, casks, chest
 * and kettle from the blocks and tests each against the reached or wide spots, returning problems
 * and a text map per level.
 */
package telleria.vineandbarrel.gametest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.kettle.BrewKettleBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Checks that a tavern inside a box can be walked: from the street through the door, to the bar,
 * the seats, the casks, the chest, the kettle and down into the cellar.
 */
public final class TavernWalk {

    /**
     * height is an absolute Y: the block's Y plus the top of what the feet rest on. A carpet over
     * a full block at y 64 gives 64.0625, and a bottom slab at y 64 gives 64.5.
     */
    private record Node(BlockPos pos, double height, boolean step) {
    }

    /**
     * map is empty when the street spot itself cannot be stood on; otherwise it is drawn by map
     * below.
     */
    public record Result(List<String> problems, String map) {

        public boolean ok() {
            return problems.isEmpty();
        }
    }

    private final BlockGetter level;
    private final BoundingBox box;
    /**
     * Y of the ground floor; any reached spot below it counts as the cellar, and any unstacked
     * cask below it as a cellar cask.
     */
    private final int floorY;
    /** Every standable spot in the room: feet, height of what we stand on, and whether that thing is a stair step. */
    private final Map<BlockPos, Node> nodes = new HashMap<>();

    private TavernWalk(BlockGetter level, BoundingBox box, int floorY) {
        this.level = level;
        this.box = box;
        this.floorY = floorY;
    }

    /**
     * Each call builds a fresh instance, so the node map is filled once per check and never
     * shared; street is in world coordinates and must itself be a standable spot.
     */
    public static Result check(BlockGetter level, BoundingBox box, BlockPos street, int floorY) {
        return new TavernWalk(level, box, floorY).run(street);
    }

    private BlockState state(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /**
     * Top of the collision shape within the block, or 0.0 when there is no collision; a fence
     * reaches above 1.0.
     */
    private double top(BlockPos pos) {
        VoxelShape shape = state(pos).getCollisionShape(level, pos);
        return shape.isEmpty() ? 0.0 : shape.max(Direction.Axis.Y);
    }

    /**
     * Doors pass whether open or closed, fence gates only when open, and ladders always; anything
     * else must hold no fluid and be no taller than 0.2, which lets carpets and other thin layers
     * through.
     */
    private boolean free(BlockPos pos) {
        BlockState state = state(pos);
        if (state.getBlock() instanceof DoorBlock
                || state.getBlock() instanceof FenceGateBlock && state.getValue(FenceGateBlock.OPEN)
                || isLadder(pos)) {
            return true;
        }
        return state.getFluidState().isEmpty() && top(pos) <= 0.2;
    }

    private boolean isLadder(BlockPos pos) {
        return state(pos).getBlock() instanceof LadderBlock;
    }

    /**
     * Only a trapdoor with a ladder directly under it is a hatch; neighbours uses this to link
     * spots across it.
     */
    private boolean isHatch(BlockPos pos) {
        return state(pos).getBlock() instanceof TrapDoorBlock && isLadder(pos.below());
    }

    private static boolean isStep(BlockState state) {
        return state.getBlock() instanceof StairBlock && state.getValue(StairBlock.HALF) == Half.BOTTOM
                || state.getBlock() instanceof SlabBlock && state.getValue(SlabBlock.TYPE) == SlabType.BOTTOM;
    }

    /**
     * The spot at this block, if you can stand there.
     * A bottom stair or slab is stood on; anything else has to be stood inside,
     * on top of a full block below.
     */
    private Node nodeAt(BlockPos pos) {
        BlockState state = state(pos);
        if (isStep(state)) {
            // A step is stood on rather than in, so it needs two free blocks above it.
            if (free(pos.above()) && free(pos.above(2))) {
                return new Node(pos, pos.getY() + 0.5, true);
            }
            return null;
        }
        if (!free(pos) || !free(pos.above())) {
            return null;
        }
        // A thin layer such as a carpet at the spot is counted in its height.
        double floor = top(pos.below());
        // Only floors from 0.8 to 1.0 qualify, so a bottom slab (0.5) or a fence (1.5) below is
        // refused here; a bottom slab becomes its own step spot instead.
        if (floor < 0.8 || floor > 1.0) {
            return null;
        }
        // Doors, gates and ladders are free even when taller than 0.2, and their own height is
        // then left out, so a door over a full block at y 64 gives 64.0.
        return new Node(pos, pos.getY() - 1 + floor + (top(pos) <= 0.2 ? top(pos) : 0.0), false);
    }

    /** A stair step somebody sits on, not a way up to another floor. */
    private boolean isSeatStair(Node node) {
        BlockState state = state(node.pos());
        if (!(state.getBlock() instanceof StairBlock)) {
            return false;
        }
        // FACING points to the stair's high side, the way a player walks up it.
        Direction facing = state.getValue(StairBlock.FACING);
        Node up = nodes.get(node.pos().relative(facing));
        Node above = nodes.get(node.pos().relative(facing).above());
        Node back = nodes.get(node.pos().relative(facing.getOpposite()).below());
        // A spot on the high side, level or one up and at least 0.4 higher, makes this stair part
        // of a flight: a stair at 64.5 with a floor spot at 65.0 there is not a seat.
        boolean upperFloor = up != null && up.height() >= node.height() + 0.4
                || above != null && above.height() >= node.height() + 0.4;
        // A step one block lower behind it makes this the upper stair of a flight.
        boolean step = back != null && back.step();
        return !upperFloor && !step;
    }

    /**
     * Gaps up to 0.55 always join and gaps over 1.05 never do. A gap of about a block joins only
     * when the lower spot is a stair whose high side faces the higher one: a stair at 64.5 reaches
     * the next stair at 65.5 only when moving the way it faces.
     */
    private boolean joined(Node a, Node b, Direction from) {
        double dh = b.height() - a.height();
        if (Math.abs(dh) <= 0.55) {
            return true;
        }
        if (Math.abs(dh) > 1.05) {
            return false;
        }
        Node low = dh > 0 ? a : b;
        // from points from a to b, so when b is the lower spot the uphill direction is its
        // opposite.
        Direction up = dh > 0 ? from : from.getOpposite();
        BlockState state = state(low.pos());
        return state.getBlock() instanceof StairBlock && state.getValue(StairBlock.FACING) == up;
    }

    private List<Node> neighbours(Node node) {
        List<Node> out = new ArrayList<>();
        // Horizontal moves go one block over and up to one block up or down, kept only when joined
        // allows the height change.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int dy = -1; dy <= 1; dy++) {
                Node next = nodes.get(node.pos().relative(d).above(dy));
                if (next != null && joined(node, next, d)) {
                    out.add(next);
                }
            }
        }
        BlockPos p = node.pos();
        for (BlockPos q : List.of(p.below(), p.above())) {
            Node next = nodes.get(q);
            // A straight vertical move needs a ladder at one end or the other.
            if (next != null && (isLadder(p) || isLadder(q))) {
                out.add(next);
            }
        }
        // Up and down the ladders that reach the cellar hatch.
        if (isHatch(p.below())) {
            // Walks down the ladder column under the hatch, staying inside the box, and links the
            // first spot found, skipping the hatch block between them.
            BlockPos q = p.below(2);
            while (isLadder(q) && box.isInside(q)) {
                Node rung = nodes.get(q);
                if (rung != null) {
                    out.add(rung);
                    break;
                }
                q = q.below();
            }
        }
        if (isLadder(p)) {
            // Climbs to the block just past this ladder column; if that is a hatch with a spot on
            // top, and no spot sits right above p, links up to it, mirroring the downward link.
            BlockPos q = p.above();
            while (isLadder(q) && box.isInside(q)) {
                q = q.above();
            }
            if (isHatch(q) && nodes.get(q.above()) != null && nodes.get(p.above()) == null) {
                out.add(nodes.get(q.above()));
            }
        }
        return out;
    }

    private Result run(BlockPos street) {
        BoundingBox scan = box.inflatedBy(0);
        // The bottom and top layers are left out, so the block under each scanned spot lies inside
        // the box.
        for (BlockPos p : BlockPos.betweenClosed(scan.minX(), scan.minY() + 1, scan.minZ(), scan.maxX(), scan.maxY() - 1, scan.maxZ())) {
            Node node = nodeAt(p.immutable());
            if (node != null) {
                nodes.put(node.pos(), node);
            }
        }
        // A seat is not a way up to another floor.
        Set<BlockPos> seats = new java.util.HashSet<>();
        // All seat stairs are found before any is removed, so each test sees the same full node
        // map; once removed, a seat is never reached and links no floors.
        for (Node node : List.copyOf(nodes.values())) {
            if (node.step() && isSeatStair(node)) {
                seats.add(node.pos());
            }
        }
        seats.forEach(nodes::remove);

        List<String> problems = new ArrayList<>();
        Node start = nodes.get(street);
        if (start == null) {
            problems.add("nowhere to stand at the street joint " + rel(street));
            // Without a street spot there is nothing to search from, so the map is left empty.
            return new Result(problems, "");
        }
        Map<BlockPos, Integer> distance = distances(start, nodes.keySet());
        Set<BlockPos> reached = distance.keySet();

        // A spot is clear when it lies in some two-by-two square of spots at about its height.
        Set<BlockPos> clear = new java.util.HashSet<>();
        for (Node node : nodes.values()) {
            // Tries the four squares that hold this spot, with it at each corner, via offsets -1
            // and 0 in x and z.
            for (int ox = -1; ox <= 0; ox++) {
                for (int oz = -1; oz <= 0; oz++) {
                    if (square(node.pos().offset(ox, 0, oz), node.height())) {
                        clear.add(node.pos());
                    }
                }
            }
        }

        // The door is the nearest one reached from the street; the wide space starts just inside it.
        BlockPos door = distance.entrySet().stream()
                .filter(e -> state(e.getKey()).getBlock() instanceof DoorBlock)
                .min(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(null);
        Set<BlockPos> wide = new java.util.HashSet<>();
        if (door == null) {
            problems.add("no door on the way in from the street");
        } else {
            for (Node inside : neighbours(nodes.get(door))) {
                // Only neighbours farther from the street than the door start the flood, so the
                // street side never counts as wide; the default of 0 keeps unreached neighbours
                // out.
                if (distance.getOrDefault(inside.pos(), 0) > distance.get(door) && clear.contains(inside.pos())) {
                    wide.addAll(reach(inside, clear));
                }
            }
            if (wide.isEmpty()) {
                problems.add("no room two wide inside the door at " + rel(door));
            }
        }

        // Read the furniture first; connectivity is asked about the things people stand beside below.
        List<BlockPos> counters = new ArrayList<>();
        List<BlockPos> tables = new ArrayList<>();
        List<BlockPos> casks = new ArrayList<>();
        List<BlockPos> seatList = new ArrayList<>();
        BlockPos chest = null;
        BlockPos kettle = null;

        // Unlike the spot scan, this covers the whole box, top and bottom layers included.
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            BlockState state = state(p);
            BlockPos pos = p.immutable();
            boolean drinksOn = state(pos.above()).is(BarrelRegistry.PLACED_DRINKS.get());
            // A closed top-half trapdoor is a table even with no drinks, and a top-half stair only
            // with drinks on it. The else keeps a table from also being a counter, and the 0.9
            // limit leaves out bottom slabs.
            if (state.getBlock() instanceof TrapDoorBlock && !state.getValue(TrapDoorBlock.OPEN)
                    && state.getValue(TrapDoorBlock.HALF) == Half.TOP
                    || drinksOn && state.getBlock() instanceof StairBlock && state.getValue(StairBlock.HALF) == Half.TOP) {
                tables.add(pos);
            } else if (drinksOn && top(pos) >= 0.9 && !(state.getBlock() instanceof StairBlock)) {
                counters.add(pos);
            }
            if (state.is(BarrelRegistry.AGING_BARREL.get()) && !state.getValue(AgingBarrelBlock.STACKED)) {
                casks.add(pos);
            }
            if (state.is(Blocks.CHEST)) {
                // Only the last chest in scan order is kept, and likewise the last kettle.
                chest = pos;
            }
            if (state.getBlock() instanceof BrewKettleBlock) {
                // The kettle is tested one block lower, so the spot beside it must be level with
                // what it stands on.
                kettle = pos.below();
            }
        }

        // A stair seat counts when a table or counter is right in front of it.
        Set<BlockPos> furniture = new java.util.HashSet<>(tables);
        furniture.addAll(counters);
        for (BlockPos seat : seats) {
            // The front of a stair seat is its low side, opposite FACING.
            Direction front = state(seat).getValue(StairBlock.FACING).getOpposite();
            if (furniture.contains(seat.relative(front))) {
                seatList.add(seat);
            }
        }

        // So is a stool, which is a fence with a cushion on it, next to a table or counter.
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            if (state(p).getBlock() instanceof FenceBlock && state(p.above()).getBlock() instanceof CarpetBlock) {
                BlockPos stool = p.immutable();
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    if (furniture.contains(stool.relative(d))) {
                        seatList.add(stool);
                        break;
                    }
                }
            }
        }

        // The bar counter has to be beside the space that is two wide from the door.
        if (counters.isEmpty()) {
            problems.add("no bar counter (a block with drinks on it)");
        } else if (counters.stream().noneMatch(c -> beside(c, wide, 0))) {
            problems.add("no way two wide from the door to the bar counter " + rels(counters));
        }
        // A seat may also be reached from a spot one block above its level.
        for (BlockPos seat : seatList) {
            if (!beside(seat, reached, 1)) {
                problems.add("no way to the seat at " + rel(seat));
            }
        }
        for (BlockPos cask : casks) {
            if (!beside(cask, reached, 0)) {
                problems.add("no way to the cask at " + rel(cask));
            }
        }
        if (chest == null || !beside(chest, reached, 0)) {
            // A missing chest or kettle is reported like an unreachable one, only without a
            // position.
            problems.add("no way to the tavern chest" + (chest == null ? "" : " at " + rel(chest)));
        }
        if (kettle == null || !beside(kettle, reached, 0)) {
            problems.add("no way to the kettle" + (kettle == null ? "" : " at " + rel(kettle)));
        }
        boolean cellar = reached.stream().anyMatch(cell -> cell.getY() < floorY);
        if (!cellar) {
            problems.add("no way down into the cellar");
        }
        if (casks.stream().noneMatch(c -> c.getY() < floorY)) {
            problems.add("no casks in the cellar");
        }
        // The map marks every removed seat stair, not only the seats that face furniture.
        return new Result(problems, map(reached, wide, seats, Set.copyOf(casks), Set.copyOf(counters)));
    }

    /**
     * True when the square with this corner at its lowest x and z holds four spots within 0.55 of
     * height; corners at 64.0, 64.0625, 64.5 and 64.0 all pass against 64.0.
     */
    private boolean square(BlockPos corner, double height) {
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                Node n = nodes.get(corner.offset(dx, 0, dz));
                if (n == null || Math.abs(n.height() - height) > 0.55) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Breadth-first search, so each spot's first recorded count is its fewest moves from start,
     * which is 0; spots outside allowed are neither counted nor passed through.
     */
    private Map<BlockPos, Integer> distances(Node start, Set<BlockPos> allowed) {
        Map<BlockPos, Integer> seen = new HashMap<>();
        ArrayDeque<Node> queue = new ArrayDeque<>();
        seen.put(start.pos(), 0);
        queue.add(start);
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            for (Node next : neighbours(node)) {
                if (allowed.contains(next.pos()) && !seen.containsKey(next.pos())) {
                    seen.put(next.pos(), seen.get(node.pos()) + 1);
                    queue.add(next);
                }
            }
        }
        return seen;
    }

    /**
     * The same search without counts, used to flood the clear spots from just inside the door.
     */
    private Set<BlockPos> reach(Node start, Set<BlockPos> allowed) {
        Set<BlockPos> seen = new java.util.HashSet<>();
        ArrayDeque<Node> queue = new ArrayDeque<>();
        seen.add(start.pos());
        queue.add(start);
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            for (Node next : neighbours(node)) {
                if (allowed.contains(next.pos()) && seen.add(next.pos())) {
                    queue.add(next);
                }
            }
        }
        return seen;
    }

    /** Whether the set has a spot next to the block, at its level or up to {@code up} blocks higher. */
    private static boolean beside(BlockPos block, Set<BlockPos> set, int up) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int dy = 0; dy <= up; dy++) {
                if (set.contains(block.relative(d).above(dy))) {
                    return true;
                }
            }
        }
        return false;
    }

    private String rel(BlockPos pos) {
        // Coordinates relative to the box's minimum corner, as "x y z", so messages line up with
        // the map.
        return (pos.getX() - box.minX()) + " " + (pos.getY() - box.minY()) + " " + (pos.getZ() - box.minZ());
    }

    private String rels(List<BlockPos> list) {
        return list.stream().map(this::rel).toList().toString();
    }

    /**
     * One grid per Y level holding a reached spot, lowest first, with rows by z and columns by x.
     * The first mark that matches wins: 2 wide, 1 reached, o standable but unreached, h seat or
     * stool, c any aging barrel, = counter, blank for air, # for anything else.
     */
    private String map(Set<BlockPos> reached, Set<BlockPos> wide, Set<BlockPos> seats, Set<BlockPos> casks, Set<BlockPos> counters) {
        TreeSet<Integer> levels = new TreeSet<>();
        for (BlockPos p : reached) {
            levels.add(p.getY());
        }
        StringBuilder out = new StringBuilder();
        for (int y : levels) {
            out.append("y ").append(y - box.minY()).append('\n');
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int x = box.minX(); x <= box.maxX(); x++) {
                    BlockPos p = new BlockPos(x, y, z);
                    char ch;
                    if (wide.contains(p)) {
                        ch = '2';
                    } else if (reached.contains(p)) {
                        ch = '1';
                    } else if (nodes.containsKey(p)) {
                        ch = 'o';
                    } else if (seats.contains(p) || state(p).getBlock() instanceof FenceBlock && state(p.above()).getBlock() instanceof CarpetBlock) {
                        ch = 'h';
                    } else if (casks.contains(p) || state(p).is(BarrelRegistry.AGING_BARREL.get())) {
                        ch = 'c';
                    } else if (counters.contains(p)) {
                        ch = '=';
                    } else {
                        ch = state(p).isAir() ? ' ' : '#';
                    }
                    out.append(ch);
                }
                out.append('\n');
            }
        }
        return out.toString();
    }
}
