/*
 * Draws one scene into a texture in a fixed order each frame: orbit transform, blocks, outline,
 * block entities, figures, then particles. Positions are collected first, then blocks are placed
 * relative to the frame centre and lifted by their drop offsets. Block entities, figures and
 * particles share one camera state set at the particle origin. The particle state, the camera and
 * the set of logged failures live on the renderer and are reused from frame to frame. A figure or
 * block entity that throws is skipped, so one bad renderer never stops the rest of the scene.
 */
package telleria.vineandbarrel.watch.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticlesRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Draws a scene to a picture-in-picture texture: the blocks, block entities, figures and particles
 * of the scene's own world, at full brightness and never culled.
 */
public final class SceneRenderer extends PictureInPictureRenderer<SceneRenderState> {

    /**
     * Reset at the start of each particle pass, so the previous frame's particles never carry
     * over.
     */
    private final ParticlesRenderState particles = new ParticlesRenderState();
    /**
     * Moved to the current camera position and angles before each particle extraction.
     */
    private final SceneView.SceneCamera camera = new SceneView.SceneCamera();
    /** What failed to draw, so each failure is logged only once. */
    private final Set<String> failed = new HashSet<>();

    @Override
    public Class<SceneRenderState> getRenderStateClass() {
        return SceneRenderState.class;
    }

    /** Centres the scene vertically in the texture. */
    @Override
    protected float getTranslateY(int height, int guiScale) {
        return height / 2.0F;
    }

    @Override
    protected String getTextureLabel() {
        return "vineandbarrel watch scene";
    }

    @Override
    protected void renderToTexture(SceneRenderState state, PoseStack pose, SubmitNodeCollector collector) {
        ScenePlayer player = state.player();
        SceneWorld world = player.world();
        float partial = state.partialTick();
        Vec3 centre = SceneView.centre(player.scene());

        Matrix4f view = SceneView.viewMatrix(state.yaw(), state.pitch(), state.zoom());
        // The GUI pose and then the orbit view are multiplied onto the global model-view stack, so
        // every node submitted below is drawn in orbit space.
        RenderSystem.getModelViewStack().mul(pose.last().pose()).mul(view);
        Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.LEVEL);

        PoseStack cell = new PoseStack();
        // Drop offsets are gathered in a first pass because every StageBlock needs the whole set
        // of dropping positions. Only positive offsets are kept, so getOrDefault yields 0 for
        // settled blocks.
        Map<BlockPos, Float> drops = new HashMap<>();
        for (BlockPos pos : world.blocks().keySet()) {
            float drop = player.dropOffset(pos, partial);
            if (drop > 0.0F) drops.put(pos, drop);
        }
        for (Map.Entry<BlockPos, BlockState> entry : world.blocks().entrySet()) {
            BlockPos pos = entry.getKey();
            float drop = drops.getOrDefault(pos, 0.0F);
            cell.pushPose();
            // Centre-relative placement. With centre (1.5, 2.0, 1.5), block (0, 0, 0) and drop
            // 0.25, the translation is (-1.5, -1.75, -1.5).
            cell.translate(pos.getX() - centre.x, pos.getY() - centre.y + drop, pos.getZ() - centre.z);
            collector.submitMovingBlock(cell,
                    new StageBlock(world, pos, entry.getValue(), drop > 0.0F, drops.keySet()), 0);
            cell.popPose();
        }

        // The outline of the block the view points at, if it is part of the scene.
        if (state.outline() != null && world.blocks().containsKey(state.outline())) {
            BlockPos pos = state.outline();
            cell.pushPose();
            // Uses the same drop offset as the block, so the outline follows a falling block.
            cell.translate(pos.getX() - centre.x, pos.getY() - centre.y + drops.getOrDefault(pos, 0.0F),
                    pos.getZ() - centre.z);
            collector.submitShapeOutline(cell, world.getBlockState(pos).getShape(world, pos),
                    RenderTypes.linesTranslucent(), -1, 3.0F, false);
            cell.popPose();
        }

        // A camera at the scene's particle origin, facing as the view does, for block entities,
        // figures and particles.
        CameraRenderState cameraState = new CameraRenderState();
        // Unlike the blocks, this position is in scene-world coordinates; figures below subtract
        // it to get camera-relative offsets.
        cameraState.pos = ScenePlayer.PARTICLE_ORIGIN.add(centre);
        cameraState.yRot = state.yaw();
        cameraState.xRot = state.pitch();
        cameraState.orientation.set(SceneView.cameraRotation(state.yaw(), state.pitch()));
        cameraState.initialized = true;

        BlockEntityRenderDispatcher blockEntities = Minecraft.getInstance().getBlockEntityRenderDispatcher();
        for (Map.Entry<BlockPos, BlockEntity> entry : world.blockEntities().entrySet()) {
            BlockPos pos = entry.getKey();
            cell.pushPose();
            cell.translate(pos.getX() - centre.x, pos.getY() - centre.y + drops.getOrDefault(pos, 0.0F),
                    pos.getZ() - centre.z);
            // Placed exactly where its block was drawn, drop included.
            submitBlockEntity(blockEntities, entry.getValue(), cell, collector, cameraState, partial);
            cell.popPose();
        }

