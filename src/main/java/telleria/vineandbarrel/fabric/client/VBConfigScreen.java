/*
 * Builds an options screen with one toggle or slider for each ConfigValue, chosen by the runtime
 * type of its current value. Client-side values are always listed, and server-side values are
 * listed only when the world is local. Each widget writes straight back through its ConfigValue's
 * setter as it changes. Closing the screen saves the client side, plus the server side against the
 * integrated server when it was listed.
 */
package telleria.vineandbarrel.fabric.client;

import java.util.Locale;

import telleria.vineandbarrel.fabric.FabricConfig;
import telleria.vineandbarrel.platform.ConfigValue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class VBConfigScreen extends OptionsSubScreen {
    private static final String PREFIX = "vineandbarrel.configuration.";

    /** Slider steps per unit for fractional values. */
    private static final int STEPS = 10;
    /** Ranges wider than this get coarse steps. */
    private static final int COARSE_RANGE = 600;
    /** A coarse step's size, in actual units. */
    private static final int COARSE_STEP = 10;

    private final boolean worldSettings;

    public VBConfigScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options, Component.translatable(PREFIX + "title"));
        Minecraft mc = Minecraft.getInstance();
        // Decided once, when the screen opens: true with no connection at all, or on a
        // singleplayer server not opened to the network; otherwise the server side is neither
        // shown nor saved.
        this.worldSettings = mc.getConnection() == null
                || (mc.hasSingleplayerServer() && !mc.getSingleplayerServer().isPublished());
    }

    @Override
    protected void addOptions() {
        section(ConfigValue.Side.CLIENT);
        if (this.worldSettings) section(ConfigValue.Side.SERVER);
    }

    /** One grouped run of options from a single side. */
    private void section(ConfigValue.Side side) {
        // The header key comes from the side's lowercased name, so CLIENT gives
        // "vineandbarrel.configuration.section.vineandbarrel.tipsy.client.toml".
        this.list.addHeader(Component.translatable(
                PREFIX + "section.vineandbarrel.tipsy." + side.name().toLowerCase(Locale.ROOT) + ".toml"));
        for (ConfigValue<?> value : ConfigValue.all()) {
            // Options appear in the order ConfigValue.all() returns them, filtered to this side.
            if (value.side() == side) this.list.addBig(option(value));
        }
    }

    private static OptionInstance<?> option(ConfigValue<?> value) {
        String name = PREFIX + value.name();
        Object current = value.get();
        // The type test on the current value decides both the widget kind and the generic type the
        // value is cast to.
        if (current instanceof Boolean flag) {
            ConfigValue<Boolean> typed = (ConfigValue<Boolean>) value;
            return OptionInstance.createBoolean(name,
                    OptionInstance.cachedConstantTooltip(Component.translatable(name + ".tooltip")),
                    flag, typed::set);
        }
        if (current instanceof Integer number) {
            ConfigValue<Integer> typed = (ConfigValue<Integer>) value;
            // Example: min 20, max 24000 and current 1234 give defaultCoarse 1234, slider max 124,
            // slider min 2 and start 123, which is labelled 1230 and saved as 1230.
            if (typed.max() - typed.min() > COARSE_RANGE) {
                // A wide range slides in steps of COARSE_STEP. Its top is at least COARSE_RANGE,
                // or the current value rounded up to a step; its bottom is the minimum rounded up.
                int defaultCoarse = Math.max(COARSE_RANGE, number);
                // Ceiling division, so a current value that is not a multiple of the step still
                // fits under the top.
                int max = defaultCoarse / COARSE_STEP + (defaultCoarse % COARSE_STEP == 0 ? 0 : 1);
                // The bottom is never below one step, even when the minimum is zero or negative.
                int min = Math.max(1, (typed.min() + COARSE_STEP - 1) / COARSE_STEP);
                return new OptionInstance<>(name,
                        OptionInstance.cachedConstantTooltip(Component.translatable(name + ".tooltip")),
                        (caption, steps) -> Options.genericValueLabel(caption, steps * COARSE_STEP),
                        new OptionInstance.IntRange(min, max),
                        Math.clamp(Math.round(number / (float) COARSE_STEP), min, max),
                        steps -> typed.set(steps * COARSE_STEP));
            }
            // Ranges of COARSE_RANGE or less get one slider position per unit, over the full min
            // to max.
            return new OptionInstance<>(name,
                    OptionInstance.cachedConstantTooltip(Component.translatable(name + ".tooltip")),
                    (caption, shown) -> Options.genericValueLabel(caption, shown),
                    new OptionInstance.IntRange(typed.min(), typed.max()),
                    number,
                    typed::set);
        }
        if (current instanceof Double number) {
            // Sliders are int-backed, so a fraction is stored to the tenth of a unit.
            ConfigValue<Double> typed = (ConfigValue<Double>) value;
            // Example: min 0.5 and max 3.0 map to positions 5 to 30, and a current 1.25 starts at
            // round(12.5) = 13, shown and saved as 1.3.
            int min = (int) Math.round(typed.min() * STEPS);
            int max = (int) Math.round(typed.max() * STEPS);
            return new OptionInstance<>(name,
                    OptionInstance.cachedConstantTooltip(Component.translatable(name + ".tooltip")),
                    (caption, steps) -> Options.genericValueLabel(caption,
                            Component.literal(String.format(Locale.ROOT, "%.1f", steps / (double) STEPS))),
                    new OptionInstance.IntRange(min, max),
                    (int) Math.round(number * STEPS),
                    steps -> typed.set(steps / (double) STEPS));
        }
        // Only Boolean, Integer and Double values become options, and all are handled above.
        throw new IllegalStateException("Unsupported setting type: " + value);
    }

    @Override
    public void removed() {
        super.removed();
        // The client file is saved with no server.
        FabricConfig.save(ConfigValue.Side.CLIENT, null);
        if (this.worldSettings) {
            // This reuses the flag from opening time, so it saves only when the server side was on
            // the screen.
            FabricConfig.save(ConfigValue.Side.SERVER, Minecraft.getInstance().getSingleplayerServer());
        }
    }
}
