/*
 * Block-entity renderer that draws extra geometry over the placed-drinks model for aged drinks.
 * extractRenderState copies each spot's block-state value, plus an opaque colour for aged spots.
 * submit reads only that state: it returns early when no spot is GLASS_AGED or MUG_AGED. Otherwise
 * it emits textured boxes from the blocks atlas: a tinted liquid box for a glass, and for a mug a
 * tinted liquid box with an untinted foam box on top. Spots sit on a 2×2 grid of 8-pixel cells.
 */
package telleria.vineandbarrel.barrel.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.drink.DrinkColors;
import telleria.vineandbarrel.drink.PlacedDrink;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.drink.PlacedDrinksBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the tinted liquid of aged drinks placed on a block, plus a foam cap on aged mugs.
 */
public class PlacedDrinksRenderer implements BlockEntityRenderer<PlacedDrinksBlockEntity, PlacedDrinksRenderer.State> {

    /**
     * Both sprites are looked up in the blocks atlas at submit time.
     */
    private static final Identifier LIQUID = VineAndBarrel.id("block/placed_drink_liquid");
    private static final Identifier FOAM = VineAndBarrel.id("block/placed_drink_foam");

    // Boxes in pixels for the first spot: x0, y0, z0, x1, y1, z1.
    private static final float[] GLASS_LIQUID = {3, 3.5F, 3, 5, 5, 5};
    /**
     * The mug's foam box starts at y 4, where its liquid box ends, over the same footprint.
     */
    private static final float[] MUG_LIQUID = {2.5F, 1, 2.5F, 5.5F, 4, 5.5F};
    private static final float[] MUG_FOAM = {2.5F, 4, 2.5F, 5.5F, 5.25F, 5.5F};
    // Pixels each box grows by, so it doesn't z-fight the model around it.
    private static final float GROW = 0.05F;

