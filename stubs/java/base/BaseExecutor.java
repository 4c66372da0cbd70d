// Stand-in for the executor base class that ExecutorHolder extends (no members needed).
package base;

public class BaseExecutor {
}
