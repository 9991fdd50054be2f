package brirelix.android.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The app's bound service. Screens send it requests as Messages (what = action id, a Bundle, and
 * the Messenger to reply to); it does the work on its own thread, talking to the store backend, and
 * replies with the same what and a Bundle holding REQUEST_STATUS, TAG, RESPONSE and the keys the
 * screen reads.
 */
public class AppService extends Service {
    private HandlerThread worker;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new HandlerThread("AppService");
        worker.start();
        messenger = new Messenger(new RequestHandler(worker.getLooper()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        worker.quitSafely();
        super.onDestroy();
    }

    private class RequestHandler extends Handler {
        RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Bundle reply = handle(msg.what, data == null ? new Bundle() : data);
            if (reply != null && msg.replyTo != null) {
                Message answer = Message.obtain(null, msg.what);
                answer.setData(reply);
                try {
                    msg.replyTo.send(answer);
                } catch (RemoteException e) {
                    // the screen is gone
                }
            }
        }
    }

    /** Does one action; returns the reply, or null when the action has none. */
    Bundle handle(int what, Bundle data) {
        switch (what) {
            default:
                return null;
        }
    }
}
