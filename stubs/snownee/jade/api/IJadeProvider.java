// Stand-in for Jade's IJadeProvider: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

public interface IJadeProvider {
    Identifier getUid();
}
