// Stand-in for Minecraft's Path: a list of nodes toward a target.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import org.jspecify.annotations.Nullable;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() {
        return reached;
    }

    public @Nullable Node getEndNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public BlockPos getTarget() {
        return target;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public void advance() {
        nextNodeIndex++;
    }
}
