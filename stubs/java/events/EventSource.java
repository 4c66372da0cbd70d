// Stand-in for a listener set: sendEvent runs the event against every listener in order.
package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventSource {
    public final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void sendEvent(ListenerEvent event) {
        for (Object listener : listeners) {
            event.invoke(listener);
        }
    }
}
