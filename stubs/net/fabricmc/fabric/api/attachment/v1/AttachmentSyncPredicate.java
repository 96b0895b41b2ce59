// Stand-in for Fabric API's AttachmentSyncPredicate: which players an entity's synced attachment goes to.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface AttachmentSyncPredicate {
    boolean test(Entity target, ServerPlayer player);

    /** Every player. */
    static AttachmentSyncPredicate all() {
        return (target, player) -> true;
    }
}