    public static class State extends BlockEntityRenderState {
        /**
         * Both arrays are indexed by spot. colors entries are written only for aged spots and are
         * read only for GLASS_AGED and MUG_AGED spots.
         */
        final PlacedDrink[] spots = new PlacedDrink[PlacedDrinksBlock.SPOTS];
        final int[] colors = new int[PlacedDrinksBlock.SPOTS];
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PlacedDrinksBlockEntity drinks, State state, float partialTicks, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay breaking) {
        // Fills the base render-state fields before the per-spot data is copied.
        BlockEntityRenderState.extractBase(drinks, state, breaking);
        BlockState block = drinks.getBlockState();

        for (int spot = 0; spot < PlacedDrinksBlock.SPOTS; spot++) {
            state.spots[spot] = block.getValue(PlacedDrinksBlock.SPOT.get(spot));
            if (state.spots[spot].isAged()) {
                ItemStack drink = drinks.peekItem(spot);
                // Amber when the drink is missing.
                state.colors[spot] = 0xFF000000 | (drink.isEmpty() ? DrinkColors.FALLBACK : DrinkColors.of(drink));
            }
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Checking first skips the atlas lookups and the geometry submission for blocks with no
        // aged drink.
        boolean any = false;
        for (PlacedDrink spot : state.spots) {
            any |= spot == PlacedDrink.GLASS_AGED || spot == PlacedDrink.MUG_AGED;
        }
        if (!any) {
            return; // nothing aged, nothing to draw
        }

        Minecraft minecraft = Minecraft.getInstance();
        TextureAtlas atlas = minecraft.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        TextureAtlasSprite liquid = atlas.getSprite(LIQUID);
        TextureAtlasSprite foam = atlas.getSprite(FOAM);

        // A single callback writes every box; at is the pose passed with the submission.
        collector.submitCustomGeometry(pose, RenderTypes.itemTranslucentGlint(TextureAtlas.LOCATION_BLOCKS), (at, out) -> {
            for (int spot = 0; spot < PlacedDrinksBlock.SPOTS; spot++) {
                // Bit 0 of the spot picks the x cell and bit 1 the z cell: spot 1 gives dx 8, dz
                // 0, and spot 3 gives dx 8, dz 8.
                float dx = (spot & 1) * 8;
                float dz = (spot >> 1) * 8;

                if (state.spots[spot] == PlacedDrink.GLASS_AGED) {
                    box(out, at, GLASS_LIQUID, dx, dz, liquid, state.colors[spot], state.lightCoords, true);
                } else if (state.spots[spot] == PlacedDrink.MUG_AGED) {
                    box(out, at, MUG_LIQUID, dx, dz, liquid, state.colors[spot], state.lightCoords, false);
                    // -1 has every bit set, so the foam draws in opaque white and keeps its
                    // texture colours.
                    box(out, at, MUG_FOAM, dx, dz, foam, -1, state.lightCoords, true);
                }
            }
        });
    }

    /**
     * Converts the pixel box to block units by dividing by 16. It grows the box outward by GROW on
     * x and z, and on top only when top is set, while the bottom stays put. It writes an optional
     * top face and four side faces; no bottom face is drawn. For a glass in spot 1, x0 = (3 + 8 −
     * 0.05) / 16 ≈ 0.684 and x1 = (5 + 8 + 0.05) / 16 ≈ 0.816.
     */
    private static void box(VertexConsumer out, PoseStack.Pose at,
                            float[] box, float dx, float dz, TextureAtlasSprite sprite,
                            int color, int light, boolean top) {
        float x0 = (box[0] + dx - GROW) / 16;
        float y0 = box[1] / 16;
        float z0 = (box[2] + dz - GROW) / 16;
        float x1 = (box[3] + dx + GROW) / 16;
        // Mug liquid is drawn without a top face and without top growth, since the foam box sits
        // on it.
        float y1 = (box[4] + (top ? GROW : 0)) / 16;
        float z1 = (box[5] + dz + GROW) / 16;

        // Every face maps the whole sprite.
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();

        if (top) {
            vertex(out, at, x0, y1, z0, u0, v0, color, light, 0, 1, 0);
            vertex(out, at, x0, y1, z1, u0, v1, color, light, 0, 1, 0);
            vertex(out, at, x1, y1, z1, u1, v1, color, light, 0, 1, 0);
            vertex(out, at, x1, y1, z0, u1, v0, color, light, 0, 1, 0);
        }
        vertex(out, at, x1, y1, z0, u0, v0, color, light, 0, 0, -1);
        vertex(out, at, x1, y0, z0, u0, v1, color, light, 0, 0, -1);
        vertex(out, at, x0, y0, z0, u1, v1, color, light, 0, 0, -1);
        vertex(out, at, x0, y1, z0, u1, v0, color, light, 0, 0, -1);
        vertex(out, at, x0, y1, z1, u0, v0, color, light, 0, 0, 1);
        vertex(out, at, x0, y0, z1, u0, v1, color, light, 0, 0, 1);
        vertex(out, at, x1, y0, z1, u1, v1, color, light, 0, 0, 1);
        vertex(out, at, x1, y1, z1, u1, v0, color, light, 0, 0, 1);
        vertex(out, at, x0, y1, z0, u0, v0, color, light, -1, 0, 0);
        vertex(out, at, x0, y0, z0, u0, v1, color, light, -1, 0, 0);
        vertex(out, at, x0, y0, z1, u1, v1, color, light, -1, 0, 0);
        vertex(out, at, x0, y1, z1, u1, v0, color, light, -1, 0, 0);
        vertex(out, at, x1, y1, z1, u0, v0, color, light, 1, 0, 0);
        vertex(out, at, x1, y0, z1, u0, v1, color, light, 1, 0, 0);
        vertex(out, at, x1, y0, z0, u1, v1, color, light, 1, 0, 0);
        vertex(out, at, x1, y1, z0, u1, v0, color, light, 1, 0, 0);
    }

    /**
     * Writes one vertex with its position and normal transformed by the pose, the given colour, UV
     * and light, and no overlay.
     */
    private static void vertex(VertexConsumer out, PoseStack.Pose at, float x, float y, float z, float u, float v, int color, int light, float nx, float ny, float nz) {
        out.addVertex(at, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(at, nx, ny, nz);
    }
}
