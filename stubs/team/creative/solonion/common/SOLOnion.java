// Stand-in for Spice of Life: Onion's SOLOnion: only what this mod calls.
package team.creative.solonion.common;

public final class SOLOnion {
    public static final SOLOnionConfig CONFIG = new SOLOnionConfig();

    private SOLOnion() {
    }
}
