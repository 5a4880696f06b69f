package com.lorrira.nano;

import com.lorrira.item.SpiderSuitItem;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorMaterial;

/**
 * An Iron Spider piece. It is a spider suit piece, so the full set webs and crawls like any
 * spider suit; IronSpider and NanoTech add the nanotech powers on top.
 */
public class IronSpiderSuitItem extends SpiderSuitItem {
    public IronSpiderSuitItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }
}
