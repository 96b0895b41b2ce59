/*
 * Builds the Brew Kettle tooltip from the controller block entity that KettleMultiblock finds from
 * the looked-at position, so every part of a kettle shows the whole kettle. A multi-block shape
 * adds a size line with capacity and a grey line counting heated blocks against the shape's bottom
 * blocks. Next come the brew with its servings and a brewing percentage from the data
 * KettleDataProvider sends. A grey not-heated hint comes last.
 */
package telleria.vineandbarrel.compat.jade;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.BarrelStatus;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.KettleMultiblock;
import telleria.vineandbarrel.kettle.KettleShape;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * What the Brew Kettle shows: size, capacity, heat, the brew it holds and its progress.
 * A single kettle skips the size and heat lines.
 */
public enum KettleProvider implements IBlockComponentProvider {

    INSTANCE;

    /**
     * Package-visible so that KettleDataProvider can send its server data under this same id.
     */
    static final Identifier UID = VineAndBarrel.id("brew_kettle");

    @Override
    public Identifier getUid() {
        return UID;
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        BrewKettleBlockEntity kettle = KettleMultiblock.controller(accessor.getLevel(), accessor.getPosition());

        // No controller was found for this position, so nothing is added.
        if (kettle == null) {
            return;
        }

        KettleShape shape = kettle.shape();

        if (shape != KettleShape.SINGLE) {
            tooltip.add(Component.translatable("jade.vineandbarrel.brew_kettle.size", kettle.getName(),
                    kettle.capacity()));
            tooltip.add(Component.translatable("jade.vineandbarrel.brew_kettle.fires", kettle.heatedBlocks(),
                    shape.bottomBlocks()).withStyle(ChatFormatting.GRAY));
        }

        ItemStack brew = kettle.getBrew();

        if (!brew.isEmpty()) {
            tooltip.add(Component.translatable("jade.vineandbarrel.serving", brew.getHoverName(),
                    BarrelStatus.servings(brew.getCount())));
        }

        // The line appears only when both numbers are positive, which also keeps the division away
        // from zero. The percentage uses integer math capped at 100: time 150 of total 400 shows
        // 37, and a time past the total shows 100.
        KettleDataProvider.INSTANCE.decodeFromData(accessor)
                .filter(progress -> progress.time() > 0 && progress.total() > 0)
                .ifPresent(progress -> tooltip.add(Component.translatable("jade.vineandbarrel.brew_kettle.brewing",
                        Math.min(100, progress.time() * 100 / progress.total()))));

        // The hint needs both conditions: ingredients are present and not one block under the
        // kettle is heated.
        if (kettle.hasIngredients() && kettle.heatedBlocks() == 0) {
            tooltip.add(Component.translatable("container.vineandbarrel.brew_kettle.not_heated")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
