// Stand-in for Minecraft's EntityTypes: the vanilla entity types the mod names, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.Boat;

public final class EntityTypes {
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F, 1.7775F, false);
    public static final EntityType<Bee> BEE = register("bee", Bee::new, 0.7F, 0.6F, 0.3F, false);
    public static final EntityType<Cow> COW = register("cow", Cow::new, 0.9F, 1.4F, 1.3F, false);
    public static final EntityType<Drowned> DROWNED = register("drowned", Drowned::new, 0.6F, 1.95F, 1.74F, false);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, 0.5F, 0.5F, 0.425F, false);
    public static final EntityType<Fox> FOX = register("fox", Fox::new, 0.6F, 0.7F, 0.4F, false);
    public static final EntityType<Horse> HORSE = register("horse", Horse::new, 1.3964844F, 1.6F, 1.52F, false);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4F, 2.7F, 2.295F, false);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0.2125F, false);
    public static final EntityType<LeashFenceKnotEntity> LEASH_KNOT = register("leash_knot", LeashFenceKnotEntity::new, 0.375F, 0.5F, 0.0625F, false);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0.0F, 0.0F, 0.0F, true);
    public static final EntityType<Llama> LLAMA = register("llama", Llama::new, 0.9F, 1.87F, 1.7765F, false);
    public static final EntityType<Boat> OAK_BOAT = register("oak_boat", Boat::new, 1.375F, 0.5625F, 0.5625F, false);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, 0.9F, 0.9F, 0.765F, false);
    /** Players are made by the server, not by the type. */
    public static final EntityType<Player> PLAYER = register("player", (type, level) -> null, 0.6F, 1.8F, 1.62F, false);
    public static final EntityType<Sheep> SHEEP = register("sheep", Sheep::new, 0.9F, 1.3F, 1.235F, false);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F, 1.62F, false);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", WanderingTrader::new, 0.6F, 1.95F, 1.62F, false);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6F, 0.85F, 0.68F, false);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, 1.74F, false);

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory, float width,
                                                             float height, float eyeHeight, boolean fireImmune) {
        // Only size, eye height and fire immunity are kept. Minecraft's types also carry a spawn
        // category, tracking range, update interval and other builder settings that this stub
        // drops.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name),
                new EntityType<>(factory, new EntityDimensions(width, height, eyeHeight), fireImmune));
    }
}
