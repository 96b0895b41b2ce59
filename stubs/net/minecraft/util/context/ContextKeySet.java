// Stand-in for Minecraft's ContextKeySet: the required and allowed keys of a loot context.
package net.minecraft.util.context;

import java.util.Set;

public final class ContextKeySet {
    private final Set<ContextKey<?>> required;
    private final Set<ContextKey<?>> allowed;

    public ContextKeySet(Set<ContextKey<?>> required, Set<ContextKey<?>> allowed) {
        this.required = Set.copyOf(required);
        this.allowed = Set.copyOf(allowed);
    }

    public Set<ContextKey<?>> required() {
        return required;
    }

    public Set<ContextKey<?>> allowed() {
        return allowed;
    }
}
