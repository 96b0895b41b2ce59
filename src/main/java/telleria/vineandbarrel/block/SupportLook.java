package telleria.vineandbarrel.block;

import net.minecraft.util.StringRepresentable;

/**
 * The shape of leaves drawn for a vine on a makeshift support: a plain cross, or a thin or wide face
 * running along the X or Z axis.
 */
public enum SupportLook implements StringRepresentable {
        /** Crossed leaves without a facing. */
        CROSS("cross"),
        /** A thin face running along X or Z. */
        THIN_X("thin_x"),
        THIN_Z("thin_z"),
        /** A wide face running along X or Z. */
        WIDE_X("wide_x"),
        WIDE_Z("wide_z");

        private final String name;

        SupportLook(String name) {
                this.name = name;
        }

        /**
         * This name is the serialized form, so renaming a constant's string changes the stored
         * value.
         */
        @Override
        public String getSerializedName() {
                return name;
        }

        /**
         * Every look except CROSS has a facing.
         */
        public boolean faces() {
                return this != CROSS;
        }

        /** The faced look for the given width and axis. */
        public static SupportLook faces(boolean wide, boolean alongX) {
                // For example, faces(true, false) gives WIDE_Z.
                return wide ? alongX ? WIDE_X : WIDE_Z
                        : alongX ? THIN_X : THIN_Z;
        }

        /** The same look turned a quarter turn, swapping the X and Z axes. */
        public SupportLook turned() {
                // Turning twice returns the original look, and the width never changes.
                return switch (this) {
                        case THIN_X -> THIN_Z;
                        case THIN_Z -> THIN_X;
                        case WIDE_X -> WIDE_Z;
                        case WIDE_Z -> WIDE_X;
                        case CROSS -> CROSS;
                };
        }
}
