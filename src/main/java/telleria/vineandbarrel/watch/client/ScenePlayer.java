package telleria.vineandbarrel.watch.client;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import telleria.vineandbarrel.VineAndBarrel;
import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.AgingBarrelBlockEntity;
import telleria.vineandbarrel.barrel.AgingRecipe;
import telleria.vineandbarrel.barrel.AgingRecipes;
import telleria.vineandbarrel.barrel.BarrelContents;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.barrel.BarrelStage;
import telleria.vineandbarrel.compat.jei.JeiRecipeCache;
import telleria.vineandbarrel.drink.DrinkColors;
import telleria.vineandbarrel.kettle.BrewKettleBlock;
import telleria.vineandbarrel.kettle.BrewKettleBlockEntity;
import telleria.vineandbarrel.kettle.BrewingRecipe;
import telleria.vineandbarrel.kettle.KettleContents;
import telleria.vineandbarrel.kettle.KettleRegistry;
import telleria.vineandbarrel.mixin.ParticleEngineAccessor;
import telleria.vineandbarrel.watch.WatchParts;
import telleria.vineandbarrel.watch.WatchScene;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The whole production of a scene: which step is showing, which block sits at which cell, where
 * each figure stands, what it holds and where it looks, and how far the step has run.
 *
 * <p>Blocks, particles, figures and sounds are all client-side, so nothing is added to the real
 * world to watch it. Figures and particles are placed relative to {@link #PARTICLE_ORIGIN}.
 */
public final class ScenePlayer {
	/** Far from anything real, where the scene's figures and particles are placed. */
	static final Vec3 PARTICLE_ORIGIN = new Vec3(2.0E7, 0.0, 2.0E7);

	/** Recipe lookups from the client's own recipes, without warnings for missing ones. */
	static final WatchParts.Recipes CLIENT_RECIPES = new WatchParts.Recipes() {
		@Override
		public @Nullable AgingRecipe aging(Identifier id) {
			// Quiet lookups: a scene asking for a recipe the server lacks falls back without
			// logging.
			return agingRecipe(id, false);
		}

		@Override
		public @Nullable BrewingRecipe brewing(Identifier id) {
			return brewingRecipe(id, false);
		}
	};

	private final WatchScene scene;
	private final WatchParts parts;
	private final SceneWorld world;
	private final ParticleEngine particles;
	private final ClientLevel level;
	/**
	 * Insertion order, so figures tick and report held items in the order the scene created them.
	 */
	private final Map<String, SceneFigure> figures = new LinkedHashMap<>();
	private final RandomSource random = RandomSource.create();

	private int step;
	private int tick;
	private boolean paused;
	private boolean finished;
	/**
	 * Counts every unpaused tick, even after the scene finishes, and jumpTo doesn't reset it.
	 */
	private int age;

	public ScenePlayer(WatchScene scene, ClientLevel level) {
		this(scene, level, Optional.empty());
	}

	/**
	 * @param override a recipe to show in place of the scene's own.
	 */
	public ScenePlayer(WatchScene scene, ClientLevel level, Optional<Identifier> override) {
		this.scene = scene;
		Optional<Identifier> play = override;
		// The fallback applies only when no override was asked for and the scene names a recipe
		// the client doesn't know.
		if (play.isEmpty() && scene.recipe().isPresent()
			&& agingRecipe(scene.recipe().get(), false) == null) {
			// The scene's recipe is unknown here: fall back to the first aging recipe there is.
			play = AgingRecipes.all(level).stream().findFirst().map(holder -> holder.id().identifier());
		}
		this.parts = WatchParts.of(scene, CLIENT_RECIPES, play);
		this.level = level;
		// Always plains, whatever biome the viewer stands in.
		this.world = new SceneWorld(level.registryAccess().lookupOrThrow(Registries.BIOME)
			.get(Biomes.PLAINS).orElse(null));
		// A separate engine keeps scene particles out of the world's, while reusing the game's
		// loaded particle resources.
		this.particles = new ParticleEngine(level,
			((ParticleEngineAccessor) Minecraft.getInstance().particleEngine).vineandbarrel$resources());
		jumpTo(0);
	}

	public WatchScene scene() {
		return this.scene;
	}

	public WatchParts parts() {
		return this.parts;
	}

	public Optional<Identifier> askedRecipe() {
		return this.parts.asked();
	}

	public Component caption(int index) {
		return this.parts.caption(this.scene.steps().get(index));
	}

	public Component caption() {
		return caption(this.step);
	}

	SceneWorld world() {
		return this.world;
	}

	ParticleEngine particles() {
		return this.particles;
	}

	public int step() {
		return this.step;
	}

	public int tick() {
		return this.tick;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/** Ticks played so far, smoothed by the partial tick unless paused. */
	public float age(float partialTick) {
		return this.age + (this.paused ? 0.0F : partialTick);
	}

	public boolean isFinished() {
		return this.finished;
	}

	public WatchScene.Step currentStep() {
		return this.scene.steps().get(this.step);
	}

	/**
	 * How long a step shows: its pacing or the time its caption needs to be read, whichever is
	 * longer.
	 */
	public int stepTicks() {
		int characters = caption().getString().length();
		// Reading time is 20 ticks plus 4/3 tick per character, counted from when the caption
		// arrives. For a caption of 60 characters arriving at tick 10, that is 10 + 20 + 80 = 110
		// ticks. stepTicks is therefore never below 20.
		return Math.max(currentStep().ticks(), captionAt() + 20 + characters * 4 / 3);
	}

	/**
	 * When the caption arrives: once the block it points at, or the one below, has been placed.
	 * Zero when nothing is pointed at or the step is anchored on a figure.
	 */
	public int captionAt() {
		WatchScene.Step current = currentStep();
		if (current.anchor().flatMap(WatchScene.Anchor::figure).isPresent()) {
			return 0;
		}
		Optional<Vec3> point = current.anchor().flatMap(WatchScene.Anchor::pos)
			.or(() -> current.actions().stream().filter(WatchScene.Pointer.class::isInstance)
				.map(action -> ((WatchScene.Pointer) action).pos()).findFirst());
		if (point.isEmpty()) {
			return 0;
		}
		BlockPos at = BlockPos.containing(point.get());
		// Checks the pointed cell, then the cell below it. The check never goes under y 0 when a
		// floor is there. Only places after tick 0 delay the caption.
		for (int i = 0; i < 2; i++) {
			for (WatchScene.Action action : current.actions()) {
				if (action instanceof WatchScene.Place place
					&& place.pos().equals(at) && place.at() > 0) {
					return place.end();
				}
			}
			if (at.getY() == 0 && this.scene.floor().isPresent()) {
				break;
			}
			at = at.below();
		}
		return 0;
	}

	/** Where through the step the animation is, smooth across frames but never past its end. */
	public float stepProgress(float partialTick) {
		// stepTicks is at least 20, so the division is always defined.
		return Mth.clamp((this.tick + (this.paused || this.finished ? 0.0F : partialTick)) / stepTicks(),
			0.0F, 1.0F);
	}

	/** Replays every step before the given one and starts it, so any step can be shown directly. */
	public void jumpTo(int index) {
		this.step = Mth.clamp(index, 0, this.scene.steps().size() - 1);
		this.tick = 0;
		this.finished = false;
		// Rebuild order matters: floor, fixed blocks, then every earlier step replayed without
		// being live. Replayed figures teleport, looks snap, and no sounds or swings play.
		this.world.clear();
		this.scene.floor().ifPresent(floor -> {
			for (int x = 0; x < this.scene.width(); x++) {
				for (int z = 0; z < this.scene.depth(); z++) {
					this.world.set(new BlockPos(x, 0, z), floor);
				}
			}
		});
		for (WatchScene.Placed placed : this.scene.blocks()) {
			this.world.set(placed.pos(), placed.block());
		}
		this.figures.clear();
		for (int s = 0; s < this.step; s++) {
			for (WatchScene.Action action : this.scene.steps().get(s).actions()) {
				applyToStage(action, false);
			}
		}
		// Leftover particles from the previous position are dropped before the new step's tick-0
		// actions fire.
		this.particles.clearParticles();
		fire(0);
	}

	public void restart() {
		jumpTo(0);
	}

	public void clientTick() {
		if (!this.paused && !this.finished) {
			emitParticles();
			this.tick++;
			// An action timed at or past stepTicks never fires, because the step ends first.
			if (this.tick >= stepTicks()) {
				if (this.step + 1 < this.scene.steps().size()) {
					this.step++;
					this.tick = 0;
					fire(0);
				} else {
					// Held on the last frame.
					this.tick = stepTicks();
					this.finished = true;
				}
			} else {
				fire(this.tick);
			}
		}
		// Particles and figures keep moving after the scene finishes. Only pausing freezes them.
		if (!this.paused) {
			this.particles.tick();
			for (SceneFigure figure : this.figures.values()) {
				figure.tick();
			}
			this.age++;
		}
	}

	private void fire(int at) {
		for (WatchScene.Action action : currentStep().actions()) {
			// Only exact tick matches fire, so each action runs once when its tick is reached.
			if (action.at() == at) {
				applyToStage(action, true);
				switch (action) {
					case WatchScene.Sound sound -> play(sound);
					case WatchScene.Swing swing -> figure(swing.id()).ifPresent(SceneFigure::swing);
					case WatchScene.Drink drink -> figure(drink.id())
						.ifPresent(f -> f.drink(drink.ticks()));
					default -> { /* stage-only: applied above */ }
				}
			}
		}
	}

	private void applyToStage(WatchScene.Action action, boolean live) {
		switch (action) {
			case WatchScene.Place place -> this.world.set(place.pos(), place.block());
			case WatchScene.SetBlock set -> this.world.set(set.pos(), set.block());
			case WatchScene.SetProperties set -> this.world.set(set.pos(),
				set.applyTo(this.world.getBlockState(set.pos())));
			case WatchScene.Barrel barrel -> fillBarrel(barrel);
			case WatchScene.Kettle kettle -> fillKettle(kettle);
			case WatchScene.Figure figure -> {
				SceneFigure existing = this.figures.get(figure.id());
				if (existing == null) {
					this.figures.put(figure.id(), new SceneFigure(this.level, figure.id(),
						figure.skin().equals("viewer"), figure.pos(), figure.yaw()));
				} else if (live && figure.ticks() > 0) {
					existing.walkTo(figure.pos(), figure.ticks());
				} else {
					existing.teleport(figure.pos(), figure.yaw());
				}
			}
			case WatchScene.Hold hold -> figure(hold.id())
				.ifPresent(f -> f.hold(this.parts.item(hold.item())));
			case WatchScene.Look look -> figure(look.id())
				.ifPresent(f -> f.lookAt(look.pos(), !live));
			default -> { /* nothing to set on the stage */ }
		}
	}

	private Optional<SceneFigure> figure(String id) {
		return Optional.ofNullable(this.figures.get(id));
	}

	Collection<SceneFigure> figures() {
		return this.figures.values();
	}

	private void fillBarrel(WatchScene.Barrel barrel) {
		@Nullable AgingRecipe recipe = agingRecipe(this.parts.recipe(barrel.recipe()));
		if (recipe == null) {
			return;
		}
		long fermenting = recipe.fermentingTime();
		long aging = recipe.agingTime();
		long elapsed = switch (barrel.stage()) {
			// Progress 0..1 maps into each stage without reaching the next one. With fermenting
			// 100 and aging 200, young at 0.5 gives 100 + 99 = 199.
			case "fermenting" -> (long) (barrel.progress() * (fermenting - 1));
			case "young" -> fermenting + (long) (barrel.progress() * (aging - 1));
			default -> fermenting + aging + (long) (barrel.progress() * aging);
		};
		BarrelContents contents = recipe.newBatch().withServings(barrel.servings()).withElapsed(elapsed);
		// The block's fill and bung have to agree with the contents in the block entity.
		BlockState state = this.world.getBlockState(barrel.pos());
		if (state.hasProperty(AgingBarrelBlock.FILL)) {
			BarrelStage stage = contents.stageAt(elapsed);
			// The block's fill shows at most 8 servings.
			state = state.setValue(AgingBarrelBlock.FILL, Math.min(barrel.servings(), 8))
				.setValue(AgingBarrelBlock.BUNG, stage.bung());
			this.world.set(barrel.pos(), state);
		}
		BlockEntity entity = this.world.getBlockEntity(barrel.pos());
		if (entity instanceof AgingBarrelBlockEntity) {
			entity.applyComponents(DataComponentMap.builder()
				.set(BarrelRegistry.BARREL_CONTENTS.get(), contents).build(), DataComponentPatch.EMPTY);
		}
	}

	private void fillKettle(WatchScene.Kettle kettle) {
		@Nullable BrewingRecipe recipe = brewingRecipe(this.parts.recipe(kettle.recipe()));
		if (recipe == null) {
			return;
		}
		BlockState state = this.world.getBlockState(kettle.pos());
		if (state.hasProperty(BrewKettleBlock.FILL)) {
			this.world.set(kettle.pos(), state.setValue(BrewKettleBlock.FILL,
				BrewKettleBlockEntity.fillLevel(kettle.servings())));
		}
		if (this.world.getBlockEntity(kettle.pos()) instanceof BrewKettleBlockEntity entity) {
			// Zero servings leaves both the brew and the bucket empty.
			ItemStack brew = kettle.servings() > 0
				? recipe.result().copyWithCount(kettle.servings()) : ItemStack.EMPTY;
			entity.applyComponents(DataComponentMap.builder()
				.set(KettleRegistry.KETTLE_CONTENTS.get(),
					new KettleContents(brew, brew.isEmpty() ? ItemStack.EMPTY : recipe.bucket()))
				.build(), DataComponentPatch.EMPTY);
		}
	}

	/** Looks a brewing recipe up in the client's recipe cache, warning when it is missing. */
	static @Nullable BrewingRecipe brewingRecipe(Identifier id) {
		return brewingRecipe(id, true);
	}

	static @Nullable BrewingRecipe brewingRecipe(Identifier id, boolean warn) {
		for (RecipeHolder<BrewingRecipe> holder : JeiRecipeCache.brewing()) {
			if (holder.id().identifier().equals(id)) {
				return holder.value();
			}
		}
		if (warn) {
			VineAndBarrel.LOGGER.warn("Watch it: no brewing recipe {} on this server", id);
		}
		return null;
	}

	/** Looks an aging recipe up in the client level's recipes, warning when it is missing. */
	static @Nullable AgingRecipe agingRecipe(Identifier id) {
		return agingRecipe(id, true);
	}

	/** As {@link #agingRecipe(Identifier)}, with the warning optional. */
	static @Nullable AgingRecipe agingRecipe(Identifier id, boolean warn) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			return null;
		}
		for (RecipeHolder<AgingRecipe> holder : AgingRecipes.all(level)) {
			if (holder.id().identifier().equals(id)) {
				return holder.value();
			}
		}
		if (warn) {
			VineAndBarrel.LOGGER.warn("Watch it: no aging recipe {} on this server", id);
		}
		return null;
	}

	private void emitParticles() {
		for (WatchScene.Action action : currentStep().actions()) {
			if (!(action instanceof WatchScene.Particles emitter)) {
				continue;
			}
			if (this.tick < emitter.at() || this.tick >= emitter.end()) {
				continue;
			}
			// A fractional rate is met on average. At 2.3 a tick, each tick emits 2 particles,
			// plus a third with a 30% chance.
			int count = (int) emitter.rate();
			if (this.random.nextFloat() < emitter.rate() - count) {
				count++;
			}
			for (int i = 0; i < count; i++) {
				Vec3 spread = emitter.spread();
				// Each axis is offset uniformly within plus or minus its spread.
				Vec3 at = PARTICLE_ORIGIN.add(emitter.pos()).add(
					(this.random.nextDouble() - 0.5) * 2.0 * spread.x,
					(this.random.nextDouble() - 0.5) * 2.0 * spread.y,
					(this.random.nextDouble() - 0.5) * 2.0 * spread.z);
				Vec3 v = emitter.velocity();
				this.particles.createParticle(coloured(emitter), at.x, at.y, at.z, v.x, v.y, v.z);
			}
		}
	}

	/** Tints a coloured particle with the drink colour of the item the emitter names. */
	private ParticleOptions coloured(WatchScene.Particles emitter) {
		if (emitter.particle() instanceof ColorParticleOption option && emitter.colorOf().isPresent()) {
			ItemStack stack = this.parts.item(emitter.colorOf().get());
			if (!stack.isEmpty()) {
				ParticleType<ColorParticleOption> type = option.getType();
				// The high byte forces the tint fully opaque.
				return ColorParticleOption.create(type, 0xFF000000 | DrinkColors.of(stack));
			}
		}
		return emitter.particle();
	}

	private void play(WatchScene.Sound sound) {
		// No attenuation, placed relative to the listener, so it plays at its set volume wherever
		// the viewer stands.
		Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.sound(),
			SoundSource.BLOCKS, sound.volume(), sound.pitch(), SoundInstance.createUnseededRandom(),
			false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
	}

	/**
	 * How far above its cell a dropped block is hanging right now: it falls into place over eight
	 * ticks instead of appearing at once. Smooth across frames.
	 */
	float dropOffset(BlockPos pos, float partialTick) {
		for (WatchScene.Action action : currentStep().actions()) {
			if (action instanceof WatchScene.Place place && place.drop() && place.pos().equals(pos)) {
				float t = this.tick + (this.paused || this.finished ? 0.0F : partialTick) - place.at();
				if (t >= 0.0F && t < WatchScene.Place.DROP_TICKS) {
					float fraction = 1.0F - t / WatchScene.Place.DROP_TICKS;
					// Starts 2 blocks up and eases in. At t = 4 it hangs 2 × 0.5² = 0.5 above its
					// cell.
					return 2.0F * fraction * fraction;
				}
			}
		}
		return 0.0F;
	}

	/**
	 * Where the camera was asked to point: the anchor's position, the anchor's figure (the
	 * brewer by default), or the first position anything in the step points at. Local to the
	 * scene's origin.
	 */
	public Optional<Vec3> anchor(float partialTick) {
		WatchScene.Step step = currentStep();
		if (step.anchor().isPresent()) {
			WatchScene.Anchor anchor = step.anchor().get();
			if (anchor.pos().isPresent()) {
				return anchor.pos();
			}
			// An anchor with neither a position nor a figure follows the figure named "brewer". If
			// that figure is absent, it falls through to pointers.
			@Nullable SceneFigure figure = this.figures.get(anchor.figure().orElse("brewer"));
			if (figure != null) {
				return Optional.of(figure.entity().getPosition(partialTick)
					.subtract(PARTICLE_ORIGIN).add(0.0, 1.05, 0.0));
			}
		}
		for (WatchScene.Action action : step.actions()) {
			if (action instanceof WatchScene.Pointer pointer) {
				return Optional.of(pointer.pos());
			}
		}
		return Optional.empty();
	}

	public List<ItemStack> heldItems() {
		return this.figures.values().stream()
			.map(figure -> figure.entity().getMainHandItem())
			.filter(stack -> !stack.isEmpty())
			.toList();
	}

	/**
	 * The time-lapse to show right now, if any: how many days it covers and how far through it
	 * the step has run.
	 */
	public Optional<Lapse> timelapse(float partialTick) {
		float now = this.tick + (this.paused || this.finished ? 0.0F : partialTick);
		for (WatchScene.Action action : currentStep().actions()) {
			if (action instanceof WatchScene.Timelapse lapse
				&& now >= lapse.at() && now <= lapse.end()) {
				return Optional.of(new Lapse(parts.days(lapse),
					Mth.clamp((now - lapse.at()) / lapse.ticks(), 0.0F, 1.0F)));
			}
		}
		return Optional.empty();
	}

	/** How many days a time-lapse covers and how far through it is. */
	public record Lapse(float days, float progress) {
		/** How far through the current day the time-lapse is. */
		public float dayFraction() {
			// Keeps only the part of the current day. Three days at progress 0.5 is day 1.5,
			// giving 0.5.
			return (this.days * this.progress) % 1.0F;
		}
	}
}
