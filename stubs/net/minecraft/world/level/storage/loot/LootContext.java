// Stand-in for Minecraft's LootContext: the parameters, level and random of one loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    /** Tables being rolled right now, so a table nesting itself stops. */
    final Set<LootTable> visiting = new HashSet<>();

    LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean hasParameter(ContextKey<?> key) {
        return params.hasParameter(key);
    }

    public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
        return params.getOptionalParameter(key);
    }

    public <T> T getParameter(ContextKey<T> key) {
        return params.getParameter(key);
    }

    public static class Builder {
        private final LootParams params;
        private @Nullable RandomSource random;

        public Builder(LootParams params) {
            this.params = params;
        }

        public Builder withOptionalRandomSource(@Nullable RandomSource random) {
            this.random = random;
            return this;
        }

        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) this.random = RandomSource.create(seed);
            return this;
        }

        public LootContext create(Optional<Identifier> randomSequence) {
            // The randomSequence argument is ignored in this stub: with no random set, the level's
            // own random is used. Minecraft first takes the level's random sequence of that id.
            RandomSource r = random != null ? random : params.getLevel().getRandom();
            return new LootContext(params, r);
        }
    }
}
