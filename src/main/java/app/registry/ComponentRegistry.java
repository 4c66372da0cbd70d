/*
 * Looks up components by key in a raw HashMap, casting hits to Component.
 */
package app.registry;

import java.util.HashMap;

public final class ComponentRegistry extends RegistryBase {
    public final HashMap components = new HashMap();

    public final Component getComponent(Object key) {
        return (Component) this.components.get(key);
    }
}
