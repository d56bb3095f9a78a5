/*
 * Robolectric tests that drive XOnePDF mostly through its name-based Invoke, as a VBScript line
 * would. They then reopen each output with iText's PdfReader to check text, content streams,
 * dictionaries, form fields, encryption and signatures. setUp mounts the shared storage, builds a
 * fresh XOnePDF on the host's app data and copies the example inputs into the app's files folder;
 * the logo, HTML page, key store and certificate used below come from there. The helpers make, c,
 * text, textIn and raw keep each test down to the calls it exercises and their checks.
 */
package com.pelvera.android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.FilteredTextRenderListener;
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RegionTextRenderFilter;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.pelvera.android.host.XoneHostApplication;
import com.pelvera.dnie.DnieObject;
import com.pelvera.example.ExampleHost;
import com.pelvera.interfaces.IXoneAndroidApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.PrivateKey;

@RunWith(RobolectricTestRunner.class)
public class XOnePDFTest {
    /** One storage root for every test: FileProvider keeps the roots it first saw. */
    public static final File STORAGE = new File("target/test-storage").getAbsoluteFile();

    /**
     * Holds absolute output paths outside storage. JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private XOnePDF pdf;
    /**
     * The app's files folder, where a bare name given to Create ends up.
     */
    private File files;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        app = RuntimeEnvironment.getApplication();
        // A new XOnePDF for each test, so no open document or setting carries over, although files
        // in storage remain.
        pdf = new XOnePDF(app, ((IXoneAndroidApp) app).appData());
        files = new File(PdfTools.getAbsoluteFilePath(XoneHostApplication.APP_NAME));
        files.mkdirs();
        // listFiles returns null when example/files is absent from the working directory, and the
        // loop then throws NullPointerException.
        for (File input : new File("example/files").listFiles())
            Files.copy(input.toPath(), new File(files, input.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private Object call(String sMethod, Object... args) throws Exception {
        // An empty argument list is sent as null, the same form runVbScript uses for a bare method
        // name.
        return pdf.Invoke(sMethod, 0, args.length == 0 ? null : args);
    }

    /** Creates, opens, runs the calls ({method, args...} each) and closes a document in the files folder. */
    private File make(String sName, Object[]... calls) throws Exception {
        // Create, Open and Close must each return 0. Each call array holds the method name first
        // and its arguments after it.
        assertEquals(0, call("Create", sName));
        assertEquals(0, call("Open"));
        for (Object[] aCall : calls) {
            // Drops the name: {"AddImage", "logo.png", 30, 20} becomes the arguments {"logo.png",
            // 30, 20}.
            Object[] args = new Object[aCall.length - 1];
            System.arraycopy(aCall, 1, args, 0, args.length);
            call((String) aCall[0], args);
        }
        assertEquals(0, call("Close"));
        return new File(files, sName);
    }

    /**
     * Varargs shorthand, so that each call reads c("Method", args...) inside make.
     */
    private static Object[] c(Object... call) {
        return call;
    }

    /**
     * Joins the plain text of every page with a --page-- marker after each one, so tests can check
     * which text starts a page.
     */
    private static String text(PdfReader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (int nPage = 1; nPage <= reader.getNumberOfPages(); nPage++)
            builder.append(PdfTextExtractor.getTextFromPage(reader, nPage, new SimpleTextExtractionStrategy())).append("\n--page--\n");
        return builder.toString();
    }

    private static String text(File file) throws Exception {
        return text(new PdfReader(file.getAbsolutePath()));
    }

    /** The text of a page whose baselines cross the area (corners llx, lly, urx, ury). */
    private static String textIn(File file, int nPage, Rectangle area) throws Exception {
        return PdfTextExtractor.getTextFromPage(new PdfReader(file.getAbsolutePath()), nPage,
                new FilteredTextRenderListener(new LocationTextExtractionStrategy(), new RegionTextRenderFilter(area))).trim();
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so binary PDF bytes can be searched as text
     * without loss.
     */
    private static String raw(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void createOpenClose_pathFormsAndPaperSize() throws Exception {
        // A bare name lands in the files folder.
        assertTrue(make("bare.pdf", c("AddText", "bare")).isFile());
        // ##FILESPATH## selects the files folder, and ##APP## selects the app folder.
        make("##FILESPATH##/macro.pdf", c("AddText", "macro"));
        assertTrue(new File(files, "macro.pdf").isFile());
        make("##APP##/inapp.pdf", c("AddText", "in app"));
        assertTrue(new File(((IXoneAndroidApp) app).appData().getAppPath(), "inapp.pdf").isFile());
        // left.pdf is never closed by name. It is still found complete with its text at the end,
        // after another Create, Open and Close.
        call("Create", "left.pdf");
        call("Open");
        call("AddText", "left open");
        File absolute = new File(temp.getRoot(), "abs/absolute.pdf");
        // Width and height in points follow the path, so this page measures 300 by 200.
        assertEquals(0, call("Create", absolute.getAbsolutePath(), 300, 200));
        call("Open");
        call("AddText", "small page");
        call("Close");
        PdfReader reader = new PdfReader(absolute.getAbsolutePath());
        assertEquals(300, reader.getPageSize(1).getWidth(), 0.01);
        assertEquals(200, reader.getPageSize(1).getHeight(), 0.01);
        // No .tmp file is left beside the output after Close.
        assertFalse(new File(absolute.getPath() + ".tmp").exists());
        assertTrue(text(new File(files, "left.pdf")).contains("left open"));
        // A width of 14401, a height of -1 and a width without a height are each rejected before
        // any file is made.
        assertThrows(IllegalArgumentException.class, () -> call("Create", "big.pdf", 14401, 100));
        assertThrows(IllegalArgumentException.class, () -> call("Create", "neg.pdf", 100, -1));
        assertThrows(IllegalArgumentException.class, () -> call("Create", "two.pdf", 100));
        // With every document closed, close() reports -1.
        assertEquals(-1, pdf.close());
    }

    @Test
    public void javascriptRuntime_callsScriptAllowedMethodsAndMakesNewObjects() throws Exception {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "XOnePDF", pdf);
            // Calling XOnePDF() as a function returns a new object, which p !== XOnePDF confirms.
            // Script methods use lower camel case names such as addTextLine.
            Object result = cx.evaluateString(scope, "var p = XOnePDF(); p.create('js.pdf'); p.open();"
                    + "p.addTextLine('from javascript', 'right'); p.close();"
                    + "[p !== XOnePDF, p.listKeystoreAliases('keystore.p12', 'secret')[0], p.getPdfViewers().length].join()", "t", 1, null);
            // The joined result: a new object, the first alias in keystore.p12, and zero viewers,
            // because this test registers none.
            assertEquals("true,signer,0", Context.toString(result));
            // A Java exception from a script call reaches the caller wrapped in Rhino's
            // WrappedException, with the original kept inside.
            WrappedException error = assertThrows(WrappedException.class,
                    () -> cx.evaluateString(scope, "XOnePDF.setFontColor('nocolor')", "t", 1, null));
            assertTrue(error.getWrappedException() instanceof IllegalArgumentException);
        } finally {
            Context.exit();
        }
        assertTrue(text(new File(files, "js.pdf")).contains("from javascript"));
    }

    @Test
    public void settings_marginsCompressionVersionAndErrorHandling() throws Exception {
        call("Create", "plain.pdf");
        // These settings go between Create and Open: compression off, version 1.4 and a left
        // margin of 200 points.
        call("SetCompression", "false");
        call("SetPdfVersion", "1.4");
        call("SetDocumentMargins", 200, 36, 36, 36);
        call("Open");
        call("AddText", "margin");
        call("Close");
        File plain = new File(files, "plain.pdf");
        assertTrue(raw(plain).startsWith("%PDF-1.4"));
        // With compression off there are no object streams, so no /ObjStm appears in the raw
        // bytes.
        assertFalse(raw(plain).contains("/ObjStm"));
        // The text starts at x 200, taken from the left margin set above.
        assertTrue(new String(new PdfReader(plain.getAbsolutePath()).getPageContent(1), StandardCharsets.ISO_8859_1).contains("200 806 Td"));
        // Default settings do write object streams.
        assertTrue(raw(make("packed.pdf", c("AddText", "packed"))).contains("/ObjStm"));

        call("Create", "errors.pdf");
        call("Open");
        // Only the known modes, returnvalue and exception, are accepted.
        assertThrows(IllegalArgumentException.class, () -> call("SetErrorHandling", "sometimes"));
        assertThrows(java.io.FileNotFoundException.class, () -> call("AddImage", "missing.png"));
        call("SetErrorHandling", "returnvalue");
        // In returnvalue mode a failure comes back as -1 instead of an exception. Switching back
        // to exception restores throwing.
        assertEquals(-1, call("AddImage", "missing.png"));
        assertEquals(-1, call("AddImageSetXY", "missing.png", 1, 1));
        call("SetErrorHandling", "exception");
        assertThrows(java.io.FileNotFoundException.class, () -> call("AddImageSetX", "missing.png", 1));
        call("Close");
    }

    @Test
    public void metadata_reachesTheInfoDictionary() throws Exception {
        // Each metadata call lands in the Info dictionary. AddHeader adds a custom key, here
        // X-Key, beside the standard ones.
        File file = make("meta.pdf", c("AddTitle", "T"), c("AddAuthor", "A"), c("AddSubject", "S"),
                c("AddKeywords", "K"), c("AddCreator", "C"), c("AddCreationDate"), c("AddHeader", "X-Key", "v"));
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        assertEquals("T", reader.getInfo().get("Title"));
        assertEquals("A", reader.getInfo().get("Author"));
        assertEquals("S", reader.getInfo().get("Subject"));
        assertEquals("K", reader.getInfo().get("Keywords"));
        assertEquals("C", reader.getInfo().get("Creator"));
        assertNotNull(reader.getInfo().get("CreationDate"));
        assertEquals("v", reader.getInfo().get("X-Key"));
    }

    @Test
    public void text_linesPositionsPagesLinksAndHtml() throws Exception {
        call("Create", "text.pdf");
        call("Open");
        call("AddText", "plain");
        call("AddTextLine", "centred", "center");
        // AddTextLine takes the text and an optional alignment, so three arguments are rejected.
        assertThrows(IllegalArgumentException.class, () -> call("AddTextLine", "a", "b", "c"));
        // The vertical position decreases as lines are added, because PDF y grows upward from the
        // bottom of the page.
        int nBefore = (Integer) call("GetVerticalPosition");
        call("NewLine", 3);
        assertTrue((Integer) call("GetVerticalPosition") < nBefore);
        call("AddTextSetX", "at x", 200);
        call("AddTextSetXY", "at xy", 300, 100);
        call("AddHyperlink", "a link", "https://example.com/");
        call("FromHtml", "<p>inline <b>html</b></p>");
        // FromHtml accepts either inline markup or the name of a file in the files folder.
        call("FromHtml", "page.html");
        assertEquals(1, call("GetCurrentPage"));
        call("NewPage");
        call("AddText", "second");
        assertEquals(2, call("GetCurrentPage"));
        call("Close");
        File file = new File(files, "text.pdf");
        String sText = text(file);
        // "From an HTML file" and "Second item" come from page.html. The --page-- entry checks
        // that NewPage started page two with that text.
        for (String sPart : new String[] {"plain", "centred", "a link", "inline html", "From an HTML file", "Second item", "--page--\nsecond"})
            assertTrue(sPart, sText.contains(sPart));
        String sContent = new String(new PdfReader(file.getAbsolutePath()).getPageContent(1), StandardCharsets.ISO_8859_1);
        // A Tm operator of the form 1 0 0 1 x y sets the text position: x is 200 for AddTextSetX,
        // and x, y are 300, 100 for AddTextSetXY.
        assertTrue(sContent.contains("1 0 0 1 200 ") && sContent.contains("1 0 0 1 300 100 Tm"));
        // The hyperlink becomes the first annotation on page 1, with a URI action that holds the
        // target.
        PdfDictionary link = new PdfReader(file.getAbsolutePath()).getPageN(1).getAsArray(PdfName.ANNOTS).getAsDict(0);
        assertEquals("https://example.com/", link.getAsDict(PdfName.A).getAsString(PdfName.URI).toString());
        // A document that was created but not opened refuses page operations with
        // IllegalStateException.
        call("Create", "closed.pdf");
        assertThrows(IllegalStateException.class, () -> call("NewPage"));
    }

    @Test
    public void fonts_fileSizeStyleAndColor() throws Exception {
        // A custom font is copied into the app's fonts folder. SetFont then finds it by its bare
        // name.
        Files.createDirectories(new File(((IXoneAndroidApp) app).appData().getAppPath(), "fonts").toPath());
        Files.copy(new File("src/main/assets/courier_new.ttf").toPath(),
                new File(((IXoneAndroidApp) app).appData().getAppPath(), "fonts/mine.ttf").toPath());
        File file = make("fonts.pdf", c("SetFont", "mine.ttf"), c("SetFontSize", 20), c("SetFontStyle", "bolditalic"),
                c("SetFontColor", "#FF0000"), c("AddText", "styled"));
        assertTrue(text(file).contains("styled"));
        call("Create", "bad.pdf");
        call("Open");
        // A missing font file, an unknown colour and an empty font name each fail, with different
        // exception types.
        assertThrows(java.io.FileNotFoundException.class, () -> call("SetFont", "none.ttf"));
        assertThrows(IllegalArgumentException.class, () -> call("SetFontColor", "reddish"));
        assertThrows(IllegalArgumentException.class, () -> call("SetFont", ""));
        call("Close");
    }

    @Test
    public void images_addedWithAndWithoutScale() throws Exception {
        // AddImage takes an optional width and height. The SetX and SetXY variants also fix x, or
        // both x and y.
        File file = make("images.pdf", c("AddImage", "logo.png"), c("AddImage", "logo.png", 30, 20),
                c("AddImageSetX", "logo.png", 200, 60, 40), c("AddImageSetXY", "logo.png", 300, 500, 90, 60));
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        // The matrix 90 0 0 60 300 500 cm scales the image to 90 by 60 points and places it at
        // 300, 500, as AddImageSetXY was asked.
        assertTrue(new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).contains("90 0 0 60 300 500 cm"));
        PdfDictionary resources = reader.getPageN(1).getAsDict(PdfName.RESOURCES);
        // Four placements give four XObject entries, one for each call.
        assertEquals(4, resources.getAsDict(PdfName.XOBJECT).size());
    }

    @Test
    public void tables_cellsWidthsAlignmentAndPlacement() throws Exception {
        call("Create", "tables.pdf");
        call("Open");
        // AddTable before CreateTable is refused, and so is a table with zero columns.
        assertThrows(IllegalStateException.class, () -> call("AddTable"));
        assertThrows(IllegalArgumentException.class, () -> call("CreateTable", 0));
        // Three columns aligned left. The width 50% is relative to the page, and the cell widths
        // 1, 2, 1 are proportions.
        call("CreateTable", 3, "left");
        call("SetTableWidth", "50%");
        call("SetTableCellWidths", 1, 2, 1);
        // SetAlignment and SetCellBorder come before the cells they should affect.
        call("SetAlignment", "right");
        call("SetCellBorder", "none");
        call("SetCellBorder", "top");
        call("AddCellText", "cell one", "#FFFF00");
        call("AddCellImage", "logo.png");
        call("AddCellHyperlink", "cell link", "https://example.org/");
        call("AddTable");
        call("CreateTable", 2);
        call("SetTableWidth", 200);
        call("AddCellText", "xy one");
        call("AddCellText", "xy two");
        // AddTableSetXY places the table at an absolute point instead of in the flow of text.
        call("AddTableSetXY", 100, 300);
        call("CreateTable", 1);
        call("SetTableWidth", 200);
        // Once the absolute width 200 is set, a percentage width is refused for that table.
        assertThrows(IllegalStateException.class, () -> call("SetTableWidth", "50%"));
        call("AddCellText", "fixed");
        call("AddTable");
        call("Close");
        String sText = text(new File(files, "tables.pdf"));
        for (String sPart : new String[] {"cell one", "link", "xy one", "xy two"})
            assertTrue(sPart, sText.contains(sPart));
        // Only the fixed table's text falls in the strip from x 340 to 400 across the page height,
        // which pins down its horizontal placement.
        assertEquals("fixed", textIn(new File(files, "tables.pdf"), 1, new Rectangle(340, 0, 400, 842)));
    }

    @Test
    public void shapes_drawnAndDescribed() throws Exception {
        // The arguments are x, y, then the side (or width and height), then the line width, the
        // fill colour and the stroke colour.
        File file = make("shapes.pdf", c("AddSquare", 100, 500, 50, 2, "#00FF00", "#0000FF"),
                c("AddRectangle", 200, 500, 80, 40, 3, "#FF00FF", "#FF0000"), c("AddRectangleSetX", 300, 80, 40, 2, "#FFFF00", "#0000FF"));
        String sContent = new String(new PdfReader(file.getAbsolutePath()).getPageContent(1), StandardCharsets.ISO_8859_1);
        assertTrue(sContent.contains("100 500 50 50 re"));
        // #FF00FF becomes the fill 1 0 1 rg, then the line width 3 w, then re adds the path and B
        // fills and strokes it.
        assertTrue(sContent.contains("1 0 1 rg\n3 w\n200 500 80 40 re\nB"));
        // AddRectangleSetX has no y argument, so it uses the current vertical position, 806 on
        // this page.
        assertTrue(sContent.contains("1 1 0 rg\n2 w\n300 806 80 40 re\nB"));
        assertTrue(sContent.contains("0 1 0 rg"));
        // GetTypeInfo matches names regardless of case and returns the canonical name.
        assertEquals("AddRectangle", pdf.GetTypeInfo("addrectangle").getName());
    }

    @Test
    public void forms_fieldsCheckboxesAndFlattening() throws Exception {
        // Text fields take a name, a width, a height and a position. For checkboxes the two
        // trailing flags act as checked and read-only.
        File file = make("form.pdf", c("AddTextFieldSetXY", "name", 150, 20, 100, 700),
                c("AddTextFieldSetX", "city", 150, 20, 300),
                c("AddCheckboxSetXY", "agree", 100, 650, 15, "star", "true", "false"),
                c("AddCheckboxSetX", "locked", 100, 20, "cross", "false", "true"));
        AcroFields fields = new PdfReader(file.getAbsolutePath()).getAcroFields();
        assertEquals(4, fields.getFields().size());
        // A checked box's appearance state is named after the field, and an unchecked one is Off.
        assertEquals(new PdfName("agree"), fields.getFieldItem("agree").getWidget(0).get(PdfName.AS));
        assertEquals(new PdfName("Off"), fields.getFieldItem("locked").getWidget(0).get(PdfName.AS));
        // Bit 1 of the field flags is ReadOnly in the PDF format, and it is set for locked.
        assertEquals(1, fields.getFieldItem("locked").getMerged(0).getAsNumber(PdfName.FF).intValue() & 1);
        // With an empty second argument, FlattenPdf rewrites the file in place and leaves no form
        // fields.
        assertEquals(0, call("FlattenPdf", "form.pdf", ""));
        assertTrue(new PdfReader(file.getAbsolutePath()).getAcroFields().getFields().isEmpty());
    }

    @Test
    public void attachmentsAndBarcodes() throws Exception {
        call("Create", "extras.pdf");
        call("Open");
        call("AddAttachment", "page.html");
        // Barcode type names match regardless of case. An unknown type returns -1 rather than
        // throwing.
        assertEquals(0, call("AddBarcode", "HELLO", "qr_code", 300, 100, 100, 100));
        assertEquals(0, call("AddBarcode", "12345678", "CODE_128", 300, 300, 200, 60));
        assertEquals(-1, call("AddBarcode", "12345678", "morse", 300, 300, 200, 60));
        // A missing attachment file throws, unlike the unknown barcode type above.
        assertThrows(java.io.FileNotFoundException.class, () -> call("AddAttachment", "none.txt"));
        call("Close");
        File file = new File(files, "extras.pdf");
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        PdfDictionary embedded = reader.getCatalog().getAsDict(PdfName.NAMES).getAsDict(PdfName.EMBEDDEDFILES);
        // The embedded-files name tree holds name and file spec pairs, so index 1 is the first
        // file spec.
        assertEquals("page.html", embedded.getAsArray(PdfName.NAMES).getAsDict(1).getAsString(PdfName.F).toUnicodeString());
        PdfDictionary resources = reader.getPageN(1).getAsDict(PdfName.RESOURCES);
        // The two barcodes add at least two XObjects to the page.
        assertTrue(resources.getAsDict(PdfName.XOBJECT).size() >= 2);
    }

    @Test
    public void headerAndFooter_onEveryPageWithPageNumbers() throws Exception {
        call("Create", "hf.pdf");
        // Content placed between BeginHeader and EndHeader, or between the footer pair, is set up
        // before Open and drawn on every page, as the loop below checks.
        call("BeginHeader");
        call("AddTextSetXY", "HEAD", 40, 810);
        call("AddImageSetXY", "logo.png", 500, 790, 45, 30);
        call("CreateTable", 1);
        call("SetTableWidth", 100);
        call("AddCellText", "head cell");
        call("AddTableSetXY", 300, 830);
        call("EndHeader");
        call("BeginFooter");
        call("AddTextSetXY", "FOOT", 40, 30);
        // ShowPageNumber takes x, y and a template whose macros are filled in per page, for
        // example Page 2 of 2.
        call("ShowPageNumber", 450, 30, "Page ##CURRENT_PAGE## of ##TOTAL_PAGES##");
        call("EndFooter");
        // Metadata set before Open still reaches the file.
        call("AddTitle", "numbered");
        call("Open");
        call("AddText", "one");
        call("NewPage");
        call("AddText", "two");
        call("Close");
        File file = new File(files, "hf.pdf");
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals("numbered", reader.getInfo().get("Title"));
        for (int nPage = 1; nPage <= 2; nPage++) {
            String sPage = PdfTextExtractor.getTextFromPage(reader, nPage);
            for (String sPart : new String[] {"HEAD", "head cell", "FOOT", "Page " + nPage + " of 2"})
                assertTrue(sPart + " on page " + nPage, sPage.contains(sPart));
        }
        assertFalse(new File(files, "hf.pdf.tmp").exists());
    }

    @Test
    public void headerAndFooter_fromTheDataObject() throws Exception {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // Registers the class so the script can build a data object holding pdfheader and
            // pdffooter functions, each called with the PDF object.
            ScriptableObject.defineClass(scope, com.pelvera.android.host.XoneDataObject.class);
            Object data = cx.evaluateString(scope, "var o = new XoneDataObject();"
                    + "o.pdfheader = function (p) { p.addTextSetXY('DATA HEAD ' + p.getCurrentPage(), 40, 800); };"
                    + "o.pdffooter = function (p) { p.addTextSetXY('DATA FOOT', 40, 20); }; o", "t", 1, null);
            call("Create", "data.pdf");
            // The header and footer come from the data object's functions. The footer section then
            // adds a page number with the default template.
            call("SetHeaderAndFooter", data);
            call("BeginFooter");
            call("ShowPageNumber", 500, 20);
            call("EndFooter");
            call("Open");
            call("AddText", "body");
            call("NewPage");
            call("AddText", "body");
            call("Close");
        } finally {
            Context.exit();
        }
        String sText = text(new File(files, "data.pdf"));
        assertTrue(sText, sText.contains("DATA HEAD 1") && sText.contains("DATA HEAD 2"));
        // split with limit -1 counts occurrences exactly, including one at the very end, so this
        // checks for two footers on two pages.
        assertEquals(2, sText.split("DATA FOOT", -1).length - 1);
        for (int nPage = 1; nPage <= 2; nPage++)
            assertEquals(String.valueOf(nPage), textIn(new File(files, "data.pdf"), nPage, new Rectangle(490, 10, 550, 40)));
    }

