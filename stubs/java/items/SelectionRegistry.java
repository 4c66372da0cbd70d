// Stand-in for a registry of items: pending and attached sets and an id index; update refreshes an item.
package items;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SelectionRegistry {
    public final Set<ManagedItem> attachedItems = new LinkedHashSet<>();
    public final Set<ManagedItem> pendingItems = new LinkedHashSet<>();
    public final HashMap<Integer, ManagedItem> byId = new HashMap<>();

    public void update(ManagedItem item) {
        item.onChange.run();
    }
}
