// Stand-in for Fabric API's QuadEmitter: where block models emit their quads; nothing renders here.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

/**
 * No methods here, unlike Fabric's.
 */
public interface QuadEmitter {
}
