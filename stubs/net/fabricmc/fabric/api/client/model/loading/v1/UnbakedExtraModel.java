// Stand-in for Fabric API's UnbakedExtraModel: an extra model before baking; nothing bakes here.
package net.fabricmc.fabric.api.client.model.loading.v1;

public interface UnbakedExtraModel<T> {
}