    @Test
    public void security_passwordsPermissionsAndCertificates() throws Exception {
        for (String sBits : new String[] {"40bits", "128bits"}) {
            call("Create", sBits + ".pdf");
            // AddPermission before SetEncryption is accepted. Permissions after SetEncryption
            // throws IllegalStateException.
            call("AddPermission", "print");
            assertEquals(0, call("SetEncryption", "user", "owner", sBits));
            assertThrows(IllegalStateException.class, () -> call("Permissions", "copy"));
            call("Open");
            call("AddText", "secret " + sBits);
            call("Close");
            String sPath = new File(files, sBits + ".pdf").getAbsolutePath();
            // Without the user password the file cannot be opened at all.
            assertThrows(BadPasswordException.class, () -> new PdfReader(sPath));
            PdfReader reader = new PdfReader(sPath, "user".getBytes());
            assertTrue(text(reader).contains("secret " + sBits));
            // Masking with both the print and copy bits shows that printing is allowed and copying
            // is not.
            assertEquals(PdfWriter.ALLOW_PRINTING, reader.getPermissions() & (PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY));
        }
        call("Create", "bad.pdf");
        // SetEncryption accepts 40bits and 128bits and returns -1 for 256bits. An unknown strength
        // given to EncryptPdf throws SecurityException instead.
        assertEquals(-1, call("SetEncryption", "user", "owner", "256bits"));

        make("clear.pdf", c("AddText", "clear text"));
        assertEquals(0, call("EncryptPdf", "clear.pdf", "locked.pdf", "u", "o", "128bits"));
        assertThrows(BadPasswordException.class, () -> new PdfReader(new File(files, "locked.pdf").getAbsolutePath()));
        // A wrong password throws SecurityException. The owner password opens the file.
        assertThrows(SecurityException.class, () -> call("DecryptPdf", "locked.pdf", "nope.pdf", "wrong"));
        assertEquals(0, call("DecryptPdf", "locked.pdf", "open.pdf", "o"));
        assertTrue(text(new File(files, "open.pdf")).contains("clear text"));
        assertThrows(SecurityException.class, () -> call("EncryptPdf", "clear.pdf", "x.pdf", "u", "o", "9bits"));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(new File(files, "keystore.p12")), "secret".toCharArray());
        // Encrypts for the PEM certificate. Reading the file back needs the matching private key
        // from keystore.p12 and the BC provider.
        assertEquals(0, call("EncryptWithCertificate", new File(files, "clear.pdf").getAbsolutePath(),
                new File(files, "cert.pdf").getAbsolutePath(), new File(files, "signer.pem").getAbsolutePath()));
        PdfReader reader = new PdfReader(new File(files, "cert.pdf").getAbsolutePath(), keyStore.getCertificate("signer"),
                (PrivateKey) keyStore.getKey("signer", "secret".toCharArray()), "BC");
        assertTrue(text(reader).contains("clear text"));
    }

    @Test
    public void signing_withKeystoreAndDnieCard() throws Exception {
        Object aliases = call("ListKeystoreAliases", "keystore.p12", "secret");
        // Through Invoke the aliases come back as a result object whose text lists them. The
        // direct method returns a JavaScript array instead.
        assertEquals("ListKeystoreAliases.result[signer]", aliases.toString());
        NativeArray jsAliases = pdf.listKeystoreAliases("keystore.p12", "secret");
        assertEquals("signer", jsAliases.get(0));
        make("unsigned.pdf", c("AddText", "to sign"));
        assertEquals(0, call("SignPdfWithKey", "unsigned.pdf", "signed.pdf", "keystore.p12", "secret", "signer", "secret"));
        DnieObject[] card = DnieObject.readCard(new File(files, "keystore.p12").getAbsolutePath(), "secret");
        // The card form takes the two objects that readCard returns, in place of the key store
        // path, the alias and the passwords.
        assertEquals(0, call("SignPdfWithKey", "unsigned.pdf", "dnie.pdf", card[0], card[1]));
        for (String sName : new String[] {"signed.pdf", "dnie.pdf"}) {
            AcroFields fields = new PdfReader(new File(files, sName).getAbsolutePath()).getAcroFields();
            // The first signature in each output must verify.
            assertTrue(sName, fields.verifySignature(fields.getSignatureNames().get(0)).verify());
        }
        // Five arguments match neither the key store form of six nor the card form of four, so the
        // call is rejected.
        assertThrows(IllegalArgumentException.class, () -> call("SignPdfWithKey", "unsigned.pdf", "x.pdf", "keystore.p12", "secret", "signer"));
        assertThrows(java.io.FileNotFoundException.class,
                () -> call("SignPdfWithKey", "none.pdf", "x.pdf", "keystore.p12", "secret", "signer", "secret"));
    }

    @Test
    public void files_pageCountDeleteViewersAndLaunch() throws Exception {
        File file = make("launch.pdf", c("AddText", "one"), c("NewPage"), c("AddText", "two"));
        assertEquals(2, call("GetPageCount", "launch.pdf"));
        assertThrows(java.io.FileNotFoundException.class, () -> call("GetPageCount", "none.pdf"));

        // Registers a viewer package and an ACTION_VIEW resolution for PDF so that GetPdfViewers
        // and LaunchPdf find it.
        android.content.pm.PackageInfo viewer = new android.content.pm.PackageInfo();
        viewer.packageName = "com.example.viewer";
        shadowOf(app.getPackageManager()).installPackage(viewer);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), info);
        assertEquals("GetPdfViewers.result[com.example.viewer]", call("GetPdfViewers").toString());

        assertEquals(0, call("LaunchPdf", "launch.pdf", "com.example.viewer"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A file under storage is handed over as a content URI with read permission granted, not
        // as a file URI.
        assertEquals("content://com.pelvera.android.pdf.provider/external/xone/app_pdfdemo/files/launch.pdf", intent.getData().toString());
        assertEquals("application/pdf", intent.getType());
        assertEquals("com.example.viewer", intent.getPackage());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // An unknown package throws NameNotFoundException, and a missing file throws
        // FileNotFoundException.
        assertThrows(android.content.pm.PackageManager.NameNotFoundException.class, () -> call("LaunchPdf", "launch.pdf", "com.example.none"));
        assertThrows(java.io.FileNotFoundException.class, () -> call("LaunchPdf", "none.pdf"));

        assertEquals(0, call("Delete", "launch.pdf"));
        assertFalse(file.exists());
        // A second Delete throws, so a file that is already gone is reported rather than ignored.
        assertThrows(java.io.FileNotFoundException.class, () -> call("Delete", "launch.pdf"));
    }

    @Test
    public void vbscriptSurface_namesTypeInfoAndErrors() throws Exception {
        // SetLicenseKey returns 0 for any key.
        assertEquals(0, call("SetLicenseKey", "any"));
        // Invoke matches method names regardless of case.
        assertEquals(0, call("create", "case.pdf"));
        assertThrows(UnsupportedOperationException.class, () -> call("NoSuchMethod"));
        // Type info lists each parameter as name:code, with ? after the optional ones.
        assertEquals("AddImageSetXY[imagepath:1, xpos:5, ypos:5, xscal:5?, yscal:5?]", pdf.GetTypeInfo("ADDIMAGESETXY").toString());
        assertNull(pdf.GetTypeInfo("NoSuchMethod"));
        // Argument counts are checked in both directions, so too few and too many are each
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> call("AddTitle"));
        assertThrows(IllegalArgumentException.class, () -> call("AddAuthor", "a", "b"));
        assertThrows(IllegalArgumentException.class, () -> call("CreateTable", 1, 2, 3));
    }

    @Test
    public void exampleHost_reportScriptsMakeTheirReports() throws Exception {
        File storage = STORAGE;
        // Runs the example report script along the same path the command line uses, into the
        // shared storage.
        ExampleHost.run(new File("example/report.js"), storage);
        File report = new File(storage, "xone/app_pdfdemo/files/report_js_locked.pdf");
        // The script's output needs a password to open and carries page numbering through page 2
        // of 2.
        assertThrows(BadPasswordException.class, () -> new PdfReader(report.getAbsolutePath()));
        String sText = text(new PdfReader(report.getAbsolutePath(), "reader".getBytes()));
        assertTrue(sText, sText.contains("Quarterly report") && sText.contains("Page 2 of 2"));
        // The VBScript version must produce its own locked report beside the JavaScript one.
        ExampleHost.run(new File("example/report.txt"), storage);
        assertTrue(new File(storage, "xone/app_pdfdemo/files/report_vbs_locked.pdf").isFile());
    }
}
