// Stand-in for Minecraft's DisplayInfo: how an advancement is shown.
package net.minecraft.advancements;

import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import org.jspecify.annotations.Nullable;

public record DisplayInfo(@Nullable Item icon, Component title, Component description, Optional<Identifier> background,
        AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
}
