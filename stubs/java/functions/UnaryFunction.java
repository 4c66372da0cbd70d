// Stand-in for the language runtime's one-argument function type.
package functions;

public interface UnaryFunction {
    Object invoke(Object arg);
}
