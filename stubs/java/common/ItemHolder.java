// Stand-in for the coroutine runtime's named marker object (a symbol).
package common;

public final class ItemHolder {
    public final String name;

    public ItemHolder(int kind, String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
