/*
 * Predicate that casts its argument to String and returns false for every input.
 */
package filter;

import java.util.function.Predicate;

public final class RejectAllPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        String str = (String) obj;
        return false;
    }
}
