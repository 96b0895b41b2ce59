// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.jspecify.annotations.Nullable;

public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    private @Nullable BoundingBox boundingBox;
    private boolean knownShape;
    private LiquidSettings liquidSettings = LiquidSettings.APPLY_WATERLOGGING;
    private @Nullable RandomSource random;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setMirror(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings setRotationPivot(BlockPos pivot) {
        this.rotationPivot = pivot;
        return this;
    }

    public StructurePlaceSettings setBoundingBox(@Nullable BoundingBox box) {
        this.boundingBox = box;
        return this;
    }

    public StructurePlaceSettings setKnownShape(boolean knownShape) {
        this.knownShape = knownShape;
        return this;
    }

    public StructurePlaceSettings setLiquidSettings(LiquidSettings liquidSettings) {
        this.liquidSettings = liquidSettings;
        return this;
    }

    public StructurePlaceSettings setRandom(@Nullable RandomSource random) {
        this.random = random;
        return this;
    }

    public RandomSource getRandom(@Nullable BlockPos pos) {
        if (random != null) return random;
        return pos == null ? RandomSource.create() : RandomSource.create(net.minecraft.util.Mth.getSeed(pos));
    }

    public StructurePlaceSettings addProcessor(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

    public Mirror getMirror() {
        return mirror;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public BlockPos getRotationPivot() {
        return rotationPivot;
    }

    public @Nullable BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public boolean getKnownShape() {
        return knownShape;
    }

    public LiquidSettings getLiquidSettings() {
        return liquidSettings;
    }

    public List<StructureProcessor> getProcessors() {
        return processors;
    }
}
