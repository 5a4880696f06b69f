// Stand-in for Minecraft's Camera (not the real game): the view position and rotation, following an entity's eyes.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(-1.0F, 0.0F, 0.0F);
    private float xRot;
    private float yRot;
    @Nullable
    private Entity entity;
    @Nullable
    private BlockGetter level;
    private boolean detached;

    /** Places the camera at the entity's eyes looking its way; a detached (third person) camera backs off 4 blocks. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        // Uses the entity's current eye height. Minecraft's Camera blends the old and new eye
        // heights over the partial tick, so crouching jumps at once here.
        Vec3 eyes = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        position = eyes;
        if (detached) {
            if (mirror) setRotation(yRot + 180.0F, -xRot);
            // Backs off a flat 4 blocks with no check against the level. Minecraft's Camera
            // ray-casts so that walls cut the distance short, and it scales that distance by the
            // entity's size.
            position = eyes.add(new Vec3(forwards).scale(-4.0));
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * Mth.DEG_TO_RAD + Mth.PI, -xRot * Mth.DEG_TO_RAD, 0.0F);
        forwards.set(0.0F, 0.0F, -1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(-1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }
}
