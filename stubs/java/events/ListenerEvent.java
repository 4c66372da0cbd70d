// Stand-in for a listener-set event: something to run against each listener.
package events;

public interface ListenerEvent {
    void invoke(Object listener);
}
