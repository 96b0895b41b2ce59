package telleria.vineandbarrel.tipsy;

public final class TipsyWobble {

    private TipsyWobble() {
    }

    /**
     * Roll, pitch and yaw of a wobble.
     */
    public record Angles(float roll, float pitch, float yaw) {

        public static final Angles NONE = new Angles(0F, 0F, 0F);

        public Angles plus(float addRoll, float addPitch, float addYaw) {
            // Adding nothing returns this instance instead of allocating a new one.
            if (addRoll == 0F && addPitch == 0F && addYaw == 0F) {
                return this;
            }
            return new Angles(roll + addRoll, pitch + addPitch, yaw + addYaw);
        }

        /** Returns this unchanged for a scale of one or for NONE. */
        public Angles scaled(float scale) {
            // This is an identity check. Another all-zero Angles is still multiplied and stays
            // zero.
            if (scale == 1F || this == NONE) {
                return this;
            }
            return new Angles(roll * scale, pitch * scale, yaw * scale);
        }

        public boolean isNone() {
            // Compares values, so this is true for any all-zero angles, not just NONE.
            return roll == 0F && pitch == 0F && yaw == 0F;
        }
    }

}
