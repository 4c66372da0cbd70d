// Stand-in for FlutterView's window layout listener: keeps the last layout it is given.
package io.flutter.embedding.android;

public final class b_2 implements E.a_2 {
    public Object layout;

    @Override
    public void accept(Object layout) {
        this.layout = layout;
    }
}
