// Stand-in for JPush / JCore (cn.jpush.android.service.JCommonService), a push service, which is not
// rebuilt: the service apps declare for it; it does nothing and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
