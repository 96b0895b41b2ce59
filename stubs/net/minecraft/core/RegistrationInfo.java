// Stand-in for Minecraft's RegistrationInfo: how an entry was registered.
package net.minecraft.core;

public record RegistrationInfo(boolean builtIn) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(true);
}
