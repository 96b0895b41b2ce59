// Stand-in for Fabric API's DataGeneratorEntrypoint: the "fabric-datagen" entrypoint.
package net.fabricmc.fabric.api.datagen.v1;

import net.minecraft.core.RegistrySetBuilder;

public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator generator);

    default void buildRegistry(RegistrySetBuilder registryBuilder) {
    }
}
