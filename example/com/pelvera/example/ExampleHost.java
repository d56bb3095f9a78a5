/*
 * Runs one script file against a single XOnePDF inside a Robolectric device. main puts the script
 * and storage paths into system properties and runs this class through JUnitCore; runScript reads
 * them back and calls run. run mounts fake external storage at the given folder, registers a PDF
 * viewer, and copies the files folder beside the script and a font into the app. It then chooses
 * the JavaScript or the line-by-line runtime by file extension. Afterwards it prints the
 * BleManager log lines and the first started activity, so a run shows its side effects on the
 * console.
 */
package com.pelvera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.pelvera.android.host.XoneDataObject;
import com.pelvera.android.host.XoneHostApplication;
import com.pelvera.android.pdf.PdfTools;
import com.pelvera.android.pdf.XOnePDF;
import com.pelvera.android.script.ble.BleTelitManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The example host: the host app's part and no more. It runs a script on XOnePDF (and a
 * BleTelitManager) as the host's runtimes do: a .js file in Rhino, any other file as one VBScript
 * call per line ("Method arg, arg"). Usage: ExampleHost script [storage folder].
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * installPdfViewer registers this name both as an installed package and as the handler of
     * application/pdf views.
     */
    public static final String PDF_VIEWER_PACKAGE = "com.example.pdfviewer";

    public static void main(String[] args) {
        // args[0] is required: with no arguments this throws ArrayIndexOutOfBoundsException before
        // anything runs. The paths travel as system properties because JUnitCore builds the test
        // instance itself and passes it nothing.
        System.setProperty("example.script", args[0]);
        System.setProperty("example.storage", args.length > 1 ? args[1] : "target/example");
        Result result = new JUnitCore().run(ExampleHost.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The exit code is 0 only when every test passed, so a shell caller can tell that a script
        // failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void runScript() throws Exception {
        // Both properties must be set, by main or by the caller. If one is missing, new File(null)
        // throws NullPointerException.
        File script = new File(System.getProperty("example.script"));
        Object result = run(script, new File(System.getProperty("example.storage")));
        // A null result prints nothing. That happens for every VBScript run and for a script whose
        // last value is undefined.
        if (result != null)
            System.out.println(result);
    }

    /** Sets up the device and the host as the script needs them, then runs the script. */
    public static Object run(File script, File storage) throws Exception {
        // The cast below throws ClassCastException unless the runner's application is an
        // XoneHostApplication.
        Application app = RuntimeEnvironment.getApplication();
        // Storage is mounted and pointed at the chosen folder before any path is resolved.
        // PdfToolsTest shows that path resolution throws IllegalStateException on storage that is
        // not mounted read-write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
        installPdfViewer(app);
        XoneHostApplication host = (XoneHostApplication) app;
        String sFilesPath = PdfTools.getAbsoluteFilePath(XoneHostApplication.APP_NAME);
        // Inputs come from a folder named files next to the script. Copies overwrite existing
        // files, so each run starts from the same inputs.
        copyInputs(new File(script.getParentFile(), "files"), new File(sFilesPath));
        File fontsFolder = new File(host.appData().getAppPath(), "fonts");
        fontsFolder.mkdirs();
        // The font source is an absolute system path. Where that file is absent, Files.copy throws
        // NoSuchFileException and the run stops here.
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath(),
                new File(fontsFolder, "DejaVuSerif.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);

        XOnePDF pdf = new XOnePDF(app, host.appData());
        String sSource = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
        // Only the .js suffix selects Rhino, and the check is case-sensitive. report.txt or A.JS
        // both go to runVbScript.
        Object result = script.getName().endsWith(".js")
                ? runJavascript(app, pdf, sSource, sFilesPath, script.getName())
                : runVbScript(pdf, sSource);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BleManager"))
            System.out.println("BLE log: " + item.msg);
        // getNextStartedActivity takes only the oldest started intent off the shadow's queue, for
        // example the one a LaunchPdf call sends.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null)
            System.out.println("Started: " + started.getAction() + " " + started.getData() + " "
                    + started.getType() + " flags=0x" + Integer.toHexString(started.getFlags()));
        return result;
    }

    /**
     * The package entry makes the viewer installed. The ResolveInfo makes an ACTION_VIEW intent
     * with type application/pdf resolve to its ViewerActivity.
     */
    private static void installPdfViewer(Application app) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PDF_VIEWER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = PDF_VIEWER_PACKAGE;
        resolveInfo.activityInfo.name = PDF_VIEWER_PACKAGE + ".ViewerActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType("application/pdf"), resolveInfo);
    }

    /**
     * Flat copy. listFiles returns null when the source is absent or is not a folder, which leaves
     * an empty target folder.
     */
    private static void copyInputs(File from, File to) throws IOException {
        to.mkdirs();
        File[] files = from.listFiles();
        if (files == null)
            return;
        for (File file : files)
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Enters a Rhino context for this thread and puts XOnePDF, filesPath, print, the
     * XoneDataObject class and three BLE objects into one scope. It evaluates the source once and
     * returns the value as text, or null when the value is undefined.
     */
    private static Object runJavascript(Application app, XOnePDF pdf, String sSource, String sFilesPath, String sName) throws Exception {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 runs the script in Rhino's interpreter instead of generating Java classes.
            cx.setOptimizationLevel(-1);
            ScriptableObject scope = cx.initStandardObjects();
            pdf.setParentScope(scope);
            ScriptableObject.putProperty(scope, "XOnePDF", pdf);
            ScriptableObject.putProperty(scope, "filesPath", sFilesPath);
            // print joins its arguments with single spaces, after converting each one by
            // JavaScript's ToString rules. print() with no arguments prints an empty line.
            ScriptableObject.putProperty(scope, "print", new BaseFunction() {
                @Override
                public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    StringBuilder line = new StringBuilder();
                    for (Object arg : args)
                        line.append(line.length() > 0 ? " " : "").append(org.mozilla.javascript.Context.toString(arg));
                    System.out.println(line);
                    return Undefined.instance;
                }
            });
            // defineClass lets scripts write new XoneDataObject(), as XOnePDFTest does for header
            // and footer functions.
            ScriptableObject.defineClass(scope, XoneDataObject.class);
            // The shadow adapter is switched on so BLE calls from the script see an enabled radio.
            // Both TelitModule instances below are built on this same adapter.
            BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            shadowOf(adapter).setEnabled(true);
            // setup() takes an EditView through create, start and resume, so an activity exists
            // while the script runs.
            Robolectric.buildActivity(EditView.class).setup();
            ScriptableObject.putProperty(scope, "ble", org.mozilla.javascript.Context.javaToJS(new BleTelitManager(app), scope));
            // telit offers the module's service, while plainDevice connects but offers only a
            // service with a random UUID.
            ScriptableObject.putProperty(scope, "telit", org.mozilla.javascript.Context.javaToJS(new TelitModule(adapter, "00:11:22:33:44:55", true), scope));
            ScriptableObject.putProperty(scope, "plainDevice", org.mozilla.javascript.Context.javaToJS(new TelitModule(adapter, "00:11:22:33:44:66", false), scope));
            Object result = cx.evaluateString(scope, sSource, sName, 1, null);
            // A defined result is converted with JavaScript string rules, so the number 3 comes
            // back as "3".
            return result instanceof Undefined ? null : org.mozilla.javascript.Context.toString(result);
        } finally {
            // Pairs with enter above and runs even when evaluation throws, releasing this thread's
            // context.
            org.mozilla.javascript.Context.exit();
        }
    }

    /** One call a line: the method name, then its arguments split at commas outside quotes; quotes are dropped. */
    private static Object runVbScript(XOnePDF pdf, String sSource) throws Exception {
        for (String sLine : sSource.split("\r?\n")) {
            sLine = sLine.trim();
            // Blank lines and lines that start with an apostrophe are skipped.
            if (sLine.isEmpty() || sLine.startsWith("'"))
                continue;
            // Splits at the first run of whitespace only. For example, AddText "a, b", 3 gives the
            // name AddText and the rest "a, b", 3.
            String[] parts = sLine.split("\\s+", 2);
            // A line with no text after the name passes null as the argument array.
            Object[] args = null;
            if (parts.length > 1) {
                List<String> values = new ArrayList<>();
                // The lookahead splits only at commas followed by an even number of quotes, which
                // means commas outside quoted text. "a, b", 3 yields a, b and 3.
                for (String sValue : parts[1].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"))
                    values.add(sValue.trim().replaceAll("^\"|\"$", ""));
                args = values.toArray();
            }
            // The second argument to Invoke is always 0 here. Each return value is printed beside
            // the method name, and an exception from any line stops the rest of the script.
            System.out.println(parts[0] + " -> " + pdf.Invoke(parts[0], 0, args));
        }
        return null;
    }
}
