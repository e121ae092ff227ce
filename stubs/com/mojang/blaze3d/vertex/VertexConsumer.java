// Stand-in for the Minecraft/Forge host (stubs/): the vertex sink a renderer writes quads into.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex: position through a pose matrix */
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    /** color (0-255 ints) */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords (packed) */
    VertexConsumer m_86008_(int packedOverlay);

    /** uv2: packed light */
    VertexConsumer m_85969_(int packedLight);

    /** normal through a normal matrix */
    VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z);

    /** endVertex */
    void m_5752_();
}
