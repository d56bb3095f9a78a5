/*
 * Robolectric tests for BleTelitManager. A TelitModule device sits on a shadowed Bluetooth
 * adapter, and Rhino functions act as script callbacks. Before each test, setUp enables the
 * adapter, builds a fresh manager and module, enters a Rhino context on the test thread and
 * empties the recorded error list; tearDown leaves that context. Connection events are checked
 * through the messages logged under the BleManager tag, written bytes through the module's
 * received list, and script results through variables that the functions set in the shared scope.
 */
package com.pelvera.android.script.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.pelvera.android.blelibrary.core.exception.DeviceDisconnectedException;
import com.pelvera.example.EditView;
import com.pelvera.example.TelitModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BleTelitManagerTest {
    private BleTelitManager manager;
    private TelitModule telit;
    private BluetoothAdapter adapter;
    private org.mozilla.javascript.Context cx;
    private Scriptable scope;

    /** Records the errors handed to the edit view. */
    public static class RecordingEditView extends EditView {
        static final List<Throwable> lstErrors = new ArrayList<>();

        @Override
        public void handleError(Throwable throwable) {
            lstErrors.add(throwable);
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter must be enabled, because BleManager.startRequest fails every request with
        // BluetoothDisabledException while the adapter is off.
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        manager = new BleTelitManager(app);
        // The last argument decides whether the module offers the service the manager requires;
        // connect_rejectsADeviceWithoutTheService passes false.
        telit = new TelitModule(adapter, "00:11:22:33:44:55", true);
        cx = org.mozilla.javascript.Context.enter();
        // Level -1 makes Rhino interpret scripts rather than compile them to classes.
        cx.setOptimizationLevel(-1);
        scope = cx.initStandardObjects();
        RecordingEditView.lstErrors.clear();
    }

    @After
    public void tearDown() {
        // Pairs with the enter in setUp. Rhino binds a context to its thread, so without this each
        // test would leave its context attached.
        org.mozilla.javascript.Context.exit();
    }

    private Function function(String sSource) {
        // The parentheses turn the source into a function expression, so evaluateString returns
        // the Function rather than treating it as a declaration statement.
        return (Function) cx.evaluateString(scope, "(" + sSource + ")", "test", 1, null);
    }

    private List<String> logs() {
        List<String> lstLogs = new ArrayList<>();
        // Keeps log order, which the connect test relies on to check the sequence of events.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BleManager"))
            lstLogs.add(item.msg);
        return lstLogs;
    }

    @Test
    public void connect_cachesCharacteristicsRunsInitializeInOrderThenReady() {
        // The assertions follow directly, so connecting, discovering services and running
        // initialize are all expected to finish before connect returns.
        manager.connect(telit.getDevice());
        assertEquals(4, manager.getCharacteristics().size());
        assertTrue(manager.getCharacteristics().containsKey(TelitModule.TX.toString()));
        // These three entries come from initialize, and later tests skip them with subList(3, 6).
        assertEquals(Arrays.asList("TxCredits descriptor 0100", "TxCredits descriptor 0200", "RxCredits fa"), telit.getReceived());
        List<String> lstLogs = logs();
        // onDeviceReady comes last because BleManager.nextRequest reports it only once the
        // initialize queue has drained.
        assertEquals(Arrays.asList("onDeviceConnecting", "onDeviceConnected", "onServicesDiscovered"), lstLogs.subList(0, 3));
        assertEquals("onDeviceReady", lstLogs.get(lstLogs.size() - 1));
    }

    @Test
    public void connect_rejectsADeviceWithoutTheService() {
        TelitModule plain = new TelitModule(adapter, "00:11:22:33:44:66", false);
        manager.connect(plain.getDevice());
        assertTrue(logs().contains("onDeviceNotSupported"));
        assertFalse(logs().contains("onDeviceReady"));
        assertTrue(plain.getReceived().isEmpty());
        // No characteristics are cached for an unsupported device, so getCharacteristics is
        // expected to throw rather than return an empty map.
        assertThrows(NullPointerException.class, () -> manager.getCharacteristics());
    }

    @Test
    public void disconnect_clearsTheCharacteristicsAndReadsFail() {
        manager.connect(telit.getDevice());
        manager.disconnect();
        assertTrue(logs().contains("onDeviceDisconnected"));
        assertThrows(NullPointerException.class, () -> manager.getCharacteristics());
        // After disconnect, bConnected is false, so startRequest fails the read with
        // DeviceDisconnectedException.
        assertThrows(DeviceDisconnectedException.class, () -> manager.readString(null));
        assertThrows(DeviceDisconnectedException.class, () -> manager.readUint8(null));
    }

    @Test
    public void write_stringsAsOneTwentyByteValueAndSingleBytes() {
        manager.connect(telit.getDevice());
        manager.writeString("AB");
        // 21 characters go out as the first 20 bytes, 30..39 then 61..6a, with no line end added.
        manager.writeString("0123456789abcdefghijk");
        manager.writeUint8(200);
        // "AB" becomes 41 42, then 0d 0a, then 16 zero bytes, which is 20 bytes in all; 200
        // becomes the single byte c8.
        assertEquals(Arrays.asList("Rx 41420d0a" + "00".repeat(16), "Rx 303132333435363738396162636465666768696a", "Rx c8"),
                telit.getReceived().subList(3, 6));
    }

    @Test
    public void read_blocksForTheValueOrHandsItToTheFunction() throws Exception {
        manager.connect(telit.getDevice());
        // Runs on another thread with a timeout so a read that blocks fails the test instead of
        // hanging it. With no value set, the read yields "".
        FutureTask<String> unset = new FutureTask<>(() -> manager.readString(null));
        new Thread(unset).start();
        assertEquals("", unset.get(10, TimeUnit.SECONDS));
        telit.setTx("OK 42");
        assertEquals("OK 42", manager.readString(null));
        telit.setTxByte(200);
        assertEquals(200, manager.readUint8(null));
        telit.setTx("ASYNC");
        // With a function the call returns "" at once. The function gets the text and 65, the
        // first byte of "ASYNC".
        assertEquals("", manager.readString(function("function (s, n) { text = s + ':' + n; }")));
        assertEquals("ASYNC:65", scope.get("text", scope).toString());
        // The value is still "ASYNC", so readUint8 returns 0 and hands 65 to the function.
        assertEquals(0, manager.readUint8(function("function (s, n) { number = n; }")));
        assertEquals(65, ((Number) scope.get("number", scope)).intValue());
    }

    @Test
    public void invokeCallback_runsLaterInOrderAndReportsErrorsToTheLiveEditView() throws Exception {
        // setup() runs the activity to resumed, so it is the live edit view that receives errors.
        ActivityController<RecordingEditView> editView = Robolectric.buildActivity(RecordingEditView.class).setup();
        CountDownLatch done = new CountDownLatch(1);
        scope.put("done", scope, done);
        scope.put("order", scope, new ArrayList<Object>());
        // Arguments pass through, so a + b gives "first1". The throwing callback in between must
        // not stop the one after it.
        manager.invokeCallback(function("function (a, b) { order.add(a + b); }"), "first", 1);
        manager.invokeCallback(function("function () { throw new Error('boom'); }"));
        manager.invokeCallback(function("function () { order.add('last'); done.countDown(); }"));
        // The callbacks run later on another thread, so the test waits on the latch rather than
        // checking right away.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[first1, last]", scope.get("order", scope).toString());
        assertEquals(1, RecordingEditView.lstErrors.size());
        assertTrue(RecordingEditView.lstErrors.get(0).getMessage().contains("boom"));

        // Destroying the activity means the next error has no live view to reach.
        editView.pause().stop().destroy();
        CountDownLatch after = new CountDownLatch(1);
        scope.put("after", scope, after);
        manager.invokeCallback(function("function () { throw new Error('unseen'); }"));
        manager.invokeCallback(function("function () { after.countDown(); }"));
        assertTrue(after.await(10, TimeUnit.SECONDS));
        // The count is unchanged, so 'unseen' was not delivered, yet the following callback still
        // ran.
        assertEquals(1, RecordingEditView.lstErrors.size());
        // The application still returns the destroyed activity, so the error was dropped because
        // the view was no longer live, not because the reference was cleared.
        assertSame(editView.get(), ((com.pelvera.interfaces.IXoneAndroidApp) RuntimeEnvironment.getApplication()).getLastEditView());
    }
}
