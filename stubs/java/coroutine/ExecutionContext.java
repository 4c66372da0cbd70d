// Stand-in for the coroutine runtime's context type (type only).
package coroutine;

public interface ExecutionContext {
}
