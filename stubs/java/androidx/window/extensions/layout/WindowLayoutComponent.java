// Stand-in for androidx.window.extensions' WindowLayoutComponent.
package androidx.window.extensions.layout;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;

public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(Context context, Consumer consumer);

    void removeWindowLayoutInfoListener(Consumer consumer);
}
