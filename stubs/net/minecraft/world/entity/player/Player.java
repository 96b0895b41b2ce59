// Stand-in for Minecraft's Player: inventory, hands, game mode, food, abilities, menus, experience and the messages it got.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class Player extends Avatar {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private Vec3 knownMovement = Vec3.ZERO;
    /** Every message shown to this player (overlay and chat), oldest first, so tests can read them. */
    private final List<Component> receivedMessages = new ArrayList<>();

    protected Player(Level level) {
        this(EntityTypes.PLAYER, level);
    }

    protected Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        getAttributes().getInstance(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    /** The game mode; null when not known on this side. */
    public @Nullable GameType gameMode() {
        // Only creative or survival here, read from instabuild and never null; Minecraft's sides
        // report the real mode, spectator and adventure included.
        return abilities.instabuild ? GameType.CREATIVE : GameType.SURVIVAL;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public boolean preventsBlockDrops() {
        return hasInfiniteMaterials();
    }

    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        // Any held item counts as correct here; Minecraft asks whether the held item suits the
        // block.
        return !state.requiresCorrectToolForDrops() || !getMainHandItem().isEmpty();
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    // === Hands: the main hand is the selected inventory slot ===

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    /** Throws the stack in front of the player; the entity is added to the level. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        return drop(stack, throwRandomly, false);
    }

    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly, net.minecraft.util.Prediction prediction) {
        return drop(stack, throwRandomly, false);
    }

    /**
     * Ignores throwRandomly and retainOwnership: the item always follows the look vector and gets
     * no thrower, unlike Minecraft.
     */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = getLookAngle();
        item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        level().addFreshEntity(item);
        return item;
    }

    // === Menus ===

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        // Does not close the menu that was open before, so its removed never runs; Minecraft's
        // server player closes it first. No synchronizer is set either.
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // === Messages, stats, experience ===

    public void sendOverlayMessage(Component message) {
        receivedMessages.add(message);
    }

    /** The messages this player has been sent, oldest first. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
    }

    public void awardStat(Identifier id) {
        awardStat(net.minecraft.stats.Stats.CUSTOM.get(id));
    }

    public void giveExperiencePoints(int points) {
        totalExperience += points;
        // Negative points lower only the progress, never the level; Minecraft also steps levels
        // down and caps the total at the int maximum.
        experienceProgress += (float) points / getXpNeededForNextLevel();
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9
                : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // === Movement and sleeping ===

    @Override
    public Vec3 getKnownMovement() {
        return knownMovement;
    }

    public void setKnownMovement(Vec3 movement) {
        this.knownMovement = movement;
    }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        stopSleeping();
    }

    public boolean isSleepingLongEnough() {
        // True at once here; Minecraft waits for 100 ticks of sleep.
        return isSleeping();
    }

    /** The block (or miss) the player looks at within the distance. */
    public HitResult pick(double distance, float partialTick, boolean includeFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level().clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                includeFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }
}
