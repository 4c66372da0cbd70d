// Stand-in for the language runtime's Function1.
package V0;

import functions.UnaryFunction;

public interface l_2 extends UnaryFunction {
}
