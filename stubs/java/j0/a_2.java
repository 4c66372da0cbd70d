// Stand-in for the window library's ConsumerAdapter: subscribes a function to the extension component through reflection.
package j0;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutComponent;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import k0.d_2;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

public class a_2 {
    /**
     * Registers a Consumer proxy that casts each value to type and passes it to callback. The
     * returned subscription removes that proxy again.
     */
    public d_2 a(Object component, KClass type, Activity activity, Function1 callback) {
        Object consumer = Proxy.newProxyInstance(Consumer.class.getClassLoader(), new Class[]{Consumer.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "accept":
                            callback.invoke(JvmClassMappingKt.getJavaClass(type).cast(args[0]));
                            return null;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        // Any other method gets this text; the window library's adapter answers
                        // only toString so and throws for the rest.
                        default:
                            return "Consumer(" + callback + ")";
                    }
                });
        try {
            WindowLayoutComponent.class.getMethod("addWindowLayoutInfoListener", Context.class, Consumer.class)
                    .invoke(component, activity, consumer);
            Method remove = WindowLayoutComponent.class.getMethod("removeWindowLayoutInfoListener", Consumer.class);
            return new d_2(remove, component, consumer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
