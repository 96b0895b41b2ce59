// Stand-in for Jade's IWailaClientRegistration: only what this mod calls.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;
import snownee.jade.api.callback.JadeRayTraceCallback;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);

    void addRayTraceCallback(JadeRayTraceCallback callback);
}
