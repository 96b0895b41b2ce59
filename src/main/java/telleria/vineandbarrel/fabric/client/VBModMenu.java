/*
 * Gives Mod Menu a factory that opens the config screen with the calling screen as its parent.
 */
package telleria.vineandbarrel.fabric.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class VBModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return VBConfigScreen::new;
    }
}
