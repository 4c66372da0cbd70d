// Stand-in for the holder that carries an item's state.
package items;

public final class ItemHolder {
    public final ItemState state;

    public ItemHolder(ItemState state) {
        this.state = state;
    }
}
