// Stand-in for an API 29 helper: starts a service in the foreground (id 17) as a media projection service.
package androidx.media3.exoplayer.mediacodec;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class i_2 {
    private i_2() {
    }

    public static void n(Service service, Notification notification) {
        service.startForeground(17, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }
}
