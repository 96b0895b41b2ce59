// Stand-in for Jade's plugin loader: calls each plugin's register and registerClient with recording registrations and builds block tooltips from what they registered.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;
import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.callback.JadeRayTraceCallback;
import snownee.jade.api.config.IPluginConfig;

/**
 * Plays Jade for the plugins: {@link #load} calls every plugin's {@code register}, then every
 * plugin's {@code registerClient}, and keeps the providers per target class and the ray trace
 * callbacks. {@link #tooltip} runs them for a block the way Jade would show it, as text lines.
 */
public final class WailaHost {
    /** The host the last {@link #load} built, for tests that start through the launcher. */
    private static volatile @Nullable WailaHost current;

    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    private final Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> blockData = new LinkedHashMap<>();
    private final Map<Class<? extends Block>, List<IBlockComponentProvider>> blockComponents = new LinkedHashMap<>();
    private final List<JadeRayTraceCallback> rayTraceCallbacks = new ArrayList<>();

    private WailaHost() {
    }

    public static WailaHost load(List<IWailaPlugin> plugins) {
        WailaHost host = new WailaHost();
        IWailaCommonRegistration common = (provider, target) ->
                host.blockData.computeIfAbsent(target, k -> new ArrayList<>()).add(provider);
        IWailaClientRegistration client = new IWailaClientRegistration() {
            @Override
            public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
                host.blockComponents.computeIfAbsent(blockClass, k -> new ArrayList<>()).add(provider);
            }

            @Override
            public void addRayTraceCallback(JadeRayTraceCallback callback) {
                host.rayTraceCallbacks.add(callback);
            }
        };
        plugins.forEach(p -> p.register(common));
        plugins.forEach(p -> p.registerClient(client));
        current = host;
        return host;
    }

    /** The host the last load built, or null before any. */
    public static @Nullable WailaHost current() {
        return current;
    }

    /** Block entity class to the server data providers registered for it. */
    public Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> blockDataProviders() {
        return Collections.unmodifiableMap(blockData);
    }

    /** Block class to the tooltip providers registered for it. */
    public Map<Class<? extends Block>, List<IBlockComponentProvider>> blockComponentProviders() {
        return Collections.unmodifiableMap(blockComponents);
    }

    public List<JadeRayTraceCallback> rayTraceCallbacks() {
        return List.copyOf(rayTraceCallbacks);
    }

    /** The tooltip providers that apply to the block (registered for its class or a supertype), each once. */
    public List<IBlockComponentProvider> componentProviders(Block block) {
        List<IBlockComponentProvider> found = new ArrayList<>();
        blockComponents.forEach((type, providers) -> {
            if (type.isInstance(block)) {
                providers.stream().filter(p -> !found.contains(p)).forEach(found::add);
            }
        });
        return found;
    }

    /** The server data providers that apply to the block entity, each once. */
    public List<IServerDataProvider<BlockAccessor>> dataProviders(BlockEntity blockEntity) {
        List<IServerDataProvider<BlockAccessor>> found = new ArrayList<>();
        blockData.forEach((type, providers) -> {
            if (type.isInstance(blockEntity)) {
                providers.stream().filter(p -> !found.contains(p)).forEach(found::add);
            }
        });
        return found;
    }

    /** The accessor for a block hit, as Jade builds it before the callbacks. */
    public static BlockAccessor accessor(Level level, BlockHitResult hit) {
        return new Access(level, hit, level.getBlockEntity(hit.getBlockPos()));
    }

    /**
     * The lines Jade would show for the hit: the block's name (tagged {@link JadeIds#CORE_OBJECT_NAME})
     * and what the providers add. Empty when a ray trace callback hides the tooltip.
     */
    public List<Component> tooltip(Level level, BlockHitResult hit) {
        BlockAccessor original = accessor(level, hit);
        Accessor<?> accessor = original;
        for (JadeRayTraceCallback callback : rayTraceCallbacks) {
            accessor = callback.onRayTrace(hit, accessor, original);
        }
        if (!(accessor instanceof BlockAccessor block)) {
            return List.of();
        }
        Block target = level.getBlockState(block.getPosition()).getBlock();
        Lines lines = new Lines();
        lines.put(JadeIds.CORE_OBJECT_NAME, target.getName());
        for (IBlockComponentProvider provider : componentProviders(target)) {
            provider.appendTooltip(lines, block, CONFIG);
        }
        return List.copyOf(lines.lines.values());
    }

    private record Access(Level level, BlockHitResult hit, @Nullable BlockEntity blockEntity) implements BlockAccessor {
        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public BlockHitResult getHitResult() {
            return hit;
        }

        @Override
        public @Nullable BlockEntity getBlockEntity() {
            return blockEntity;
        }

        @Override
        public BlockPos getPosition() {
            return hit.getBlockPos();
        }
    }

    /** Tooltip lines in order; tagged lines can be replaced in place. */
    private static final class Lines implements ITooltip {
        private final Map<Object, Component> lines = new LinkedHashMap<>();

        void put(Identifier tag, Component component) {
            lines.put(tag, component);
        }

        @Override
        public void add(Component component) {
            lines.put(new Object(), component);
        }

        @Override
        public void replace(Identifier tag, Component component) {
            lines.replace(tag, component);
        }
    }
}
