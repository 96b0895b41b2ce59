/*
 * Intercepts the jigsaw placer's shuffle of a pool's templates while it places children. The
 * shuffled candidates are replaced by the list VillageStructures.oneTavernPerVillage returns. The
 * placer's list of pieces placed so far in this assembly is handed along, so the filter can see
 * what the village already contains.
 */
package telleria.vineandbarrel.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import telleria.vineandbarrel.world.village.VillageStructures;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Passes the pieces a jigsaw assembly may place next through the one-tavern-per-village rule.
 */
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement$Placer")
abstract class JigsawPlacerMixin {

    /**
     * Shared with the placer and filled as children are placed, so each later shuffle is filtered
     * against a longer list.
     */
    @Shadow @Final private List<? super PoolElementStructurePiece> pieces;

    /**
     * The original shuffle still runs first, so the random source is consumed as in vanilla; only
     * the returned list is replaced.
     */
    @WrapOperation(method = "tryPlacingChildren",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/structure/pools/StructureTemplatePool;"
                            + "getShuffledTemplates(Lnet/minecraft/util/RandomSource;)Ljava/util/List;"))
    private List<StructurePoolElement> vineandbarrel$oneTavern(StructureTemplatePool pool, RandomSource random,
            Operation<List<StructurePoolElement>> original) {
        // The pieces placed so far decide whether taverns are still among the candidates.
        return VillageStructures.oneTavernPerVillage(original.call(pool, random), pieces);
    }
}
