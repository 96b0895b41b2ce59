package telleria.vineandbarrel.fabric.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import telleria.vineandbarrel.platform.hooks.DataPacketReceiver;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets block entities that implement {@link DataPacketReceiver} handle their data packets themselves,
 * together with the client's connection.
 */
@Mixin(ClientPacketListener.class)
abstract class ClientPacketListenerMixin {

    // The load happens inside a lambda of handleBlockEntityData, matched by name pattern.
    @WrapOperation(method = "/^lambda\\$handleBlockEntityData\\$\\d+$/",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/entity/BlockEntity;"
                            + "loadWithComponents(Lnet/minecraft/world/level/storage/ValueInput;)V"))
    private void vineandbarrel$onDataPacket(BlockEntity blockEntity, ValueInput input,
            Operation<Void> original) {
        // For receivers, vanilla loadWithComponents is skipped entirely, so they must read the
        // input themselves.
        if (blockEntity instanceof DataPacketReceiver receiver) {
            // The cast through Object is needed because the mixin is not a ClientPacketListener at
            // compile time.
            receiver.onDataPacket(((ClientPacketListener) (Object) this).getConnection(), input);
        } else {
            original.call(blockEntity, input);
        }
    }
}
