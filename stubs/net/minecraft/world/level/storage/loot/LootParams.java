// Stand-in for Minecraft's LootParams: the level and the parameters a loot roll sees.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;
import org.jspecify.annotations.Nullable;

public class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;

    LootParams(ServerLevel level, Map<ContextKey<?>, Object> params) {
        this.level = level;
        this.params = Map.copyOf(params);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasParameter(ContextKey<?> key) {
        return params.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public <T> T getParameter(ContextKey<T> key) {
        T value = getOptionalParameter(key);
        if (value == null) throw new NoSuchElementException(key.toString());
        return value;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, @Nullable T value) {
            if (value == null) params.remove(key);
            else params.put(key, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
            return (T) params.get(key);
        }

        public <T> T getParameter(ContextKey<T> key) {
            T value = getOptionalParameter(key);
            if (value == null) throw new NoSuchElementException(key.toString());
            return value;
        }

        /**
         * Only checks that every required key is present. Minecraft's builder also throws
         * IllegalArgumentException for a key outside the set's allowed keys; here such extra keys
         * pass through.
         */
        public LootParams create(ContextKeySet set) {
            for (ContextKey<?> key : set.required()) {
                if (!params.containsKey(key)) throw new IllegalArgumentException("Missing required parameter " + key);
            }
            return new LootParams(level, params);
        }
    }
}
