package telleria.vineandbarrel.tipsy;

import java.util.function.BiConsumer;

import telleria.vineandbarrel.VineAndBarrel;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The stackable effect drinking applies. Its amplifier is the Tipsy level minus one, and the
 * attribute modifiers follow that level.
 */
public class TipsyEffect extends MobEffect {

	public static final int COLOR = 0xE8A23C;

	private static final Identifier COURAGE_KNOCKBACK = VineAndBarrel.id("tipsy_courage_knockback");
	private static final Identifier COURAGE_FALL = VineAndBarrel.id("tipsy_courage_fall");
	private static final Identifier HEAVY_LEGS = VineAndBarrel.id("tipsy_heavy_legs");

	public TipsyEffect() {
		super(MobEffectCategory.NEUTRAL, COLOR);
		// Zero-valued placeholders; the real numbers come from createModifiers, per amplifier.
		this.addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, COURAGE_KNOCKBACK, 0.0,
				AttributeModifier.Operation.ADD_VALUE);
		this.addAttributeModifier(Attributes.FALL_DAMAGE_MULTIPLIER, COURAGE_FALL, 0.0,
				AttributeModifier.Operation.ADD_VALUE);
		this.addAttributeModifier(Attributes.MOVEMENT_SPEED, HEAVY_LEGS, 0.0,
				AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
	}

	/** Knockback resistance, fall damage and movement speed, per the amplifier's level. */
	@Override
	public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
		// Amplifier 0 is Tipsy level 1, so every lookup adds one.
		TipsyLevels.Level level = TipsyLevels.at(amplifier + 1);
		output.accept(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(COURAGE_KNOCKBACK,
				level.courage().knockbackResistance(), AttributeModifier.Operation.ADD_VALUE));
		// Added as a negative to the fall damage multiplier: a reduction of 0.3 takes a multiplier
		// of 1 down to 0.7.
		output.accept(Attributes.FALL_DAMAGE_MULTIPLIER, new AttributeModifier(COURAGE_FALL,
				-level.courage().fallDamageReduction(), AttributeModifier.Operation.ADD_VALUE));
		// ADD_MULTIPLIED_TOTAL with a negative share scales the final speed: a slower() of 0.2
		// leaves 80% of it.
		output.accept(Attributes.MOVEMENT_SPEED, new AttributeModifier(HEAVY_LEGS,
				-heavyLegs(amplifier + 1), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	}

	/**
	 * The share of your speed that drunk legs take at this level. Zero with stumbling off.
	 */
	public static float heavyLegs(int level) {
		return TipsyConfig.stumbling() ? TipsyLevels.at(level).legs().slower() : 0.0f;
	}

	/** Updates an existing heavy-legs modifier to this level's value. */
	static void keepHeavyLegs(LivingEntity carrier, int level) {
		AttributeInstance speed = carrier.getAttribute(Attributes.MOVEMENT_SPEED);
		AttributeModifier mark = speed == null ? null : speed.getModifier(HEAVY_LEGS);
		double want = -heavyLegs(level);
		// Changes only an entity that already carries the modifier; none is added here. An amount
		// that already matches is left as it is.
		if (mark != null && mark.amount() != want) {
			// Removed first, because the attribute holds a single modifier per id.
			speed.removeModifier(HEAVY_LEGS);
			speed.addPermanentModifier(
					new AttributeModifier(HEAVY_LEGS, want, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}

	/** Applies this level's modifiers, replacing any with the same id. */
	@Override
	public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
		this.createModifiers(amplifier, (attribute, modifier) -> {
			AttributeInstance instance = attributes.getInstance(attribute);
			if (instance != null) {
				// Removed first so that reapplying at a new amplifier replaces the old amount
				// instead of clashing on the id.
				instance.removeModifier(modifier.id());
				instance.addPermanentModifier(modifier);
			}
		});
	}
}
