// Stand-in for Minecraft's ClientAdvancements: the advancements and progress the server sent to this client.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class ClientAdvancements {
    private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public @Nullable AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public Map<AdvancementHolder, AdvancementProgress> progress() {
        return progress;
    }

    /** Stand-in only: what an advancement update packet would do. */
    public void update(AdvancementHolder holder, AdvancementProgress p) {
        advancements.put(holder.id(), holder);
        progress.put(holder, p);
    }
}
