// Stand-in for Minecraft's EndTag: the "no value" NBT tag.
package net.minecraft.nbt;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override
    public Tag copy() { return this; }

    @Override
    public String toString() { return "END"; }
}
