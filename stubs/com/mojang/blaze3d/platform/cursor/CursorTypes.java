// Stand-in for Minecraft's CursorTypes: only the cursors this mod requests.
package com.mojang.blaze3d.platform.cursor;

public final class CursorTypes {
    public static final CursorType POINTING_HAND = new CursorType("pointing_hand");
    public static final CursorType RESIZE_ALL = new CursorType("resize_all");

    private CursorTypes() {
    }
}
