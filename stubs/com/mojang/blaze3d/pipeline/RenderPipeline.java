// Stand-in for Minecraft's RenderPipeline: a named render setup (only its identity matters here; no drawing).
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
