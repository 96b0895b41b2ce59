// Stand-in for Minecraft's DamageTypes: the vanilla damage types the stand-in's sources use, with their built-in tags.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> STARVE = key("starve");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> THROWN = key("thrown");

    /** The vanilla tag contents for the tags the mod asks about. */
    static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.IS_FALL, Set.of(FALL),
            DamageTypeTags.BYPASSES_INVULNERABILITY, Set.of(FELL_OUT_OF_WORLD, GENERIC_KILL));

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        // Every holder gets the key's path as msgId and exhaustion 0.1; Minecraft's data uses
        // msgIds such as inFire and outOfWorld and gives fall an exhaustion of 0.
        return new Holder.Reference<>(key, new DamageType(key.identifier().getPath(), 0.1F)) {
            @Override
            public boolean is(TagKey<DamageType> tag) {
                // Only the two tags listed in TAGS can match, so any other tag answers false here,
                // unlike Minecraft's data-driven tags.
                return TAGS.getOrDefault(tag, Set.of()).contains(key);
            }
        };
    }
}
