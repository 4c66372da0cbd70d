/*
 * Tests a NameSet by streaming a copy of its names through RejectAllPredicate, which rejects every
 * name, so test returns false for any NameSet.
 */
package filter;

import java.util.function.Predicate;
import java.util.stream.Stream;

import config.FilterConfig;

public final class MatchingPredicate implements Predicate {
    public final FilterConfig patterns;

    public MatchingPredicate(FilterConfig config) {
        this.patterns = config;
    }

    @Override
    public final boolean test(Object obj) {
        return Stream.of(((NameSet) obj).names.clone()).anyMatch(new RejectAllPredicate());
    }
}
