// Stand-in for an item's state: whether its id mapping is kept.
package items;

public interface ItemState {
    boolean isPersistent();
}