        EntityRenderDispatcher entityDispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        for (SceneFigure figure : player.figures()) {
            try {
                EntityRenderState laid = entityDispatcher.extractEntity(figure.entity(), partial);
                // Same packed light value the block entities get, matching the stage's full
                // brightness.
                laid.lightCoords = 15728880;
                // Figures cast no shadow and show no name in a scene.
                laid.shadowPieces.clear();
                laid.nameTag = null;
                // Only armed render states have an arm pose to set, so other figures drink with
                // their default pose.
                if (figure.isDrinking() && laid instanceof ArmedEntityRenderState armed) {
                    armed.rightArmPose = HumanoidModel.ArmPose.TOOT_HORN;
                }
                // Subtracting the camera position gives the offset the dispatcher expects. A fresh
                // PoseStack keeps the figure free of the cell's block translations.
                Vec3 at = figure.entity().getPosition(partial).subtract(cameraState.pos);
                entityDispatcher.submit(laid, cameraState, at.x, at.y, at.z, new PoseStack(), collector);
            } catch (RuntimeException e) {
                if (failed.add("figure")) {
                    VineAndBarrel.LOGGER.warn("Watch it: can't draw a figure in a scene", e);
                }
            }
        }

        camera.set(cameraState.pos, state.yaw(), state.pitch());
        particles.reset();
        // The all-containing frustum means no particle is culled during extraction.
        player.particles().extract(particles, EVERYWHERE, camera, partial);
        particles.submit(collector, cameraState);
    }

    /**
     * One block entity, at full brightness, against the stage's camera. A renderer that fails costs
     * the block its extras, logged once per block entity type.
     */
    private <E extends BlockEntity, S extends BlockEntityRenderState> void submitBlockEntity(
            BlockEntityRenderDispatcher blockEntities, E entity, PoseStack cell,
            SubmitNodeCollector collector, CameraRenderState cameraState, float partial) {
        // The cast ties the renderer's state type to S, so the state it creates can be handed back
        // to the same renderer.
        @SuppressWarnings("unchecked")
        BlockEntityRenderer<E, S> renderer = (BlockEntityRenderer<E, S>) blockEntities.getRenderer(entity);
        // A block entity with no renderer adds nothing; its block was already drawn above.
        if (renderer == null) return;
        try {
            S state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, partial, cameraState.pos, null);
            state.lightCoords = 15728880;
            renderer.submit(state, cell, collector, cameraState);
        } catch (RuntimeException e) {
            // Failures are keyed by registry id. String.valueOf turns a missing key into "null"
            // rather than throwing.
            String kind = String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType()));
            // The set is shared with the "figure" key, so each block entity type is logged once
            // for the renderer's lifetime.
            if (failed.add(kind)) {
                VineAndBarrel.LOGGER.debug("Watch it: {}'s extras aren't drawn in scenes ({})", kind, e.toString());
            }
        }
    }

    /** A frustum that contains every point, so nothing in the scene is culled. */
    private static final Frustum EVERYWHERE = new Frustum(new Matrix4f(), new Matrix4f()) {
        @Override
        public boolean pointInFrustum(double x, double y, double z) {
            return true;
        }
    };

    /** One block as the stage sees it: fully lit and tinted by the scene's biome. A dropping block
     *  stands alone, and dropping neighbours read as air. */
    private static final class StageBlock extends MovingBlockRenderState {
        private final SceneWorld world;
        private final boolean alone;
        /**
         * The key set of renderToTexture's drops map, a live view, read only while this frame's
         * blocks are built.
         */
        private final Set<BlockPos> dropping;

        StageBlock(SceneWorld world, BlockPos pos, BlockState state, boolean alone, Set<BlockPos> dropping) {
            this.world = world;
            this.alone = alone;
            this.dropping = dropping;
            this.blockPos = pos;
            // Randomness is seeded from the block's real position, so a dropping block keeps the
            // same model variant.
            this.randomSeedPos = pos;
            this.blockState = state;
            this.biome = world.biome();
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            if (pos.equals(blockPos)) return blockState;
            // A dropping block sees only air around it, so none of its faces are hidden. A settled
            // block sees dropping neighbours as air, so its faces toward the gap show.
            return alone || dropping.contains(pos) ? Blocks.AIR.defaultBlockState() : world.getBlockState(pos);
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            // Follows getBlockState, so neighbours masked as air have no fluid either.
            return getBlockState(pos).getFluidState();
        }

        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            // Block entities come straight from the world and are not masked for dropping or lone
            // blocks.
            return world.getBlockEntity(pos);
        }

        @Override
        public int getBlockTint(BlockPos pos, ColorResolver color) {
            return world.getBlockTint(pos, color);
        }

        @Override
        public CardinalLighting cardinalLighting() {
            return world.cardinalLighting();
        }

        @Override
        public int getBrightness(LightLayer layer, BlockPos pos) {
            // Full light on every layer and at every position, whatever the stage holds.
            return 15;
        }

        @Override
        public int getRawBrightness(BlockPos pos, int darkening) {
            return 15;
        }

        @Override
        public int getHeight() {
            // Same vertical extent as the stage, from 0 up to its height.
            return SceneWorld.HEIGHT;
        }

        @Override
        public int getMinY() {
            return 0;
        }
    }
}
