// Stand-in for Minecraft's CachedOutput: where data providers write their files.
package net.minecraft.data;

import com.google.common.hash.HashCode;
import java.io.IOException;
import java.nio.file.Path;

@FunctionalInterface
public interface CachedOutput {
    void writeIfNeeded(Path path, byte[] data, HashCode hash) throws IOException;
}
