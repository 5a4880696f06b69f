// Stand-in for the Curios API's ICurioStacksHandler (not the real accessory mod): the stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
