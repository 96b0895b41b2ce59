// Stand-in for Minecraft's PotionContents: only what this mod calls.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A potion stack's contents: its potion (here without custom colors or names). */
public record PotionContents(Optional<Holder<Potion>> potion, List<MobEffectInstance> customEffects) {
    /**
     * CODEC below reads and writes only the bare potion name, while the game's codec also accepts
     * an object with potion, custom color, custom effects and custom name.
     */
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), List.of());
    /** The potion by name; custom effects are not kept. */
    public static final Codec<PotionContents> CODEC = Codec.STRING.comapFlatMap(
            name -> Potions.BY_NAME.containsKey(name)
                    ? DataResult.success(new PotionContents(Potions.BY_NAME.get(name)))
                    : DataResult.error(() -> "Unknown potion " + name),
            contents -> contents.potion().map(p -> p.value().name()).orElse("empty"));

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), List.of());
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value() == other.value();
    }

    /** The effect's name, with the potency numeral for amplifiers above 0. */
    public static MutableComponent getPotionDescription(Holder<MobEffect> effect, int amplifier) {
        MutableComponent name = Component.translatable("effect." + effect.getRegisteredName().replace(':', '.'));
        return amplifier > 0
                ? Component.translatable("potion.withAmplifier", name, Component.translatable("potion.potency." + amplifier))
                : name;
    }
}
