/*
 * Registers the mod's Jade integration. The common side binds the kettle's server data provider to
 * its block entity. The client side binds each tooltip provider to its block classes and adds a
 * ray trace callback that returns null, dropping the tooltip, while the local player is blacked
 * out.
 */
package telleria.vineandbarrel.compat.jade;

import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewKettlePartBlock;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin("vineandbarrel")
public class VBJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        // Without this binding, KettleProvider decodes no progress data and leaves out the brewing
        // line.
        registration.registerBlockDataProvider(KettleDataProvider.INSTANCE, BrewKettleBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(KettleProvider.INSTANCE, BrewKettleBlock.class);
        // The main block and the part blocks both use KettleProvider, which resolves the
        // controller from either one.
        registration.registerBlockComponent(KettleProvider.INSTANCE, BrewKettlePartBlock.class);
        registration.registerBlockComponent(BarrelProvider.INSTANCE, AgingBarrelBlock.class);
        registration.registerBlockComponent(PlacedDrinksProvider.INSTANCE, PlacedDrinksBlock.class);
        // no tooltip at all while the player is blacked out
        registration.addRayTraceCallback((hit, accessor, original) ->
                JadeClient.blackedOut() ? null : accessor);
    }
}
