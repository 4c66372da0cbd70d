// Stand-in for an item whose handle can change; onChange tells its listeners.
package items;

public final class ManagedItem {
    public volatile ItemHandle handle;
    public final Runnable onChange;

    public ManagedItem(Runnable onChange) {
        this.onChange = onChange;
    }
}
