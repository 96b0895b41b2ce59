// Stand-in for Minecraft's GameRules: the rule values the mod reads and sets.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import org.jspecify.annotations.Nullable;

public class GameRules {
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", true);
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mob_griefing", true);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("random_tick_speed", 3);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object value = values.get(rule);
        return value != null ? (T) value : rule.defaultValue();
    }

    public <T> void set(GameRule<T> rule, T value, @Nullable MinecraftServer server) {
        // The server argument is ignored here; the game uses it to act on the change.
        values.put(rule, value);
    }
}
