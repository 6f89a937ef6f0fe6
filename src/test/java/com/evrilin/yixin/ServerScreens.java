/*
 * Base for screen tests that run against a server started in this process. Each test gets a fresh
 * server, and the app's calls are pointed at it through the property URLServer reads. Replies come
 * from worker threads but are handled on the Robolectric main looper, so the helpers drive that
 * looper. waitFor polls a condition, settle gives running threads time, ask makes one direct call,
 * and signIn fills AppToolKit's session. open, nextStarted and row reach into the screens.
 */
package com.evrilin.yixin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evrilin.yixin.service.URLServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The screens run against the stand-in server, started in-process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerScreens {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // This is set before any screen opens, so every call in the test reaches this server.
        System.setProperty(URLServer.SERVER_SETTING, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the screens' worker threads finish. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // This allows up to 500 rounds of about 10 ms, roughly 5 s. The final check turns a
        // timeout into an assertion failure instead of returning silently.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Lets the worker threads that are running finish and their replies be handled. */
    protected void settle() throws Exception {
        // This runs a fixed 30 rounds, about 300 ms, with no condition. Use waitFor when there is
        // something to check.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One call straight to the server, as the worker threads make it; returns the reply. */
    protected JSONObject ask(java.util.function.Consumer<URLServer> call) throws Exception {
        final Object[] reply = new Object[1];
        // The call runs on the test thread, so its message is queued before accept returns and one
        // idle delivers it.
        call.accept(new URLServer(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                reply[0] = msg.obj;
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // This expects reply text; a getBitmap call would leave a Map here, which does not parse
        // as JSON.
        return new JSONObject(reply[0].toString());
    }

    /** Signs in as the seeded doctor with the phone and keeps the session as LoginActivity does. */
    protected void signIn(String phone) throws Exception {
        // Every seeded doctor is expected to share this password. The reply's result carries
        // token, userId and doctorInfo.
        JSONObject result = ask(s -> s.login(phone, "123456")).getJSONObject("result");
        AppToolKit.token = result.getString("token");
        AppToolKit.userID = result.getString("userId");
        AppToolKit.tellphone = phone;
        AppToolKit.doctor.setId(result.getJSONObject("doctorInfo").getString("id"));
        AppToolKit.doctor.setName(result.getJSONObject("doctorInfo").getString("name"));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass keeps the caller's extras but always targets screen, so a plain new Intent with
        // extras is enough.
        return Robolectric.buildActivity(screen, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so the next call gets the following one, or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The row view at the adapter's position, as the list draws it. */
    protected View row(ListView list, int position) {
        // A null convertView builds a fresh row each time, so the listeners set in getView are on
        // the returned view.
        return list.getAdapter().getView(position, null, list);
    }
}
