/*
 * Checks that MatchingPredicate built with a default FilterConfig accepts no NameSet, empty or
 * not, and leaves the input array as it was. RejectAllPredicate rejects a string. Both throw
 * ClassCastException when given another argument type.
 */
package filter;

import static org.junit.Assert.*;

import config.FilterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchingPredicateTest {
    @Test
    public void nothingMatches() {
        MatchingPredicate p = new MatchingPredicate(new FilterConfig());
        String[] names = {"a", ""};
        assertFalse(p.test(new NameSet(names)));
        assertFalse(p.test(new NameSet()));
        // The predicate must not reorder or change the array it was given.
        assertArrayEquals(new String[]{"a", ""}, names);
        assertFalse(new RejectAllPredicate().test("a"));
        assertThrows(ClassCastException.class, () -> new RejectAllPredicate().test(1));
        assertThrows(ClassCastException.class, () -> p.test("a"));
    }
}
