/*
 * Checks that getComponent returns the stored object for a key and null for an absent key. It also
 * checks that getComponent throws ClassCastException when the value stored under the key is not a
 * Component.
 */
package app.registry;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentRegistryTest {
    @Test
    public void getComponentByKey() {
        ComponentRegistry r = new ComponentRegistry();
        Component c = new Component();
        r.components.put("c", c);
        r.components.put("x", "not a component");
        assertSame(c, r.getComponent("c"));
        assertNull(r.getComponent("missing"));
        assertThrows(ClassCastException.class, () -> r.getComponent("x"));
    }
}
