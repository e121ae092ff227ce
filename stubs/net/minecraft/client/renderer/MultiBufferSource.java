// Stand-in for the Minecraft/Forge host (stubs/): hands out a vertex sink per render type; Counting tallies the vertices written.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

@FunctionalInterface
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** Plain: a buffer source that counts the finished vertices per render type. */
    final class Counting implements MultiBufferSource {
        private final Map<RenderType, Integer> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            vertices.putIfAbsent(type, 0);
            // The consumer drops every position, colour, texture, overlay, light and normal value
            // and only counts endVertex calls, unlike Minecraft's buffers, which keep the data for
            // drawing.
            return new VertexConsumer() {
                @Override
                public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                    return this;
                }

                @Override
                public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                    return this;
                }

                @Override
                public VertexConsumer m_7421_(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer m_86008_(int packedOverlay) {
                    return this;
                }

                @Override
                public VertexConsumer m_85969_(int packedLight) {
                    return this;
                }

                @Override
                public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
                    return this;
                }

                @Override
                public void m_5752_() {
                    vertices.merge(type, 1, Integer::sum);
                }
            };
        }

        public Map<RenderType, Integer> vertices() {
            return vertices;
        }
    }
}
