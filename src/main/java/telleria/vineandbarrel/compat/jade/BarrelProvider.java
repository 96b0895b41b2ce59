/*
 * Adds Aging Barrel lines to the Jade tooltip on the client. An empty barrel gets a single "empty"
 * line; any other stage gets the drink name with its servings, followed by the state line that
 * BarrelStatus builds from the block entity.
 */
package telleria.vineandbarrel.compat.jade;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.BarrelStage;
import telleria.vineandbarrel.barrel.BarrelStatus;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * What the Aging Barrel shows: its drink, the servings left and its current state.
 */
public enum BarrelProvider implements IBlockComponentProvider {

    INSTANCE;

    private static final Identifier UID = VineAndBarrel.id("aging_barrel");

    @Override
    public Identifier getUid() {
        return UID;
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Blocks without an AgingBarrelBlockEntity add nothing, so the tooltip stays as Jade built
        // it.
        if (!(accessor.getBlockEntity() instanceof AgingBarrelBlockEntity barrel)) {
            return;
        }

        // Returns early because an empty barrel has no drink to name and no servings to count.
        if (barrel.stage() == BarrelStage.EMPTY) {
            tooltip.add(Component.translatable("jade.vineandbarrel.aging_barrel.empty"));
            return;
        }

        tooltip.add(Component.translatable("jade.vineandbarrel.serving", barrel.drink().getHoverName(),
                BarrelStatus.servings(barrel.servings())));
        tooltip.add(BarrelStatus.state(barrel));
    }
}
