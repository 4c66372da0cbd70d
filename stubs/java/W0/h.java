// Stand-in for a logging helper: logs the message text plus the exception's message under tag.
package W0;

import android.util.Log;

public final class h {
    private h() {
    }

    public static void l(Exception e, StringBuilder message, String tag) {
        message.append(e.getMessage());
        Log.e(tag, message.toString());
    }
}
