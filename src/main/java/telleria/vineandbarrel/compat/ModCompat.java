package telleria.vineandbarrel.compat;

import telleria.vineandbarrel.platform.Services;

/** Optional integrations against other mods, only registered when the target mod is present. */
public final class ModCompat {

    private ModCompat() {}

    public static void register() {
        // registerAppleSkin is reached only when AppleSkin is loaded.
        if (Services.PLATFORM.isModLoaded("appleskin")) {
            Services.PLATFORM.registerAppleSkin();
        }
    }
}
