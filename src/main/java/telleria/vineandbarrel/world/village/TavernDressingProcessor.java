/*
 * Rerolls the dressing of a placed tavern piece block by block, and after the piece is placed can
 * add a cellar below it together with a keeper villager. processBlock sends aging barrels to cask
 * and placed-drinks blocks to drinks, swaps listed flowers and pots, and recolours banners and
 * candles. Each block's choices come from a random stream seeded by its own position, so the same
 * position always gets the same result. finalizeProcessing runs only after every block has been
 * processed, because spawnKeeper and closeStairwell read the processed list rather than the level.
 */
package telleria.vineandbarrel.world.village;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import telleria.vineandbarrel.barrel.AgingBarrelBlock;
import telleria.vineandbarrel.barrel.BarrelRegistry;
import telleria.vineandbarrel.barrel.BungState;
import telleria.vineandbarrel.drink.PlacedDrink;
import telleria.vineandbarrel.drink.PlacedDrinksBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jspecify.annotations.Nullable;

/**
 * Dresses a tavern piece: rerolls the contents of aging barrels and drink
 * displays, swaps listed flowers and potted plants, recolours wall banners and
 * candles, and can place a cellar template below the house with its keeper.
 */
public final class TavernDressingProcessor implements StructureProcessor {

	/**
	 * The four lists are required fields and may be empty, which turns that kind of swap off;
	 * cellar and floor are optional and decode to empty Optionals when absent.
	 */
	public static final MapCodec<TavernDressingProcessor> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
			.group(BuiltInRegistries.BLOCK.byNameCodec().listOf().fieldOf("flowers").forGetter(processor -> processor.flowers),
					BuiltInRegistries.BLOCK.byNameCodec().listOf().fieldOf("potted").forGetter(processor -> processor.potted),
					DyeColor.CODEC.listOf().fieldOf("banner_colors").forGetter(processor -> processor.bannerColors),
					DyeColor.CODEC.listOf().fieldOf("candle_colors").forGetter(processor -> processor.candleColors),
					Identifier.CODEC.optionalFieldOf("cellar").forGetter(processor -> processor.cellar),
					BlockState.CODEC.optionalFieldOf("floor").forGetter(processor -> processor.floor))
			.apply(instance, TavernDressingProcessor::new));

	private static final long TAVERN_SALT = 0x54415645524E5631L;

	/**
	 * Salt for the per-block random stream, kept separate from the per-piece
	 * colour stream.
	 */
	private static final long BLOCK_SALT = 0x4452455353494E47L;

	/**
	 * NBT key on a cask holding a list of candidate entries, each of which may carry a Batch and a
	 * PausedAge; cask picks one entry and removes the key.
	 */
	public static final String CHOICES = "TavernChoices";

	/**
	 * Marks a cask whose stock is kept instead of possibly being emptied during
	 * dressing.
	 */
	public static final String FULL = "TavernFull";

	/**
	 * Only flowers already in this list are replaced, and only by another member of it, so a
	 * flower that isn't listed stays as built.
	 */
	private final List<Block> flowers;
	/**
	 * Holds whole potted blocks: a filled pot is swapped only if its block is listed, and then for
	 * a random listed pot.
	 */
	private final List<Block> potted;
	private final List<DyeColor> bannerColors;
	private final List<DyeColor> candleColors;

	/**
	 * If set, this cellar template is placed ten blocks below the piece.
	 */
	private final Optional<Identifier> cellar;

	/** Block used to close the stairwell when the cellar doesn't fit. */
	private final Optional<BlockState> floor;

	/**
	 * List.copyOf makes fixed copies, so later changes to the caller's lists don't reach the
	 * processor, and a null element is rejected here.
	 */
	public TavernDressingProcessor(List<Block> flowers, List<Block> potted, List<DyeColor> bannerColors, List<DyeColor> candleColors, Optional<Identifier> cellar, Optional<BlockState> floor) {
		this.flowers = List.copyOf(flowers);
		this.potted = List.copyOf(potted);
		this.bannerColors = List.copyOf(bannerColors);
		this.candleColors = List.copyOf(candleColors);
		this.cellar = cellar;
		this.floor = floor;
	}

	/**
	 * Builds a processor with no cellar, so finalizeProcessing returns the processed list
	 * unchanged.
	 */
	public TavernDressingProcessor(List<Block> flowers, List<Block> potted, List<DyeColor> bannerColors, List<DyeColor> candleColors) {
		this(flowers, potted, bannerColors, candleColors, Optional.empty(), Optional.empty());
	}

	/** Add a cellar to the house's underside. */
	public TavernDressingProcessor withCellar(Identifier template, BlockState floor) {
		// Returns a new processor and leaves this one unchanged.
		return new TavernDressingProcessor(flowers, potted, bannerColors, candleColors, Optional.of(template), Optional.of(floor));
	}

	@Override
	public List<StructureTemplate.StructureBlockInfo> finalizeProcessing(ServerLevelAccessor level, BlockPos position, BlockPos referencePos,
			List<StructureTemplate.StructureBlockInfo> original, List<StructureTemplate.StructureBlockInfo> processed, StructurePlaceSettings settings) {
		if (cellar.isPresent()) {
			// If ten blocks down falls below the lowest allowed level plus one, the cellar is
			// skipped and the stairwell is closed, with no keeper spawned.
			BlockPos at = position.below(10);
			if (at.getY() < level.getMinY() + 1) {
				return closeStairwell(original, processed);
			}
			Optional<StructureTemplate> template =
					level.getLevel().getServer().getStructureTemplateManager().get(cellar.get());
			if (template.isPresent()) {
				// The cellar copies the house's mirror, rotation, pivot and bounds so it lines up
				// with the stairwell above it. Its processor has empty lists and no cellar, so
				// casks and drinks are still rerolled but no further cellar is added beneath it.
				StructurePlaceSettings placementSettings =
						new StructurePlaceSettings().setMirror(settings.getMirror()).setRotation(settings.getRotation())
								.setRotationPivot(settings.getRotationPivot()).setBoundingBox(settings.getBoundingBox())
								.setRandom(RandomSource.create(Mth.getSeed(position)))
								.setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING)
								.setKnownShape(true)
								.addProcessor(new TavernDressingProcessor(List.of(), List.of(), List.of(), List.of()));
				template.get().placeInWorld(level, at, at, placementSettings, RandomSource.create(Mth.getSeed(at)), 18);
			}
			// Runs even if the template can't be found; the keeper is placed using the house's
			// blocks, not the cellar's.
			spawnKeeper(level, processed, settings);
		}
		return processed;
	}

	/**
	 * Put the keeper on a free standing spot beside the fire under the kettle.
	 * <p>
	 * The spot is found from the processed blocks of this piece, not from the
	 * level.
	 */
	private static void spawnKeeper(ServerLevelAccessor level, List<StructureTemplate.StructureBlockInfo> processed,
			StructurePlaceSettings settings) {
		// If several kettles are present, the last one in the list is used.
		Map<BlockPos, BlockState> blocks = new HashMap<>();
		BlockPos kettle = null;
		Set<BlockState> kettles = TavernKeeper.kettleStates();
		for (StructureTemplate.StructureBlockInfo info : processed) {
			blocks.put(info.pos(), info.state());
			if (kettles.contains(info.state())) {
				kettle = info.pos();
			}
		}
		if (kettle == null) {
			return;
		}
		BlockPos fire = kettle.below();
		// Sides are tried in the horizontal plane's order, and the first that fits wins. A spot
		// fits only if feet and head are air, the block below is solid, and all three blocks
		// belong to this piece.
		for (Direction side : Direction.Plane.HORIZONTAL) {
			BlockPos feet = fire.relative(side);
			BlockState at = blocks.get(feet);
			BlockState head = blocks.get(feet.above());
			BlockState floor = blocks.get(feet.below());
			if (at == null || head == null || floor == null) {
				continue;
			}
			if (at.isAir() && head.isAir() && floor.isSolid()) {
				// Don't spawn outside the area being placed.
				if (settings.getBoundingBox() != null && !settings.getBoundingBox().isInside(feet)) {
					return;
				}
				Villager keeper = new Villager(EntityTypes.VILLAGER, level.getLevel());
				// The keeper faces the fire: for a spot east of it, side is east and getOpposite
				// turns the keeper west.
				keeper.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, side.getOpposite().toYRot(), 0.0F);
				keeper.finalizeSpawn(level, level.getCurrentDifficultyAt(feet), EntitySpawnReason.STRUCTURE, null);
				keeper.setVillagerData(
						keeper.getVillagerData().withProfession(level.registryAccess(), TavernKeeper.PROFESSION));
				keeper.refreshBrain(level.getLevel());
				// Ties the keeper to this kettle's position, so it is set after the profession and
				// brain are in place.
				TavernKeeper.TAVERN_KETTLE.set(keeper, kettle);
				keeper.setVillagerXp(1);
				keeper.setPersistenceRequired();
				level.addFreshEntityWithPassengers(keeper);
				return;
			}
		}
	}

	/**
	 * Replaces air and stairs in the template's bottom layer with the floor
	 * block, closing the stairwell.
	 */
	private List<StructureTemplate.StructureBlockInfo> closeStairwell(List<StructureTemplate.StructureBlockInfo> original, List<StructureTemplate.StructureBlockInfo> processed) {
		// Blocks are matched to original by index, so the sizes must agree. The original's
		// template-relative Y is read because processed positions are world positions, so Y 0 is
		// the bottom layer.
		if (floor.isEmpty() || original.size() != processed.size()) {
			return processed;
		}
		List<StructureTemplate.StructureBlockInfo> out = new ArrayList<>(processed);
		for (int i = 0; i < out.size(); i++) {
			BlockState state = out.get(i).state();
			if (original.get(i).pos().getY() == 0 && (state.isAir() || state.getBlock() instanceof StairBlock)) {
				// The block entity data is dropped, since the floor block replaces whatever stood
				// there.
				out.set(i, new StructureTemplate.StructureBlockInfo(out.get(i).pos(), floor.get(), null));
			}
		}
		return out;
	}

	@Override
	public StructureTemplate.@Nullable StructureBlockInfo processBlock(LevelReader level, BlockPos targetPosition, BlockPos referencePos,
			BlockPos templateRelativePos, StructureTemplate.StructureBlockInfo info, StructurePlaceSettings settings) {
		BlockState state = info.state();
		// XOR with the salt keeps this per-block stream apart from the piece-wide stream used
		// below, even though both are seeded from positions.
		RandomSource here = RandomSource.create(Mth.getSeed(info.pos()) ^ BLOCK_SALT);
		if (state.is(BarrelRegistry.AGING_BARREL.get())) {
			return cask(info, here);
		}
		if (state.is(BarrelRegistry.PLACED_DRINKS.get())) {
			return drinks(info, here);
		}

		// Drawing from here means a given position always gets the same flower.
		if (state.is(BlockTags.SMALL_FLOWERS) && !flowers.isEmpty() && flowers.contains(state.getBlock())) {
			return new StructureTemplate.StructureBlockInfo(info.pos(), flowers.get(here.nextInt(flowers.size())).defaultBlockState(), info.nbt());
		}

		if (state.getBlock() instanceof FlowerPotBlock pot && pot.getPotted() != Blocks.AIR && potted.contains(state.getBlock())) {
			return new StructureTemplate.StructureBlockInfo(info.pos(), potted.get(here.nextInt(potted.size())).defaultBlockState(), info.nbt());
		}

		// Everything below is seeded by where the piece is placed, not by block,
		// so all banners of a piece share one colour, and so do all its candles.
		RandomSource tavern = RandomSource.create(Mth.getSeed(targetPosition) ^ TAVERN_SALT);
		if (state.getBlock() instanceof WallBannerBlock && !bannerColors.isEmpty()) {
			DyeColor color = bannerColors.get(tavern.nextInt(bannerColors.size()));
			BlockState banner = Blocks.WALL_BANNER.pick(color).defaultBlockState().setValue(WallBannerBlock.FACING, state.getValue(WallBannerBlock.FACING));
			return new StructureTemplate.StructureBlockInfo(info.pos(), banner, info.nbt());
		}

		if (state.getBlock() instanceof CandleBlock && !candleColors.isEmpty()) {
			// Throws one value away so the candle colour comes from the second draw of the piece's
			// stream, not the same first draw the banners use.
			tavern.nextInt(16);
			DyeColor color = candleColors.get(tavern.nextInt(candleColors.size()));
			// Each candle gets one to four candles from its own per-block stream and is always
			// lit; waterlogging is kept from the template.
			BlockState candle = Blocks.DYED_CANDLE.pick(color).defaultBlockState()
					.setValue(CandleBlock.CANDLES, 1 + here.nextInt(4))
					.setValue(CandleBlock.LIT, true)
					.setValue(CandleBlock.WATERLOGGED, state.getValue(CandleBlock.WATERLOGGED));
			return new StructureTemplate.StructureBlockInfo(info.pos(), candle, null);
		}

		return info;
	}

	private static StructureTemplate.StructureBlockInfo cask(StructureTemplate.StructureBlockInfo info, RandomSource random) {
		// The tag is copied before it is changed, so the template's own data stays as it was.
		CompoundTag nbt = info.nbt() == null ? new CompoundTag() : info.nbt();
		CompoundTag out = nbt.copy();
		out.putBoolean("TavernCask", true);

		ListTag choices = nbt.getListOrEmpty(CHOICES);
		if (choices.isEmpty()) {
			// Nothing to choose from: only mark it as a tavern cask.
			return new StructureTemplate.StructureBlockInfo(info.pos(), info.state(), out);
		}
		// Each entry in the list is equally likely.
		CompoundTag pick = choices.getCompoundOrEmpty(random.nextInt(choices.size()));
		out.remove(CHOICES);
		Tag batch = pick.get("Batch");
		if (batch == null) {
			// An entry with no Batch still removes the list, but leaves the fill level and bung as
			// built.
			return new StructureTemplate.StructureBlockInfo(info.pos(), info.state(), out);
		}

		// Waxed casks and casks marked full always keep their contents.
		boolean aged = info.state().getValue(AgingBarrelBlock.BUNG) == BungState.WAX;
		boolean full = out.getBooleanOr(FULL, false);
		// The flag is only read here, so it is removed from what gets placed.
		out.remove(FULL);
		// Only an unwaxed cask not marked full can be emptied, with even odds. Emptying clears the
		// contents and age, sets fill 0, and puts back the barrel's default bung.
		if (!aged && !full && random.nextFloat() < 0.5F) {
			// Leave some casks empty.
			out.remove("Batch");
			out.remove("PausedAge");
			BlockState empty = info.state().setValue(AgingBarrelBlock.FILL, 0)
					.setValue(AgingBarrelBlock.BUNG, BarrelRegistry.AGING_BARREL.get().defaultBlockState().getValue(AgingBarrelBlock.BUNG));
			return new StructureTemplate.StructureBlockInfo(info.pos(), empty, out);
		}
		// One or two servings.
		int fill = 1 + random.nextInt(2);
		Tag poured = batch.copy();
		if (poured instanceof CompoundTag batchTag) {
			batchTag.putInt("servings", fill);
		}
		out.put("Batch", poured);
		// Age from the chosen entry, falling back to the cask's own.
		out.putLong("PausedAge", pick.getLongOr("PausedAge", nbt.getLongOr("PausedAge", -1L)));

		return new StructureTemplate.StructureBlockInfo(info.pos(),
				info.state().setValue(AgingBarrelBlock.FILL, fill), out);
	}

	/**
	 * Reshuffles the drinks on a placed-drinks block: drops some, fills empty
	 * spots with drinks already on it, and sometimes swaps the spots pairwise.
	 */
	private static StructureTemplate.StructureBlockInfo drinks(StructureTemplate.StructureBlockInfo info, RandomSource random) {
		CompoundTag nbt = info.nbt();
		if (nbt == null) {
			return info;
		}
		// Item id held in each spot; only these drinks are ever handed out.
		String[] ids = new String[PlacedDrinksBlock.SPOTS];
		// Entries with no slot or a slot outside the spots are skipped, and a later entry for the
		// same slot overwrites an earlier one.
		for (Tag t : nbt.getListOrEmpty("Items")) {
			if (t instanceof CompoundTag item) {
				int slot = item.getByteOr("Slot", (byte) -1);
				if (slot >= 0 && slot < ids.length) {
					ids[slot] = item.getStringOr("id", null);
				}
			}
		}
		// Taken before any change, so a drink held in two spots is twice as likely to be used to
		// fill an empty spot.
		List<String> held = new ArrayList<>();
		for (String id : ids) {
			if (id != null) {
				held.add(id);
			}
		}
		if (held.isEmpty()) {
			return info;
		}
		for (int i = 0; i < ids.length; i++) {
			// Counted again on each step, so drops made earlier in the loop count. For example,
			// with [a, b, empty, empty], dropping a at step 0 leaves one drink, so b can't be
			// dropped at step 1; step 2 may then fill with a or b.
			long left = Arrays.stream(ids).filter(Objects::nonNull).count();
			// Drop a drink, but never the last one; fill an empty spot with one already held.
			if (ids[i] != null && left > 1L && random.nextFloat() < 0.3F) {
				ids[i] = null;
			} else if (ids[i] == null && random.nextFloat() < 0.2F) {
				ids[i] = held.get(random.nextInt(held.size()));
			}
		}
		// With even odds, spots 0 and 1 are swapped and so are spots 2 and 3; this assumes at
		// least four spots.
		if (random.nextBoolean()) {
			String firstId = ids[0]; String thirdId = ids[2];
			ids[0] = ids[1]; ids[1] = firstId;
			ids[2] = ids[3]; ids[3] = thirdId;
		}
		CompoundTag out = nbt.copy();
		// Items is rebuilt from ids, with each drink having a count of one.
		ListTag items = new ListTag();
		BlockState state = info.state();
		for (int i = 0; i < ids.length; i++) {
			PlacedDrink shown = PlacedDrink.NONE;
			if (ids[i] != null) {
				CompoundTag item = new CompoundTag();
				item.putByte("Slot", (byte) i);
				item.putString("id", ids[i]);
				item.putInt("count", 1);
				items.add(item);
				// An id that isn't a registered item stays in Items, but its spot shows NONE, as
				// does an item that PlacedDrink.of doesn't recognise.
				Optional<Item> registeredItem = BuiltInRegistries.ITEM.getOptional(Identifier.parse(ids[i]));
				if (registeredItem.isPresent()) {
					PlacedDrink drink = PlacedDrink.of(new ItemStack(registeredItem.get()));
					shown = drink == null ? PlacedDrink.NONE : drink;
				}
			}
			state = state.setValue(PlacedDrinksBlock.SPOT.get(i), shown);
		}
		out.put("Items", items);
		return new StructureTemplate.StructureBlockInfo(info.pos(), state, out);
	}

	@Override
	public MapCodec<? extends StructureProcessor> codec() {
		// Returns the shared CODEC, so this processor is saved and read with the same field names
		// it is built from.
		return CODEC;
	}
}
