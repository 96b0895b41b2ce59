// Stand-in for Minecraft's ClientMannequin: a player-shaped entity that exists only on the client.
package net.minecraft.client.entity;

import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.Level;

public class ClientMannequin extends LivingEntity {
    private final PlayerSkinRenderCache skinCache;

    public ClientMannequin(Level level, PlayerSkinRenderCache skinCache) {
        super(EntityTypes.PLAYER, level); // the stand-in has no mannequin entity type
        this.skinCache = skinCache;
    }

    /**
     * Always a default skin picked from the UUID here, unlike Minecraft, which shows the
     * mannequin's profile skin.
     */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(getUUID());
    }
}
