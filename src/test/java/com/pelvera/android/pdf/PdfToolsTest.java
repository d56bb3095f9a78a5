/*
 * Robolectric tests for PdfTools helpers: path resolution with macros and base folders, lenient
 * conversions, closeSafely, reflective varargs calls, page counter macros and the choice of file
 * URI. Before each test, setUp mounts the shared test storage and hands PdfTools the application
 * context, because the path and URI helpers read both.
 */
package com.pelvera.android.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PdfToolsTest {
    /**
     * The app folder passed to getAbsolutePath, so every expected app path starts with it.
     */
    private static final String APP = "/app/";
    private String sFiles;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(XOnePDFTest.STORAGE.toPath());
        PdfTools.setContext(RuntimeEnvironment.getApplication());
        // The files folder for the guid "guid" is the storage root, then xone/app_guid, then
        // files, with a trailing slash.
        sFiles = XOnePDFTest.STORAGE + "/xone/app_guid/files/";
    }

    /**
     * nPath picks the base folder for relative names. The tests use 1, 2, 99 and the named
     * constants.
     */
    private static String path(String sFile, int nPath) {
        return PdfTools.getAbsolutePath("guid", APP, sFile, nPath);
    }

    @Test
    public void getAbsolutePath_macrosPrefixesAndBaseFolders() {
        // URL schemes keep their case and backslashes. The rw/xone prefixes map into the app
        // folder, where iconos becomes icons.
        assertEquals("HTTPS://host/a\\b", path("HTTPS://host/a\\b", 1));
        assertEquals(APP + "icons/a.png", path("\\rw\\xone\\iconos\\a.png", 1));
        assertEquals(APP + "data/a.db", path("/rw/xone/data/a.db", 1));
        assertEquals(APP + "a.png", path("/##APP##/a.png", 1));
        // ##FILESPATH## expands to the files folder with its trailing slash, whether it stands
        // alone or as a prefix.
        assertEquals(sFiles + "a.pdf", path("##FILESPATH##/a.pdf", 2));
        assertEquals(sFiles, path("##FILESPATH##", 2));
        assertEquals(APP + "a.pdf", path("../a.pdf", 1));
        assertEquals("/abs/a.pdf", path("/abs/a.pdf", 2));
        // A bare name gets the kind's subfolder, and a name that already starts with that
        // subfolder is not doubled, as icons/a.png shows.
        assertEquals(APP + "icons/a.png", path("a.png", PdfTools.RESOURCES_PATH));
        assertEquals(APP + "icons/a.png", path("icons/a.png", PdfTools.RESOURCES_PATH));
        assertEquals(APP + "fonts/a.ttf", path("a.ttf", PdfTools.FONTS_PATH));
        assertEquals(APP + "bd/a.db", path("a.db", PdfTools.BD_PATH));
        assertEquals(sFiles + "a.pdf", path("a.pdf", PdfTools.FILES_PATH));
        // The unknown kind 99 falls back to the files folder, just like FILES_PATH.
        assertEquals(sFiles + "a.pdf", path("a.pdf", 99));
        // An empty name throws NullPointerException instead of resolving to a folder.
        assertThrows(NullPointerException.class, () -> path("", 1));
        // Read-only storage makes even a plain relative name throw IllegalStateException.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertThrows(IllegalStateException.class, () -> path("a.pdf", 1));
    }

    @Test
    public void conversions_numbersBytesAndNames() {
        // SafeToInt truncates toward zero: 3.9 gives 3 and -3.9 gives -3. Text that cannot be
        // parsed, and null, yield the default given.
        assertEquals(3, PdfTools.SafeToInt("3.9"));
        assertEquals(-3, PdfTools.SafeToInt("-3.9"));
        assertEquals(7, PdfTools.SafeToInt("seven", 7));
        assertEquals(7, PdfTools.SafeToInt(null, 7));
        assertEquals(2.5, PdfTools.SafeToDouble("2.5"), 0);
        assertEquals(4.0, PdfTools.SafeToDouble("x", 4), 0);
        // The one-argument SafeToString maps null to an empty string. The two-argument form
        // returns its default instead, here null.
        assertEquals("", PdfTools.SafeToString(null));
        assertNull(PdfTools.SafeToString(null, null));
        // toByteArray accepts hex pairs in either case, separated by colons or spaces. null gives
        // an empty array.
        assertArrayEquals(new byte[] {0x0A, 0x1B, (byte) 0xFF}, PdfTools.toByteArray("0A:1b ff"));
        assertArrayEquals(new byte[0], PdfTools.toByteArray(null));
        // Resource names lose the extension, the hyphen and the capitals: My-Icon.PNG gives
        // myicon.
        assertEquals("myicon", PdfTools.getRawResourceName("My-Icon.PNG"));
        assertEquals("a/b/c", PdfTools.fixPath("A\\B\\C", true));
    }

    @Test
    public void closeSafely_closesEverySlotDespiteFailures() {
        // A one-element array, so the lambdas can count closes.
        int[] nClosed = {0};
        Closeable failing = () -> {
            nClosed[0]++;
            throw new java.io.IOException("fails");
        };
        // A failing closeable, a null slot and a working one. There are two closes, the null slot
        // is skipped, the failure does not stop the loop, and every slot is nulled afterwards.
        Closeable[] closeables = {failing, null, () -> nClosed[0]++};
        PdfTools.closeSafely(closeables);
        assertEquals(2, nClosed[0]);
        assertArrayEquals(new Closeable[3], closeables);
    }

    @Test
    public void safeInvoke_packsVarargsAfterTheFixedParameters() {
        // String.join(CharSequence, CharSequence...) lets the test check varargs packing both from
        // loose values and from a ready array.
        Method join = PdfTools.SafeGetMethod(String.class, "join", CharSequence.class, CharSequence[].class);
        assertEquals("a-b", PdfTools.SafeInvoke(null, join, "-", "a", "b"));
        assertEquals("a-b", PdfTools.SafeInvoke(null, join, "-", new String[] {"a", "b"}));
    }

    @Test
    public void pageCounter_replacesEveryMacro() {
        // Every occurrence is replaced, including the repeated ##CURRENT_PAGE##. A null template
        // gives an empty string.
        assertEquals("3/10 (3)", new PageCounterData(0, 0, "##CURRENT_PAGE##/##TOTAL_PAGES## (##CURRENT_PAGE##)").replacePageCounterMacros(3, 10));
        assertEquals("", new PageCounterData(0, 0, null).replacePageCounterMacros(1, 1));
    }

    @Test
    public void fileUri_contentInsideStorageFileOutsideAndProviderErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A file under storage gets a content URI under the provider's external root. A file
        // outside storage gets a plain file URI.
        assertEquals("content://com.pelvera.android.pdf.provider/external/x/a.pdf",
                PdfTools.getFileUri(context, new File(XOnePDFTest.STORAGE, "x/a.pdf")).toString());
        assertEquals("file:///elsewhere/a.pdf", PdfTools.getFileUri(context, new File("/elsewhere/a.pdf")).toString());
        // Called directly for an outside file, the provider's IllegalArgumentException comes
        // through unchanged. getFileUri avoids that error by returning a file URI instead.
        assertThrows(IllegalArgumentException.class,
                () -> FileProviderTools.getUriForFile(context, "com.pelvera.android.pdf.provider", new File("/elsewhere/a.pdf")));
    }
}
