// Stand-in for a shared value holder: instance.get() returns what was last stored in value.
package supply;

public final class ValueHolder {
    public static final ValueHolder instance = new ValueHolder();
    public volatile Object value;

    public Object get() {
        return value;
    }
}
