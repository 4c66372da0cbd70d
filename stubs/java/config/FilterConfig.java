// Stand-in for the filter configuration type that MatchingPredicate keeps (type only).
package config;

public final class FilterConfig {
}
