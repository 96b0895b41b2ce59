/*
 * Adds connected frame parts to trellis blocks by drawing extra baked models over the block's
 * normal model. The static block creates two keys per TrellisFrame.Part, one for each horizontal
 * axis. register bakes each part's model unrotated for the X set and turned a quarter about Y for
 * the Z set, and wraps every state that TrellisFrame.draws accepts. emitQuads draws the wrapped
 * model and then, for the state's lattice axis, each part that TrellisFrame.parts chooses at that
 * position. All other methods delegate to the wrapped model.
 */
package telleria.vineandbarrel.fabric.client;

import com.mojang.math.OctahedralGroup;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;

import telleria.vineandbarrel.block.TrellisFrame;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.SimpleUnbakedExtraModel;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The connected frame parts of {@link TrellisFrame}, drawn along the lattice axis on top of the
 * block's own model. The parts are registered as extra models, one set per horizontal axis.
 */
final class TrellisFrameModel implements BlockStateModel {
    /**
     * The key maps are filled in the static initializer, so they are complete before register or
     * emitQuads uses them. The key names carry the axis to tell the two sets apart.
     */
    private static final Map<TrellisFrame.Part, ExtraModelKey<BlockStateModel>> ALONG_X = new EnumMap<>(TrellisFrame.Part.class);
    private static final Map<TrellisFrame.Part, ExtraModelKey<BlockStateModel>> ALONG_Z = new EnumMap<>(TrellisFrame.Part.class);
    static {
        for (TrellisFrame.Part part : TrellisFrame.Part.values()) {
            ALONG_X.put(part, ExtraModelKey.create(() -> part.model() + " (east-west)"));
            ALONG_Z.put(part, ExtraModelKey.create(() -> part.model() + " (north-south)"));
        }
    }

    private final BlockStateModel model;

    private TrellisFrameModel(BlockStateModel model) {
        this.model = model;
    }

    static void register() {
        ModelLoadingPlugin.register(context -> {
            for (TrellisFrame.Part part : TrellisFrame.Part.values()) {
                context.addModel(ALONG_X.get(part), SimpleUnbakedExtraModel.blockStateModel(part.model()));
                // The north-south set is the east-west model baked with a 90° turn about the
                // vertical axis.
                context.addModel(ALONG_Z.get(part), SimpleUnbakedExtraModel.blockStateModel(
                        part.model(), BlockModelRotation.get(OctahedralGroup.BLOCK_ROT_Y_90)));
            }
            // Wrap every state that TrellisFrame draws a frame for.
            context.modifyBlockModelAfterBake().register((model, bake) ->
                    TrellisFrame.draws(bake.state()) ? new TrellisFrameModel(model) : model);
        });
    }

    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state,
                          RandomSource random, Predicate<@Nullable Direction> cullTest) {
        // The block's own model first, then the frame parts along the lattice axis.
        model.emitQuads(emitter, level, pos, state, random, cullTest);
        // A state with no lattice axis shows only the block's own model.
        Direction.Axis axis = TrellisFrame.latticeAxis(state);
        if (axis == null) return;
        // Any axis other than X uses the north-south set.
        Map<TrellisFrame.Part, ExtraModelKey<BlockStateModel>> keys = axis == Direction.Axis.X ? ALONG_X : ALONG_Z;
        // The parts depend on the neighbouring blocks read through level, so the same state can
        // draw different frames at different positions.
        for (TrellisFrame.Part part : TrellisFrame.parts(level, pos, state)) {
            // A part whose baked model is missing is skipped, and the rest are still drawn.
            BlockStateModel frame = net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(keys.get(part));
            if (frame != null) frame.emitQuads(emitter, level, pos, state, random, cullTest);
        }
    }

    public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return null;
    }

    @Override
    public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        // The flags, particle sprites and parts come from the wrapped model alone. The frame
        // pieces add nothing to them.
        return model.materialFlags(level, pos, state, random);
    }

    @Override
    public net.minecraft.client.resources.model.sprite.Material.Baked particleMaterial(
            BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return model.particleMaterial(level, pos, state);
    }

    @Override
    public void collectParts(RandomSource random, java.util.List<BlockStateModelPart> output) {
        model.collectParts(random, output);
    }

    @Override
    public net.minecraft.client.resources.model.sprite.Material.Baked particleMaterial() {
        return model.particleMaterial();
    }

    @Override
    public int materialFlags() {
        return model.materialFlags();
    }
}
