// Stand-in for the Curios API's IDynamicStackHandler (not the real accessory mod): the item slots of one slot type.
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface IDynamicStackHandler extends IItemHandlerModifiable {
}
