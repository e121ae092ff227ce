// Stand-in for the Minecraft/Forge host (stubs/): the transform stack, joml matrices for position and normals.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** translate (float) */
    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    /** translate (double) */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** scale: normals get the inverse scale, renormalised by the cube root of its determinant. */
    public void m_85841_(float x, float y, float z) {
        Pose pose = poses.getLast();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) {
                pose.normal.scale(-1.0F);
            }
            return;
        }
        float ix = 1.0F / x;
        float iy = 1.0F / y;
        float iz = 1.0F / z;
        // This uses an exact cube root, while the game uses Mth.fastInvCubeRoot, an approximation,
        // so normal matrices can differ slightly in their low bits.
        float k = (float) (1.0 / Math.cbrt(ix * iy * iz));
        pose.normal.scale(k * ix, k * iy, k * iz);
    }

    /** mulPose: applies a rotation. */
    public void m_252781_(Quaternionf rotation) {
        Pose pose = poses.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    /** pushPose */
    public void m_85836_() {
        Pose top = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** popPose */
    public void m_85849_() {
        poses.removeLast();
    }

    /** last */
    public Pose m_85850_() {
        return poses.getLast();
    }

    /** Plain: the current translation (where the local origin lands). */
    public Vector3f translation() {
        return poses.getLast().pose.getTranslation(new Vector3f());
    }

    /** Plain: a point through the current transform. */
    public Vector3f transform(float x, float y, float z) {
        return poses.getLast().pose.transformPosition(new Vector3f(x, y, z));
    }

    /** Plain: number of poses on the stack (1 when balanced). */
    public int depth() {
        return poses.size();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose matrix */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** normal matrix */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
