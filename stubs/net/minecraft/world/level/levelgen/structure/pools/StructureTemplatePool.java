// Stand-in for Minecraft's StructureTemplatePool: weighted pool elements; the fields are open as the mod's access widener makes them.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public class StructureTemplatePool {
    /** The elements with their weights, as read from the pool's JSON. The mod reassigns it. */
    public List<Pair<StructurePoolElement, Integer>> rawTemplates;
    /** Each element repeated by its weight: the list the jigsaw draws from. */
    public final ObjectArrayList<StructurePoolElement> templates = new ObjectArrayList<>();
    private final Holder<StructureTemplatePool> fallback;

    public StructureTemplatePool(Holder<StructureTemplatePool> fallback, List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.fallback = fallback;
        this.rawTemplates = rawTemplates;
        for (Pair<StructurePoolElement, Integer> e : rawTemplates) {
            for (int i = 0; i < e.getSecond(); i++) templates.add(e.getFirst());
        }
    }

    public Holder<StructureTemplatePool> getFallback() {
        return fallback;
    }

    public int size() {
        return templates.size();
    }

    /**
     * The projections carry no processors in this stub. In Minecraft the terrain-matching
     * projection adds a gravity processor to what it places.
     */
    public enum Projection implements StringRepresentable {
        TERRAIN_MATCHING,
        RIGID;

        public static final Codec<Projection> CODEC = StringRepresentable.fromEnum(Projection::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
