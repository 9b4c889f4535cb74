// Stand-in for Minecraft's MultiBufferSource: only what More Aero Links calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer NOTHING = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };

        /**
         * Every vertex is discarded and endBatch draws nothing, unlike the game's buffered
         * drawing.
         */
        public VertexConsumer getBuffer(RenderType type) { return NOTHING; }
        public void endBatch() {}
        public void endBatch(RenderType type) {}
    }
}
