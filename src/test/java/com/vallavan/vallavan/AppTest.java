/*
 * Base class for the app's Robolectric tests. Before each test it clears the app's static state,
 * registers the Media provider and grants runtime permissions. It also starts a new StubServer and
 * publishes its address in the vallavan.server system property. After each test it lets pending
 * HTTP work finish before stopping the server. The static helpers drive screens as a user would,
 * wait on the main looper while the HTTP threads run, and play the Bluetooth controller through
 * the shadow Gatt objects. Subclasses read and change server.state() to check what the app sent.
 */
package com.vallavan.vallavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.loopj.android.http.AsyncHttpClient;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.server.StubServer;
import com.vallavan.vallavan.setutil.BlueDetailActivtiy;
import com.vallavan.vallavan.utils.HttpUtil;
import com.vallavan.vallavan.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the app under Robolectric against the server replacement, started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.TextToast.class)
public abstract class AppTest {
    /** Robolectric's toasts have no view; on a device an app that targets 23 gets a text toast's
     *  LinearLayout, which ToastUtil lays out. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        /**
         * The toast is built through ShadowToast.makeText so it is still recorded for
         * getTextOfLatestToast, and is then given a LinearLayout that holds one TextView with the
         * text.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout view = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setText(text);
            view.addView(message);
            toast.setView(view);
            return toast;
        }
    }

    /**
     * startServer replaces this before every test, so a request can only reach the current test's
     * server.
     */
    protected static StubServer server;

    @Before
    public void setUpHost() {
        // LocalActivityManager (FramActivity's tabs) asks for the SDK sandbox through the system
        // context of the ActivityThread, which Robolectric leaves unset: no sandbox here.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        // The fake wraps the real flags, so only this one flag changes. It is stored in the static
        // FEATURE_FLAGS field, so it stays in place for every later test as well.
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);

        // Each test is a fresh start of the app: nothing left from the one before in static state
        // (the login, the event bus's subscribers, the Bluetooth links).
        XgBaseApp.token = null;
        XgBaseApp.pageSelect = 0;
        XgBaseApp.accountType = 0;
        // All tests share the default bus, so its subscriber list is emptied by reflection.
        // Activities from the previous test then stop receiving events.
        ReflectionHelpers.<List<?>>getField(EventBus.getDefault(), "subscribers").clear();
        ReflectionHelpers.setStaticField(BlueDetailActivtiy.class, "mBLE", null);
        ReflectionHelpers.setStaticField(BlueControlActivity.class, "mBLE", null);
        // Media.paths is static, so it is emptied before the provider is registered again. The
        // gallery then lists only what this test adds.
        Media.paths.clear();
        // Registers Media under MediaStore.AUTHORITY, so the queries and calls the app sends to
        // the media store reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // These permissions are granted up front so permission checks pass without a prompt. A
        // test that needs a refusal denies one afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // Both @Before methods run before the test body, so the address is set before any screen
        // opens.
        System.setProperty("vallavan.server", server.base());
    }

    /** Requests still in flight finish against this test's server, so their answers don't land in the next test.
     *  Handling an answer can send another request, so this waits until none runs and none is left to handle. */
    @After
    public void stopServer() throws Exception {
        // Runs for at most 5 s. Each pass runs queued main-looper work, which may start another
        // request, then gives the HTTP threads 50 ms. It stops once no HTTP thread is active and
        // the looper has nothing queued. After the deadline the server is stopped anyway.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (http().getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
        }
        server.stop();
        // Cleared so the address of a stopped server is never read; the next test sets a new one.
        System.clearProperty("vallavan.server");
    }

    /** The app's HTTP threads. */
    protected static ThreadPoolExecutor http() {
        // Reads HttpUtil's private static AsyncHttpClient by reflection. The cast relies on its
        // thread pool being a ThreadPoolExecutor, whose getActiveCount stopServer checks.
        return (ThreadPoolExecutor) ReflectionHelpers.<AsyncHttpClient>getStaticField(HttpUtil.class, "client").getThreadPool();
    }

    /** Runs the main looper until the condition holds, while the HTTP threads answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 15 s. Each round first runs queued main-looper work, so callbacks posted by
        // the HTTP threads are handled before the condition is checked. It then sleeps 20 ms of
        // real time while those threads work. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces whatever component the intent had, so an intent taken from started()
        // opens the class asked for.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start one of the given class and returns that intent. */
    protected static Intent started(final Activity activity, final Class<?> type) throws Exception {
        // A one-element array lets the lambda hand out the match, because captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Drains the queue of started intents. Intents for other classes are taken and
            // dropped, so a later started() call cannot find them.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Logs in through the login screen, as a person does, and returns the screen it opens. */
    protected static FramActivity login(String account, String password) throws Exception {
        // The login click sends a request, and started waits until the login screen launches
        // FramActivity. That intent is then opened here, because Robolectric does not start the
        // next activity by itself.
        MainActivity main = open(MainActivity.class);
        type(main, R.id.EdtPhone, account);
        type(main, R.id.EdtPassword, password);
        click(main, R.id.BtnLogin);
        return open(FramActivity.class, started(main, FramActivity.class));
    }

    /** The device's media store: lists the images at paths, which the gallery picker shows, and
     *  scans a file (the camera's file:// output, for an app that targets 23) into its own uri. */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can add paths before the app asks; setUpHost clears it.
         */
        public static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query, whatever its uri, projection or selection, gets one DATA column with a
            // row per entry in paths, in the order they were added.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The child activity of a FramActivity tab: "main", "notice" or "set". */
    protected static Activity tab(FramActivity fram, String id) {
        // Reads FramActivity's private manager field; getActivity gives null for an id that has
        // not been started.
        return ((LocalActivityManager) ReflectionHelpers.getField(fram, "manager")).getActivity(id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs the tasks that fall due, so delayed
        // posts fire without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A Bluetooth lift controller (a device that isn't here) shows up in the LE scan. */
    protected static BluetoothDevice advertise(BluetoothAdapter adapter, String address, String name) {
        // getRemoteDevice rejects an address that is not in the colon-separated six-byte form.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Hands the device, a signal of -60 and an empty scan record to the one LE scan callback
        // the app has registered. The shadow expects exactly one such callback, so a scan must be
        // running.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        return device;
    }

    /** The controller accepts the link and offers its serial service; returns that characteristic. */
    protected static BluetoothGattCharacteristic accept(BluetoothGatt gatt, BluetoothDevice device) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), 0);
        // The characteristic allows writes and notifications, so the app can send to it and hear
        // its replies.
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(serial);
        // The service is registered before notifyConnection so that discovery after connecting
        // finds it. idle(50) then runs the app's connection callbacks.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle(50);
        return serial;
    }

    /** The controller answers over its serial characteristic (notify). */
    protected static void answer(BluetoothGatt gatt, BluetoothGattCharacteristic serial, String hex) {
        // The reply is given as hex text and turned into bytes with the app's own Util.hex2byte.
        // idle(200) then runs the app's handling and anything it posts within that time.
        serial.setValue(Util.hex2byte(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, serial, serial.getValue());
        idle(200);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with an assertion rather than a NullPointerException when the id is not in this
        // activity's layout. The idle afterwards runs what the click posted.
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
