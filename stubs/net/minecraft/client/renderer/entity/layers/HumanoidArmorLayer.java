// Stand-in for Minecraft's HumanoidArmorLayer (not the real game): poses the worn armour's model; draws nothing.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD};
    private final A innerModel;
    private final A outerModel;

    /**
     * modelManager is ignored here; the game takes its armour trim atlas from it.
     */
    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) continue;
            A base = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
            getParentModel().copyPropertiesTo(base);
            base.setAllVisible(false);
            switch (slot) {
                case HEAD -> {
                    base.head.visible = true;
                    base.hat.visible = true;
                }
                case CHEST -> {
                    base.body.visible = true;
                    base.rightArm.visible = true;
                    base.leftArm.visible = true;
                }
                case LEGS -> {
                    base.body.visible = true;
                    base.rightLeg.visible = true;
                    base.leftLeg.visible = true;
                }
                default -> {
                    base.rightLeg.visible = true;
                    base.leftLeg.visible = true;
                }
            }
            Model model = IClientItemExtensions.of(stack).getGenericArmorModel(entity, stack, slot, base);
            // The texture path comes from the item's registry id; the game takes it from the
            // armour material's layers.
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                    "textures/models/armor/" + id.getPath() + ".png");
            // Drawn once with no dye colour, trims or glint, all of which the game adds.
            model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.armorCutoutNoCull(texture)), packedLight,
                    OverlayTexture.NO_OVERLAY, -1);
        }
    }
}
