// Stand-in for Minecraft's CommonComponents: shared GUI texts.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component NARRATION_SEPARATOR = Component.literal(". ");

    private CommonComponents() {}

    public static MutableComponent joinForNarration(Component... parts) {
        MutableComponent out = Component.empty();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) out.append(NARRATION_SEPARATOR);
            out.append(parts[i]);
        }
        return out;
    }
}
