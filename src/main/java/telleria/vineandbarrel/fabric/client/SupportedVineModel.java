/*
 * Draws vines grown on supports by combining separately baked leaf pieces with the support block's
 * own model. register runs during model loading: it adds one extra model for every piece, age,
 * base flag and turn of each VineOnSupportBlock, records its key in PIECES under "model#turn", and
 * wraps those blocks' baked models. At render time, emitQuads finds the support at the position
 * and asks SupportLeaves which pieces and turns to place. It rebuilds the same key string and
 * fetches the baked piece, then draws the support model with the support's own state. A piece that
 * cannot be found is logged once through MISSING and skipped.
 */
package telleria.vineandbarrel.fabric.client;

import com.mojang.math.OctahedralGroup;

import java.util.List;
import java.util.function.Predicate;

import telleria.vineandbarrel.block.ClimbingCropBlock;
import telleria.vineandbarrel.block.SupportLeaves;
import telleria.vineandbarrel.block.VineOnSupportBlock;
import telleria.vineandbarrel.block.VineSupports;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.SimpleUnbakedExtraModel;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A vine grown on a support: draws the leaf pieces picked for the support's shape, then the support's
 * own model.
 */
final class SupportedVineModel implements BlockStateModel {
    /** The four quarter-turns about the vertical axis, indexed by turn. */
    private static final OctahedralGroup[] TURNS = {
            OctahedralGroup.IDENTITY,
            OctahedralGroup.BLOCK_ROT_Y_90,
            OctahedralGroup.BLOCK_ROT_Y_180,
            OctahedralGroup.BLOCK_ROT_Y_270
    };

    /**
     * Filled only inside the loading plugin and read during rendering. A key registered twice
     * replaces the earlier entry.
     */
    private static final java.util.Map<String, ExtraModelKey<BlockStateModel>> PIECES = new java.util.HashMap<>();

    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    /**
     * A concurrent set, so the add-based check gives true to just one caller per key even when
     * several threads render at once.
     */
    private static final java.util.Set<String> MISSING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * The baked model being wrapped. It supplies particles, parts and the base material flags.
     */
    private final BlockStateModel leaves;

    private SupportedVineModel(BlockStateModel leaves) {
        this.leaves = leaves;
    }

    /**
     * add returns false for a key already seen, so each missing piece is logged at most once per
     * session.
     */
    private static void missing(String piece) {
        if (MISSING.add(piece)) {
            LOGGER.error("Vine on a support: no model for leaf piece {} (run datagen; every piece SupportLeaves picks "
                    + "must be registered)", piece);
        }
    }

    static void register() {
        ModelLoadingPlugin.register(context -> {
            // Every leaf piece SupportLeaves can pick, at each of its turns.
            for (Block block : BuiltInRegistries.BLOCK) {
                if (!(block instanceof VineOnSupportBlock)) continue;
                // Ages run from 0 to MAX_AGE inclusive. Each vine block therefore gets (MAX_AGE +
                // 1) × 2 base flags × the sum of turns over all pieces extra models.
                for (int age = 0; age <= ClimbingCropBlock.MAX_AGE; age++) {
                    for (boolean base : new boolean[]{false, true}) {
                        for (SupportLeaves.Piece piece : SupportLeaves.Piece.values()) {
                            Identifier model = SupportLeaves.model(block, piece, base, age);
                            // TURNS has four entries, so piece.turns() must not exceed 4 or the
                            // lookup below goes out of range.
                            for (int turn = 0; turn < piece.turns(); turn++) {
                                // This string must equal the one emitQuads builds from the same
                                // SupportLeaves.model call plus "#" and the turn, or rendering
                                // will not find the piece.
                                String key = model + "#" + turn;
                                ExtraModelKey<BlockStateModel> pieceKey = ExtraModelKey.create(() -> key);
                                PIECES.put(key, pieceKey);
                                // Each turn is baked as its own model, rotated about the vertical
                                // axis by the matching quarter-turn.
                                context.addModel(pieceKey, SimpleUnbakedExtraModel.blockStateModel(model,
                                        BlockModelRotation.get(TURNS[turn])));
                            }
                        }
                    }
                }
            }
            // Wrap the baked model of every vine-on-support block.
            context.modifyBlockModelAfterBake().register((model, bake) ->
                    bake.state().getBlock() instanceof VineOnSupportBlock
                            ? new SupportedVineModel(model) : model);
        });
    }

    private static @Nullable BlockStateModel supportModel(@Nullable BlockState support) {
        // A null support yields no model. Otherwise the support state's model comes from the
        // current block-state model set.
        return support == null ? null
                : net.minecraft.client.Minecraft.getInstance().getModelManager()
                .getBlockStateModelSet().get(support);
    }

    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state,
                          RandomSource random, Predicate<@Nullable Direction> cullTest) {
        // Without a support nothing is drawn, not even the leaves.
        BlockState support = VineSupports.supportAt(level, pos);
        // Without a support nothing is drawn.
        if (support == null) return;
        boolean base = state.getValue(VineOnSupportBlock.BASE);
        int age = state.getValue(ClimbingCropBlock.AGE);
        // A support can place several pieces, each at its own turn.
        for (SupportLeaves.Placed placed : SupportLeaves.of(support)) {
            String key = SupportLeaves.model(state.getBlock(), placed.piece(), base, age) + "#" + placed.turn();
            ExtraModelKey<BlockStateModel> pieceKey = PIECES.get(key);
            // The key is null if the piece was never registered. The model manager may also return
            // no model. Both cases log the key and skip it, and the remaining pieces are still
            // drawn.
            BlockStateModel piece = pieceKey == null ? null
                    : net.minecraft.client.Minecraft.getInstance().getModelManager().getModel(pieceKey);
            if (piece == null) {
                missing(key);
                continue;
            }
            piece.emitQuads(emitter, level, pos, state, random, cullTest);
        }
        // The support is drawn after the leaves, using the support's state so that its own model
        // variant is used.
        BlockStateModel model = supportModel(support);
        if (model != null) model.emitQuads(emitter, level, pos, support, random, cullTest);
    }

    @Override
    public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        BlockState support = VineSupports.supportAt(level, pos);
        BlockStateModel model = supportModel(support);
        int flags = leaves.materialFlags(level, pos, state, random);
        // The flags are combined with bitwise OR. Without a support, or without a model for it,
        // only the wrapped model's flags count.
        return model == null ? flags : flags | model.materialFlags(level, pos, support, random);
    }

    public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return null;
    }

    @Override
    public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return leaves.particleMaterial(level, pos, state);
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        // Parts and particle sprites come from the wrapped model only. The support contributes
        // nothing to them.
        leaves.collectParts(random, output);
    }

    @Override
    public Material.Baked particleMaterial() {
        return leaves.particleMaterial();
    }

    @Override
    public int materialFlags() {
        return leaves.materialFlags();
    }
}
