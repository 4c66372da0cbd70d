package filter;

// A set of names that MatchingPredicate tests.
public final class NameSet {
    public final String[] names;

    public NameSet(String... names) {
        this.names = names;
    }
}
