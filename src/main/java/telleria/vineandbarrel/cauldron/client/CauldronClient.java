package telleria.vineandbarrel.cauldron.client;

import java.util.List;

import telleria.vineandbarrel.cauldron.BaseCauldronBlock;
import telleria.vineandbarrel.cauldron.VBCauldrons;
import telleria.vineandbarrel.platform.client.ClientRegistrar;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.state.BlockState;

/** Registers a block tint for each cauldron, taken from that cauldron's colour. */
public final class CauldronClient {

    private CauldronClient() {}

    public static void register(ClientRegistrar r) {
        for (BaseCauldronBlock cauldron : VBCauldrons.all()) {
            // Each cauldron gets its own single-entry tint list, so every tint caches its own
            // colour.
            r.blockTints(List.of(new BaseTint(cauldron)), cauldron);
        }
    }

    private static final class BaseTint implements BlockTintSource {
        private final BaseCauldronBlock cauldron;
        private int color;

        private BaseTint(BaseCauldronBlock cauldron) {
            this.cauldron = cauldron;
        }

        /** Looks the colour up once and caches it, forced fully opaque. */
        @Override
        public int color(BlockState state) {
            // A cached 0 means the colour has not been looked up yet. The alpha bits make every
            // computed value non-zero, so the lookup runs only once per cauldron.
            if (color == 0) color = 0xFF000000 | VBCauldrons.color(cauldron);
            return color;
        }
    }
}
