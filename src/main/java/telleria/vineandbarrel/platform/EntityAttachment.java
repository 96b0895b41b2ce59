package telleria.vineandbarrel.platform;

import com.mojang.serialization.MapCodec;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Per-entity data attached by the mod, backed by each loader's own mechanism.
 * {@link Spec} is the loader-neutral declaration both loaders build from.
 */
public interface EntityAttachment<T> {
	boolean has(Entity entity);
	T get(Entity entity);
	/** The value if present, else null. */
	@Nullable
	T getExisting(Entity entity);
	void set(Entity entity, T value);
	/** Clear the attachment. */
	void remove(Entity entity);

	/**
	 * The declaration data: a default, an optional persistence codec, an optional
	 * network codec, and whether the value is carried over on death.
	 */
	record Spec<T>(Supplier<T> defaultValue,
					@Nullable MapCodec<T> saveCodec,
					@Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec,
					boolean copyOnDeath) {

		public static <T> Builder<T> builder(Supplier<T> defaultValue) {
			return new Builder<>(defaultValue);
		}
	}

	/** Declares the optional properties by name. */
	final class Builder<T> {
		private final Supplier<T> defaultValue;
		@Nullable private MapCodec<T> saveCodec;
		@Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;
		/**
		 * Stays false unless copyOnDeath() is called. The codecs stay null unless serialize() or
		 * sync() is called.
		 */
		private boolean copyOnDeath;

		private Builder(Supplier<T> defaultValue) {
			// Only the supplier is checked here. Both codecs are optional.
			this.defaultValue = Objects.requireNonNull(defaultValue);
		}

		/** Written to the save with this codec. */
		public Builder<T> serialize(MapCodec<T> codec) {
			this.saveCodec = codec;
			return this;
		}

		/** Synced to clients with this codec. */
		public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
			this.syncCodec = codec;
			return this;
		}

		/** Carried over to the new entity across a death. Requires {@link #serialize}. */
		public Builder<T> copyOnDeath() {
			this.copyOnDeath = true;
			return this;
		}

		public Spec<T> build() {
			// A spec that copies on death must also be saved, so build() rejects copyOnDeath
			// without serialize().
			if (this.copyOnDeath && this.saveCodec == null) {
				throw new IllegalStateException("copyOnDeath needs serialize (as on NeoForge)");
			}
			return new Spec<>(this.defaultValue, this.saveCodec, this.syncCodec, this.copyOnDeath);
		}
	}
}
