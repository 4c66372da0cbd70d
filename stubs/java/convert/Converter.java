// Stand-in for a one-argument converter function (Function-like).
package convert;

public interface Converter {
    Object apply(Object value);
}
