// Stand-in for an item's handle: its id (null when it has none), holder and attach hook.
package items;

public final class ItemHandle {
    public final Integer id;
    public final ItemHolder holder;
    public final Runnable onAttach;

    public ItemHandle(Integer id, ItemHolder holder, Runnable onAttach) {
        this.id = id;
        this.holder = holder;
        this.onAttach = onAttach;
    }

    public Integer getId() {
        return id;
    }
}
