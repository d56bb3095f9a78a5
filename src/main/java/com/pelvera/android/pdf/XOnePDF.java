/*
 * Builds PDF documents from script calls and also runs standalone operations on existing PDF
 * files: encrypting, decrypting, flattening, signing, counting pages and opening a viewer.
 * VBScript-style callers go through Invoke, which matches a lower-cased name to a Java method.
 * JavaScript callers get one Rhino function property for each @ScriptAllowed method, created by
 * reflection in the constructor. A document session runs create, then optional settings, then
 * open, then content calls, then close. create opens streams to the target path and to a ".tmp"
 * sibling, and close finishes the file, re-copying pages to stamp numbers when a page counter was
 * requested. Content added between the begin and end calls of a header or footer block is recorded
 * in lists, and the inner page-event class replays those lists on every page. All session state
 * lives in instance fields and init resets it, so one instance handles one document at a time.
 */
package com.pelvera.android.pdf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.html.simpleparser.HTMLWorker;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfFileSpecification;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RadioCheckField;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.TextField;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.pelvera.android.pdf.elementdata.HeaderOrFooterTextElement;
import com.pelvera.android.pdf.elementdata.XOnePDFTableInXY;
import com.pelvera.annotations.ScriptAllowed;
import com.pelvera.interfaces.IArrayEvaluator;
import com.pelvera.interfaces.IScriptRuntime;
import com.pelvera.interfaces.IXmlNode;
import com.pelvera.interfaces.IXoneAndroidApp;
import com.pelvera.interfaces.IXoneApp;
import com.pelvera.interfaces.IXoneObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import xone.interfaces.IRuntimeObject;
import xone.interfaces.IRuntimeScope;
import xone.interfaces.IRuntimeTypeInfo;
import xone.interfaces.RuntimeTypeInfoType;
import xone.runtime.scripting.XoneVBSTypeInfoHolder;

/**
 * Extending BaseFunction lets Rhino treat the object as a callable function with properties, while
 * IRuntimeObject lets the VBScript runtime reach it through Invoke and GetTypeInfo.
 */
@ScriptAllowed
public class XOnePDF extends BaseFunction implements IRuntimeObject
{
	/**
	 * Package whose resources getPluginContext tries first when loading bundled assets such as the
	 * default font; if that package is not installed, the application's own resources are used
	 * instead.
	 */
	private final static String PDF_PLUGIN_PACKAGE_NAME = "com.pelvera.android.pdf";
	/**
	 * Type information for VBScript callers, keyed by the lower-cased method name so that
	 * GetTypeInfo lookups ignore case; it is built once when the class loads.
	 */
	private final static Hashtable<String,IRuntimeTypeInfo> lstTypeInfoList = createVbsTypeInfoList();
	private final static ArrayList<Method> lstScriptAllowedMethods = createJsTypeInfoList();

	/**
	 * Main iText document, written straight to sPath through writerInstance; null until create
	 * runs, and set back to null by init.
	 */
	private Document document = null;
	/**
	 * Copy writer aimed at sPath + ".tmp"; close only fills it when a page counter was requested,
	 * otherwise it is closed unused and the .tmp file is removed.
	 */
	private PdfCopy pdfCopy = null;
	private Document copyDocument = null;
	/**
	 * Page rectangle, set only when create receives an explicit width and height; otherwise
	 * iText's default page size applies.
	 */
	private Rectangle pageSize = null;
	/**
	 * The single table being built: createTable replaces it, the cell methods append to it, and
	 * addTable or addTableSetXY emit it or record it for a header or footer.
	 */
	private PdfPTable table = null;
	private PdfWriter writerInstance = null;
	/**
	 * Direct content of the current page, used for every absolute-position drawing; open sets it
	 * first and the page event refreshes it at each page start so drawing lands on the new page.
	 */
	private PdfContentByte drawingPdfContentByte = null;

	/**
	 * Header and footer content recorded while bIsCreatingHeader or bIsCreatingFooter is set;
	 * PDFEventManager replays these lists on every page, so whatever they hold repeats throughout
	 * the document.
	 */
	private ArrayList<HeaderOrFooterTextElement> lstTextHeader = null;
	private ArrayList<HeaderOrFooterTextElement> lstTextFooter = null;
	private ArrayList<Image> lstImageHeader = null;
	private ArrayList<Image> lstImageFooter	= null;
	private ArrayList<PdfPTable> lstTableHeader	= null;
	private ArrayList<PdfPTable> lstTableFooter	= null;
	/**
	 * Tables placed at fixed coordinates in the header or footer, each stored together with its x
	 * and y so writeSelectedRows can redraw it on every page.
	 */
	private ArrayList<XOnePDFTableInXY> lstTableXYHeader = null;
	private ArrayList<XOnePDFTableInXY> lstTableXYFooter = null;
	/**
	 * Scripted data object set by setHeaderAndFooter; when it has a "pdfheader" or "pdffooter"
	 * node, the page event runs that node instead of replaying the recorded lists.
	 */
	private IXoneObject dataObject = null;
	/**
	 * Non-null only after showPageNumber is called inside a footer block; its presence makes close
	 * run the extra pass that copies every page and stamps a number on it.
	 */
	private PageCounterData pageCounterData	= null;
	/**
	 * Owner password kept from setEncryption so that close can reopen the encrypted output during
	 * the page-numbering pass.
	 */
	private byte[] ownerPassword = null;

	/**
	 * Section flags that route fonts, text, images and tables into the header or footer lists;
	 * every method that checks both tests the header flag first, so the header wins if both are
	 * set.
	 */
	private boolean bIsCreatingHeader = false;
	private boolean bIsCreatingFooter = false;
	/**
	 * Set on the first setEncryption call; from then on addPermission refuses changes, because the
	 * permission bits have already been handed to the writers.
	 */
	private boolean bInvokedSetEncryption = false;
	/**
	 * Size and style used whenever setFont or getDefaultFont builds a new Font; one shared pair
	 * serves body, header and footer, so a size set inside a header block also applies to a later
	 * body setFont.
	 */
	private float nFontSize = 12;
	private int nFontStyle = Font.NORMAL;

	/**
	 * Body, header and footer fonts are separate objects, so changing one section's size, style or
	 * color leaves the others as they are.
	 */
	private Font font = null;
	private Font fontHeader = null;
	private Font fontFooter = null;
	/**
	 * Border bitmask given to every new table cell; it starts as BOX (all four sides) and
	 * setCellBorder either replaces it or ORs side bits into it.
	 */
	private int nBorder = Rectangle.BOX;
	/**
	 * Permission bits collected by addPermission and passed to setEncryption and encryptPdf; 0
	 * grants no optional permission.
	 */
	private int nPermissions = 0;
	private PdfName pdfversion = PdfWriter.PDF_VERSION_1_7;
	private boolean	bCompression = true;
	/**
	 * Only the methods that test this field switch between throwing and returning -1; the rest
	 * either always throw or always return -1.
	 */
	private int nErrorHandlingType = ERRORHANDLING_EXCEPTION;
	private String sPath = null;
	/**
	 * Zero means no custom size was given and create builds the document with iText's default
	 * page.
	 */
	private float nPaperWidth = 0;
	private float nPaperHeight = 0;
	/**
	 * Cell horizontal-alignment override for addCellText and addCellImage; -1 means leave iText's
	 * default. init does not reset it, so it carries over from one document to the next.
	 */
	private int nHorizontalAlignment = -1;

	/**
	 * The application context, not the caller's component, is kept; it is used for assets, the
	 * fonts folder, the package manager and for starting the viewer activity.
	 */
	private Context appContext;
	private IXoneApp appData;

	/**
	 * Values of nErrorHandlingType chosen through setErrorHandling with the words "exception" and
	 * "returnvalue".
	 */
	private final static int ERRORHANDLING_EXCEPTION = 1;
	private final static int ERRORHANDLING_RETURNVALUE = 2;

	/**
	 * Keeps the application context so that no shorter-lived component is held by this object, and
	 * keeps the host app data used to resolve every script-supplied path.
	 */
	public XOnePDF(@NonNull Context context, IXoneApp xoneApp) {
		super();

		this.appContext = context.getApplicationContext();
		this.appData = xoneApp;
		// Registramos el proveedor de BouncyCastle
		Security.addProvider(new BouncyCastleProvider());
		// Runs after the static method list exists, giving this instance one Rhino function
		// property for each script-allowed method.
		addJavascriptFunctions();

		// Hands the application context to the shared PdfTools helper, which the path, file and
		// URI helpers used throughout this class rely on.
		PdfTools.setContext(appContext);
	}

	/**
	 * Rhino calls this when a script invokes the object as a function; each call returns a
	 * brand-new instance with empty state. The application context must implement IXoneAndroidApp,
	 * or the cast throws ClassCastException.
	 */
	@Override
	public Object call(org.mozilla.javascript.Context cx, Scriptable scope,Scriptable thisObj, Object[] args)
	{
		return new XOnePDF(getContext(), ((IXoneAndroidApp) getContext()).appData());
	}
	
	private Context getContext()
	{
		return appContext;
	}

	/**
	 * Resets all per-document state; create calls it before building a new document and close
	 * calls it afterwards. sPath, ownerPassword, pdfCopy, copyDocument and nHorizontalAlignment
	 * are not touched, so no-argument calls such as launchPdf and delete still target the last
	 * file.
	 */
	private void init() throws IOException, DocumentException {
		document = null;
		pageSize = null;

		nPaperWidth	= 0;
		nPaperHeight = 0;

		table = null;
		writerInstance = null;
		drawingPdfContentByte = null;

		lstTextHeader = new ArrayList<HeaderOrFooterTextElement>();
		lstTextFooter = new ArrayList<HeaderOrFooterTextElement>();
		lstImageHeader = new ArrayList<Image>();
		lstImageFooter = new ArrayList<Image>();
		lstTableHeader = new ArrayList<PdfPTable>();
		lstTableFooter = new ArrayList<PdfPTable>();
		lstTableXYHeader = new ArrayList<XOnePDFTableInXY>();
		lstTableXYFooter = new ArrayList<XOnePDFTableInXY>();

		bIsCreatingHeader = false;
		bIsCreatingFooter = false;
		bInvokedSetEncryption = false;
		// Size and style are reset before the fonts below are built, because getDefaultFont reads
		// them; with this order every new document starts at 12 point normal.
		nFontSize = 12;
		nFontStyle = Font.NORMAL;

		// Three separate default fonts are loaded so that header, footer and body start equal but
		// can then change independently; each load reads the bundled font file from disk.
		font = getDefaultFont();
		fontHeader = getDefaultFont();
		fontFooter = getDefaultFont();

		nBorder = Rectangle.BOX;
		nPermissions = 0;
		pdfversion = PdfWriter.PDF_VERSION_1_7;
		bCompression = true;
		nErrorHandlingType = ERRORHANDLING_EXCEPTION;
		dataObject = null;
		pageCounterData	= null;
	}

	/**
	 * Each entry registers a method name and its declared parameters for the VBScript runtime.
	 * Names that Invoke dispatches but that have no entry here, such as createtable,
	 * settablecellwidths, addhyperlink, addcreator and setheaderandfooter, get null from
	 * GetTypeInfo.
	 */
	private static Hashtable<String,IRuntimeTypeInfo> createVbsTypeInfoList()
	{		
		Hashtable<String,IRuntimeTypeInfo> lstList = new Hashtable<String, IRuntimeTypeInfo>();

		XoneVBSTypeInfoHolder typeInfo;
		// Every entry is stored under its lower-cased name with Locale.US, which matches the
		// lower-casing in GetTypeInfo and Invoke.
		typeInfo = new XoneVBSTypeInfoHolder("Create",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("pdfpath",1, false);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("SetDocumentMargins",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("leftMargin", 1, false);
		typeInfo.AddParam("rightMargin",1, false);
		typeInfo.AddParam("topMargin",	1, false);
		typeInfo.AddParam("bottomMargin",1, false);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetErrorHandling",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("mode",1, false);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetEncryption",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("userpass",1,	true);
		typeInfo.AddParam("ownerpass",1,	true);
		typeInfo.AddParam("encryptiontype",1, true);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("EncryptWithCertificate",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("source",1,	false);
		typeInfo.AddParam("destination",1,false);
		typeInfo.AddParam("certificatefile",1, false);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("ListKeystoreAliases",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("keystorepath",1, false);
		typeInfo.AddParam("keystorepassword",1, false);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("GetPdfViewers",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SignPDFWithKey",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("source",1, false );
		typeInfo.AddParam("destination",1, false );
		typeInfo.AddParam("keystorepath",1, false );
		typeInfo.AddParam("keystorepassword",1, false );
		typeInfo.AddParam("keypassword",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("Open",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("Permissions",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("permission",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddPermission",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("permission",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddPermissions",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("permission",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddText",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringpdf",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("AddTextSetX",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringpdf",1, false );
		typeInfo.AddParam("xpos",2, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("AddTextSetXY",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringpdf",1, false );
		typeInfo.AddParam("xpos",2, false );
		typeInfo.AddParam("ypos",2, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddTextLine",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringpdf",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetCompression",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("bCompression",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetPDFVersion",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("version",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("NewLine",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("numberoflines",2, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("SetTableWidth",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("tablewidth",2, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetAlignment",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("alignment",2, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("NewPage",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("GetVerticalPosition",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddTextFieldSetXY",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("name",1, false );
		typeInfo.AddParam("width",1, false );
		typeInfo.AddParam("height",1, false );
		typeInfo.AddParam("xpos",1, false );
		typeInfo.AddParam("ypos",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddTextFieldSetX",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("name",1, false );
		typeInfo.AddParam("width",1, false );
		typeInfo.AddParam("height",1, false );
		typeInfo.AddParam("xpos",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddImage",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("imagepath",1, false );
		typeInfo.AddParam("xscal",	5, true );
		typeInfo.AddParam("yscal",	5, true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddImageSetX",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("imagepath",1, false );
		typeInfo.AddParam("xpos",	5, false );
		typeInfo.AddParam("xscal",	5, true );
		typeInfo.AddParam("yscal",	5, true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddImageSetXY",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("imagepath",	1,	false );
		typeInfo.AddParam("xpos",		5,	false );
		typeInfo.AddParam("ypos",		5,	false );
		typeInfo.AddParam("xscal",		5,	true );
		typeInfo.AddParam("yscal",		5,	true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddCheckboxSetX",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("label",		1,	false );
		typeInfo.AddParam("xpos",		2,		false );
		typeInfo.AddParam("size",		1,	false );
		typeInfo.AddParam("checkboxtype",1,	true );
		typeInfo.AddParam("checked",	1,	false );
		typeInfo.AddParam("readonly",	1,	false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddCheckboxSetXY",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("label",1,	false );
		typeInfo.AddParam("xpos",2,		false );
		typeInfo.AddParam("ypos",2,		false );
		typeInfo.AddParam("size",1,		false );
		typeInfo.AddParam("checkboxtype",1,	true );
		typeInfo.AddParam("checked",1,		false );
		typeInfo.AddParam("readonly",1,	false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("AddSquare",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("xpos",		2,false );
		typeInfo.AddParam("ypos",		2,false );
		typeInfo.AddParam("size",		2,false );
		typeInfo.AddParam("linewidth",	2,true );
		typeInfo.AddParam("backgroundcolor",1,true );
		typeInfo.AddParam("linecolor",	1,true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddRectangle",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("xpos",		2,	false );
		typeInfo.AddParam("ypos",		2,	false );
		typeInfo.AddParam("width",		2,	false );
		typeInfo.AddParam("height",		2,	false );
		typeInfo.AddParam("linewidth",	2,	true );
		typeInfo.AddParam("backgroundcolor",	1, true );
		typeInfo.AddParam("linecolor",	1, true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddRectangleSetX",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("xpos",		2,	false );
		typeInfo.AddParam("width",		2,	false );
		typeInfo.AddParam("height",		2,	false );
		typeInfo.AddParam("linewidth",	2,	true );
		typeInfo.AddParam("backgroundcolor",	1, true );
		typeInfo.AddParam("linecolor",	1, true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);		
		
		typeInfo = new XoneVBSTypeInfoHolder("AddTable",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("AddTableSetXY",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("xpos",	2, false );
		typeInfo.AddParam("ypos",	2, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetCellBorder",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("cellborder",1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddCellText",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("celltext",	1,false );
		typeInfo.AddParam("bgcolor",	1,true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddCellHyperlink",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("celltext",	1,false );
		typeInfo.AddParam("bgcolor",	1,true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddCellImage",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("imagepath",	1,false );
		typeInfo.AddParam("bgcolor",	1,true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetFont",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("fontname",1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetFontSize",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("nFontSize",5,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetFontStyle",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("nFontStyle",1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetFontColor",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("fontcolor",	1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddTitle",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringtitle",1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("AddKeywords",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringkeywords",	1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);		

		typeInfo = new XoneVBSTypeInfoHolder("AddAttachment",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("sPath",	1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("AddAuthor",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringauthor",	1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddCreationDate",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringcreationdate",	1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);		
		
		typeInfo = new XoneVBSTypeInfoHolder("AddSubject",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringsubject",	1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);		

		typeInfo = new XoneVBSTypeInfoHolder("AddHeader",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringheader",	1, false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("AddBarcode",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("stringdata",	1, false );
		typeInfo.AddParam("stringbarcodetype",	1,false );
		typeInfo.AddParam("xpos",1,false );
		typeInfo.AddParam("ypos",1,false );
		typeInfo.AddParam("xscal",1,false );
		typeInfo.AddParam("yscal",1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);		

		typeInfo = new XoneVBSTypeInfoHolder("GetCurrentPage",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("GetPageCount",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("srcpath",	1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("DecryptPDF",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("srcpath",	1,false );
		typeInfo.AddParam("dstpath",	1,false );
		typeInfo.AddParam("ownerpass",	1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);		

		typeInfo = new XoneVBSTypeInfoHolder("EncryptPDF",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("srcpath",	1,false );
		typeInfo.AddParam("dstpath",	1,false );
		typeInfo.AddParam("userpass",	1,false );
		typeInfo.AddParam("ownerpass",	1,false );
		typeInfo.AddParam("encryptiontype",	1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);		

		typeInfo = new XoneVBSTypeInfoHolder("Close",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("LaunchPDF",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("sPath",	1,true );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("Delete",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("sPath",	1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("BeginHeader",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		typeInfo = new XoneVBSTypeInfoHolder("EndHeader",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		typeInfo = new XoneVBSTypeInfoHolder("BeginFooter",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		typeInfo = new XoneVBSTypeInfoHolder("EndFooter",RuntimeTypeInfoType.RTTI_FUNCTION);
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("FlattenPDF",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("sPath",	1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("SetLicenseKey",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("licensekey",	1,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("ShowPageNumber",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("xpos",2,false );
		typeInfo.AddParam("ypos",2,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);

		typeInfo = new XoneVBSTypeInfoHolder("FromHtml",RuntimeTypeInfoType.RTTI_FUNCTION);
		typeInfo.AddParam("sourcehtml",	2,false );
		lstList.put(typeInfo.getName().toLowerCase(Locale.US),typeInfo);
		
		return lstList;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<Method> createJsTypeInfoList() {
		ArrayList<Method> lstList = new ArrayList<Method>();

		// Sólo buscamos los métodos que tiene la etiqueta ScriptAllowed
		for (final Method method : XOnePDF.class.getDeclaredMethods())
			if (method.isAnnotationPresent(ScriptAllowed.class))
			{
				lstList.add(method);
			}

		return lstList;
	}

	/**
	 * Adds one Rhino property per script-allowed method, named exactly like the Java method; each
	 * anonymous function captures its Method and this instance and forwards the script arguments
	 * to invokeJsMethod.
	 */
	private void addJavascriptFunctions()
	{
		if (lstScriptAllowedMethods.size() <= 0)
			return;

		for (final Method method : lstScriptAllowedMethods) {
			ScriptableObject.putProperty(this, method.getName(),
					new BaseFunction() {

						@Override
						public Object call(org.mozilla.javascript.Context cx,
								Scriptable scope, Scriptable thisObj,
								Object[] args) {
							return XOnePDF.invokeJsMethod(XOnePDF.this, method,
									args);
						}
					});
		}
	}

	/**
	 * A missing or empty JavaScript argument list becomes null. Any failure is wrapped in a
	 * WrappedException so Rhino reports it as a script error carrying the original exception.
	 */
	private static<T> T invokeJsMethod(final Object target, final Method javascriptMethod,
			final Object[] args) {
		try {
			// Because null is passed as the whole varargs array, a varargs method called from
			// script with no arguments receives args == null; this is why newLine, delete and
			// launchPdf test for null.
			return unsafeInvoke(target, javascriptMethod, args == null  ? null : (
					args.length > 0 ) ? args : null );
		} catch (final Throwable t) {
			throw new WrappedException(t);
		}
	}

	/**
	 * For a varargs target the whole argument array is wrapped as one element, so it arrives as
	 * the Object... parameter; for a zero-argument method Method.invoke treats a null array as no
	 * arguments.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T unsafeInvoke(final Object target, Method javascriptMethod,
			final Object... args) throws Throwable {
		try {
			if (javascriptMethod.isVarArgs())
				return (T) javascriptMethod.invoke(target, new Object[] { args });

			return (T) javascriptMethod.invoke(target, args);
		} catch (IllegalAccessException iae) {
			throw new RuntimeException(iae);
		}

		catch (InvocationTargetException ite) {
			// The target's own exception is rethrown instead of the reflective wrapper, so scripts
			// see the real message, for example "Table is not created yet".
			final Throwable cause = ite.getCause();
			if (cause != null)
				throw cause;

			throw ite;
		}
	}	

	/**
	 * Invoke a method by name
	 *
	 * @param sMethod	function method name
	 * @param iMethod	function method id
	 * @param args		function arguments
	 * @return	evaluation result
	 * @throws Exception on evaluation error
	 */
	@Override
	public Object Invoke(String sMethod, int iMethod, Object[] args) throws Exception
	{
		// Lower-casing with Locale.US makes names match without regard to case and without
		// depending on the device locale, where some languages change how the letter i is
		// lower-cased.
		String sMethodName = sMethod.toLowerCase(Locale.US);

		// Each branch passes the raw argument array on unchanged. Three names (permissions,
		// addpermission and addpermissions) all go to addPermission, addcreationdate ignores its
		// arguments, setlicensekey just answers 0, and the two array results are turned into
		// VBScript arrays instead of Rhino arrays.
		if ( sMethodName.equals("create") )
			return create( args );

		else if ( sMethodName.equals("setdocumentmargins"))
			return setDocumentMargins( args );

		else if ( sMethodName.equals("seterrorhandling") )
			return setErrorHandling( args );

		else if ( sMethodName.equals("addtextsetxy") )
			return addTextSetXY( args );

		else if ( sMethodName.equals("addtextsetx") )
			return addTextSetX( args );

		else if ( sMethodName.equals("addtext") )
			return addText( args );

		else if ( sMethodName.equals("addtextline"))
			return addTextLine( args );

		else if ( sMethodName.equals("newline"))
			return newLine( args );

		else if ( sMethodName.equals("settablewidth"))
			return setTableWidth( args );

		else if ( sMethodName.equals("setalignment"))
			return setAlignment( args );

		else if ( sMethodName.equals("setfont"))
			return setFont( args );

		else if ( sMethodName.equals("setfontsize"))
			return setFontSize( args );

		else if ( sMethodName.equals("setfontstyle"))
			return setFontStyle( args );

		else if ( sMethodName.equals("setfontcolor"))
			return setFontColor( args );

		else if ( sMethodName.equals("getverticalposition"))
			return getVerticalPosition( );

		else if ( sMethodName.equals("addtextfieldsetxy"))
			return addTextFieldSetXY( args );

		else if ( sMethodName.equals("addtextfieldsetx"))
			return addTextFieldSetX( args );

		else if ( sMethodName.equals("addimage"))
			return addImage( args );

		else if ( sMethodName.equals("addimagesetxy"))
			return addImageSetXY( args );

		else if ( sMethodName.equals("addimagesetx"))
			return addImageSetX( args );

		else if ( sMethodName.equals("newpage"))
			return newPage();

		else if ( sMethodName.equals("addtitle"))
			return addTitle( args );

		else if ( sMethodName.equals("addauthor"))
			return addAuthor( args );

		else if ( sMethodName.equals("addcreationdate"))
			return addCreationDate();

		else if ( sMethodName.equals("addcreator"))
			return addCreator( args );

		else if ( sMethodName.equals("addkeywords"))
			return addKeywords( args );

		else if ( sMethodName.equals("addheader"))
			return addHeader( args );

		else if ( sMethodName.equals("setencryption"))
			return setEncryption( args );

		else if ( sMethodName.equals("encryptwithcertificate"))
			return encryptWithCertificate( args );

		else if ( sMethodName.equals("listkeystorealiases"))
			return toXOneVBScriptArray(sMethod, internalListKeystoreAliases( args ));

		else if ( sMethodName.equals("getpdfviewers"))
			return toXOneVBScriptArray(sMethod, internalGetPdfViewers());

		else if ( sMethodName.equals("signpdfwithkey"))
			return signPdfWithKey( args );

		else if ( sMethodName.equals("setcompression"))
			return setCompression( args );

		else if ( sMethodName.equals("setpdfversion"))
			return setPdfVersion( args );

		else if ( sMethodName.equals("addsubject"))
			return addSubject( args );

		else if ( sMethodName.equals("addbarcode"))
			return addBarcode( args );

		else if ( sMethodName.equals("addsquare"))
			return addSquare( args );

		else if ( sMethodName.equals("addrectangle"))
			return addRectangle( args );

		else if ( sMethodName.equals("addrectanglesetx"))
			return addRectangleSetX( args );

		else if ( sMethodName.equals("createtable"))
			return createTable( args );

		else if ( sMethodName.equals("settablecellwidths"))
			return setTableCellWidths( args );

		else if ( sMethodName.equals("addtable"))
			return addTable();

		else if ( sMethodName.equals("addtablesetxy"))
			return addTableSetXY( args );

		else if ( sMethodName.equals("setcellborder"))
			return setCellBorder( args );

		else if ( sMethodName.equals("addcelltext"))
			return addCellText( args );

		else if ( sMethodName.equals("addcellimage"))
			return addCellImage( args );

		else if ( sMethodName.equals("addcheckboxsetx"))
			return addCheckboxSetX( args );

		else if ( sMethodName.equals("addcheckboxsetxy"))
			return addCheckboxSetXY( args );

		else if ( sMethodName.equals("addhyperlink"))
			return addHyperlink( args );

		else if ( sMethodName.equals("addcellhyperlink"))
			return addCellHyperlink( args );

		else if ( sMethodName.equals("addattachment"))
			return addAttachment( args );

		else if ( sMethodName.equals("permissions") || sMethodName.equals("addpermission") || sMethodName.equals("addpermissions") )
			return addPermission( args );
		
		else if ( sMethodName.equals("getcurrentpage"))
			return getCurrentPage( );

		else if ( sMethodName.equals("getpagecount"))
			return getPageCount( args );

		else if ( sMethodName.equals("decryptpdf"))
			return decryptPdf( args );

		else if ( sMethodName.equals("encryptpdf"))
			return encryptPdf( args );

		else if ( sMethodName.equals("launchpdf"))
			return launchPdf( args );
		
		else if ( sMethodName.equals("delete"))
			return delete( args );
		
		else if ( sMethodName.equals("flattenpdf"))
			return flattenPdf( args );
		
		else if (sMethodName.equals("beginheader"))
			return beginHeader( );
		else if (sMethodName.equals("endheader"))
			return endHeader( );

		else if (sMethodName.equals("beginfooter"))
			return beginFooter( );
		else if (sMethodName.equals("endfooter"))
			return endFooter( );
		else if (sMethodName.equals("setheaderandfooter"))
			return setHeaderAndFooter( args );
		else if (sMethodName.equals("open"))
			return open();
		else if (sMethodName.equals("close"))
			return close();

		else if (sMethodName.equals("setlicensekey"))
			return 0;

		else if (sMethodName.equals("showpagenumber"))
			return showPageNumber(args);

		else if (sMethodName.equals("fromhtml"))
			return fromHtml(args);

		// A name that matches no branch always ends here, even when it has a type-info entry.
		throw new UnsupportedOperationException("XOnePDF(): Method " + sMethod + " not implemented");
	}

	/**
	 * Retrieve method info for parameterobjects or function return values.
	 *
	 * @param sName		type name
	 * @return			function info
	 */
	@Override
	public IRuntimeTypeInfo GetTypeInfo(String sName)
	{
		// Looks up the lower-cased name in the static table and returns null for any name that was
		// never registered.
		String sTypeName = sName.toLowerCase(Locale.US);

        if (lstTypeInfoList.containsKey(sTypeName))
            return lstTypeInfoList.get(sTypeName);

        return null;
	}

	@Override
	public Object GetPropertyManager(String sMethod, Object[] args)
	{
		// No property manager is provided, so callers only have the methods reached through
		// Invoke.
		return null;
	}

	@Override
	public String getName(){
		return "XOnePDF";
	}

	/**
	 * Retrieves default function to execute on object
	 *
	 * @return	function name
	 */
	@Override
	public String getDefaultMethod(){
		// The empty name means the object has no default method.
		return "";
	}

	@Override
	public IRuntimeScope getScope() {
		return null;
	}

	/*************************** FUNCIONES ***************************************/

	/**
	 * Open a new PDF document
	 *
	 * @param args	function arguments
	 * @return integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws IOException
	 * @throws DocumentException
	 */
	@ScriptAllowed
	public int create(Object... args) throws IOException, DocumentException
	{
		// A null argument array is rejected. Only 1 argument (path) or 3 arguments (path, width,
		// height) are accepted; any other count reaches CheckIncorrectParamCount, which then
		// throws because the count is not 1.
		CheckNullParameters("Create", args);
		if (args.length != 1 && args.length != 3) CheckIncorrectParamCount("Create", args, 1);

		try
		{
			// Any document still held from an earlier create is closed first; a failure there is
			// only logged so that a new document can still start.
			if (document != null) document.close();
		}
		catch (Exception e)
		{
			PdfTools.DebugLog("Create(): Exception happened while calling document.close()");
		}

		// Resets all settings before reading the new ones, so calls such as setErrorHandling,
		// setCompression, setPdfVersion, fonts and permissions must be made after create or they
		// are lost.
		init();	// Inicializamos todas las propiedades
		if (args.length == 3)
		{
			// Width and height are converted to float and checked inclusively against 0 and 14400;
			// for example create("a.pdf", 595, 842) passes and produces 595 by 842 pages.
			this.nPaperWidth = (float)PdfTools.SafeToDouble(args[1]);
			this.nPaperHeight = (float)PdfTools.SafeToDouble(args[2]);

			if(nPaperWidth < 0 || nPaperWidth > 14400)
				throw new IllegalArgumentException("Create(): Document's width must be between 0 and 14400");
			if(nPaperHeight < 0 || nPaperHeight > 14400)
				throw new IllegalArgumentException("Create(): Document's height must be between 0 and 14400");
		}
		// The script-given name is resolved by PdfTools against the application's name, its path
		// and the FILES_PATH folder; the result is kept in sPath for close, decryptPdf, launchPdf,
		// delete and flattenPdf.
		this.sPath = PdfTools.getAbsolutePath(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);

		if (args.length == 3)
		{
			pageSize = new Rectangle(nPaperWidth, nPaperHeight);
			document = new Document(pageSize);
		}
		else document = new Document();

		// Parent folders are created when missing; if they neither exist nor can be created,
		// create throws before any output stream is opened.
		File pdfPath = new File(sPath);
		File parentPdfPath = pdfPath.getParentFile();

		if (parentPdfPath == null)
		{
			pdfPath = new File(sPath);
		}
		else if (parentPdfPath.isDirectory() || parentPdfPath.mkdirs())
		{
			pdfPath = new File(sPath);
		}
		else
			throw new IOException("Create(): Cannot create parent directory");

		// The copy document and its ".tmp" stream are opened now, so the .tmp file exists from
		// create onward; close either fills and renames it or deletes it.
		copyDocument = new Document();
		pdfCopy = new PdfCopy(copyDocument,
				new FileOutputStream(pdfPath.getAbsolutePath() + ".tmp"));

		// Binding the writer to the document must come before document.open in open(), and opening
		// the FileOutputStream creates or truncates the target file immediately.
		writerInstance = PdfWriter.getInstance(document,
				new FileOutputStream(pdfPath));

		return 0;
	}

	@ScriptAllowed
	public int setDocumentMargins(Object... args)
	{
		CheckNullParameters("SetDocumentMargins", args );
		CheckIncorrectParamCount("SetDocumentMargins", args, 4);	
		
		// Returns -1 instead of throwing when create has not run yet.
		if (document == null) return -1;
		
		float nLeftMargin = (float)PdfTools.SafeToDouble(args[0]);
		float nRightMargin = (float)PdfTools.SafeToDouble(args[1]);
		float nTopMargin = (float)PdfTools.SafeToDouble(args[2]);
		float nBottomMargin = (float)PdfTools.SafeToDouble(args[3]);
		
		// The four values are passed in the order left, right, top, bottom, in PDF points, exactly
		// as the script gave them.
		document.setMargins(nLeftMargin,nRightMargin,nTopMargin,nBottomMargin);		
		
		return 0;
	}
	
	/**
	 * Change the behaviour of XOnePDF on error (Exception or ReturnValue)
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
    public int setErrorHandling(Object... args)
    {
        // Exactly one argument is required; the comparison ignores case, and any word other than
        // "exception" or "returnvalue" throws whatever the current mode is.
        CheckIncorrectParamCount("SetErrorHandling", args, 1);

		String sErrorType = PdfTools.SafeToString(args[0]).toLowerCase(Locale.US);

		if(sErrorType.compareTo("exception") == 0)
			nErrorHandlingType = ERRORHANDLING_EXCEPTION;
		else if(sErrorType.compareTo("returnvalue") == 0)
			nErrorHandlingType = ERRORHANDLING_RETURNVALUE;
		else
			throw new IllegalArgumentException("SetErrorHandling(): Unknown value for parameter");
		
		return 0;
    }
	
	/**
	 * Enable or disable compression
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
    public int setCompression(Object... args)
    {
        CheckIncorrectParamCount("SetCompression", args, 1);
        
        // Boolean.parseBoolean is true only for the text "true" in any case, so "1" or "yes" turn
        // compression off; the flag is read in open(), so call this between create and open.
        bCompression = Boolean.parseBoolean(PdfTools.SafeToString(args[0]).toLowerCase(Locale.US));

        return 0;
    }

	/**
	 * @param args
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	@Deprecated
	public int setPDFVersion(Object... args)	{	return setPdfVersion(args);	}

	/**
	 * Unknown strings quietly select 1.7 and still return 0; the catch only covers failures while
	 * reading the argument. open() applies the value to the writer.
	 */
	@ScriptAllowed
	public int setPdfVersion(Object... args)
	{
		CheckIncorrectParamCount("SetPDFVersion", args, 1);
		
		try
		{
			String pdfversionTemp = PdfTools.SafeToString(args[0]).toLowerCase(Locale.US);
			
			if(pdfversionTemp.compareTo("1.2") == 0)
				pdfversion = PdfWriter.PDF_VERSION_1_2;
			else if(pdfversionTemp.compareTo("1.3") == 0)
				pdfversion = PdfWriter.PDF_VERSION_1_3;
			else if(pdfversionTemp.compareTo("1.4") == 0)
				pdfversion = PdfWriter.PDF_VERSION_1_4;
			else if(pdfversionTemp.compareTo("1.5") == 0)
				pdfversion = PdfWriter.PDF_VERSION_1_5;
			else if(pdfversionTemp.compareTo("1.6") == 0)
				pdfversion = PdfWriter.PDF_VERSION_1_6;
			else
				pdfversion = PdfWriter.PDF_VERSION_1_7;
		
		}
		catch(Exception ex)
		{
			pdfversion = PdfWriter.PDF_VERSION_1_7;
			ex.printStackTrace();
			return -1;
		}
		
		return 0;
	}

	/**
	 * Encrypt the document for reading
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int setEncryption(Object... args)
	{
		// Expects writerInstance and pdfCopy from create, and must come before open because iText
		// only accepts encryption settings before the document is opened.
		CheckIncorrectParamCount("SetEncryption", args, 3);
		// The flag is set before anything can fail, so even a failed call blocks later
		// addPermission calls.
		bInvokedSetEncryption = true;

		try
		{
			// getBytes uses the platform default charset; the owner password is also kept in the
			// field so close can reopen the encrypted output.
			byte[] userPassword = PdfTools.SafeToString(args[0]).getBytes();
			ownerPassword = PdfTools.SafeToString(args[1]).getBytes();
			String encryptiontype = PdfTools.SafeToString(args[2]).toLowerCase(Locale.US);
			
			// Uses the permission bits gathered so far; an unknown type raises SecurityException,
			// which the catch below turns into -1.
			if(encryptiontype.compareTo("128bits") == 0)
				writerInstance.setEncryption(userPassword, ownerPassword, nPermissions, PdfWriter.STANDARD_ENCRYPTION_128);
			else if(encryptiontype.compareTo("40bits") == 0)
				writerInstance.setEncryption(userPassword, ownerPassword, nPermissions, PdfWriter.STANDARD_ENCRYPTION_40);
			else
				throw new SecurityException("SetEncryption(): Unknown encryption type " + encryptiontype);

			// The renumbering copy gets the same passwords, permissions and strength, so the file
			// left at sPath after close stays protected.
			pdfCopy.setEncryption(userPassword, ownerPassword, nPermissions, encryptiontype.compareTo("128bits") == 0 ? PdfWriter.STANDARD_ENCRYPTION_128 : PdfWriter.STANDARD_ENCRYPTION_40);
			// Asks the writer to produce XMP metadata from the document information, so that it is
			// written along with the encrypted file.
			writerInstance.createXmpMetadata();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		
		return 0;
	}	

	/**
	 *Encrypt the document to a certificate for reading
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws CertificateException
	 * @throws IOException
	 * @throws DocumentException 
	 */
	@ScriptAllowed
	public int encryptWithCertificate(Object... args) throws DocumentException, IOException, CertificateException
	{
		CheckNullParameters("EncryptWithCertificate", args);
		CheckIncorrectParamCount("EncryptWithCertificate", args, 3);

		// These paths are used exactly as given, without the PdfTools resolution that the other
		// file methods apply.
		String source = PdfTools.SafeToString(args[0]);
		String destination = PdfTools.SafeToString(args[1]);
		String certificatefile = PdfTools.SafeToString(args[2]);

		PdfReader reader = new PdfReader(source);
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(destination));
		Certificate pubCert = getPublicCertificate(certificatefile);
		// Encrypts with AES-128 for the single certificate's holder, who is only allowed to print;
		// the stamper writes the result to destination when it is closed.
		stamper.setEncryption(new Certificate[]{pubCert},
				new int[] {PdfWriter.ALLOW_PRINTING},
				PdfWriter.ENCRYPTION_AES_128);
		stamper.close();
		reader.close();

		return 0;
	}
	
	/**
	 * Lists the contents of a keystore
	 *
	 * @param args function arguments
	 * @return array of aliases in the keystore
	 * @throws IOException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws KeyStoreException
	 */
	@ScriptAllowed
	public NativeArray listKeystoreAliases(Object... args) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, IOException
	{
		// Wraps the alias strings in a Rhino array for JavaScript; the VBScript path uses
		// toXOneVBScriptArray instead.
		return new NativeArray(internalListKeystoreAliases(args));
	}
	
	@ScriptAllowed
	public int signPdfWithKey(Object... args) throws IOException, DocumentException, GeneralSecurityException
	{
		CheckNullParameters("SignPdfWithKey", args);
		// Accepts 4 to 6 arguments, but only 4 and 6 have a meaning; 5 arguments pass this check
		// and then reach the exception below.
		CheckIncorrectParamRange("SignPdfWithKey", args, 4, 6);
		
		// Four arguments mean objects holding a key and a certificate chain; six mean a PKCS#12
		// keystore file with its password, alias and key password.
		if (args.length == 4)
			return signPdfWithDniePrivateKey( args );
		
		else if(args.length == 6)
			return signPdfWithKeystore( "SignPdfWithKey", args );
		
		throw new IllegalArgumentException("SignPdfWithKey(): Incorrect parameter count");
	}

	private int signPdfWithDniePrivateKey(@NonNull Object[] args) throws IOException, DocumentException, GeneralSecurityException
	{
		String source = getFilesPath( args[0] );
		String destination = getFilesPath( args[1] );
		// The getObject method is looked up on the class of args[2] and invoked on both args[2]
		// and args[3], so both must be of that class; the first must yield a PrivateKey and the
		// second a Certificate[].
		Class<?> objClass = args[2].getClass();
		
		Method privateKeyMethod = PdfTools.SafeGetMethod(objClass,"getObject");
		PrivateKey key = PdfTools.SafeInvoke(args[2],privateKeyMethod);
		Certificate[] chain = PdfTools.SafeInvoke(args[3],privateKeyMethod);

		FileOutputStream fos = null;
		String reason = "Autorización/Otorgamiento de representación";
		String location = "";

		try 
		{
			fos = new FileOutputStream(destination);
			// No stamp image is passed, so sign draws a name-and-description appearance; the
			// digest is SHA-1 with the named provider and a CMS signature.
			sign(null, source, destination, chain, key, "SHA-1",
					"DNIeJCAProvider", MakeSignature.CryptoStandard.CMS,
					reason, location);
		}
		finally {
			PdfTools.closeSafely(fos);
		}	
		
		return 0;
	}
	
	private int signPdfWithKeystore(@NonNull String sMethod, @NonNull Object[] args) throws GeneralSecurityException, IOException, DocumentException
	{
		// The source, destination and keystore paths are all resolved against the application's
		// files folder; the passwords and alias are used as given.
		String src = getFilesPath( args[0] );			// Ruta origen
		String dst = getFilesPath( args[1] );			// Ruta destino
		String ks = getFilesPath( args[2] );			// Ruta al store
		String ksPassword = PdfTools.SafeToString(args[3]);	// Contraseña del almacén de claves
		String aliasKey = PdfTools.SafeToString(args[4]);	// Alias de la clave anterior
		String keyPassword = PdfTools.SafeToString(args[5]);	// Contraseña de la clave privada

		// The PKCS#12 keystore is read through the BouncyCastle provider registered in the
		// constructor; a missing "BC" provider raises NoSuchProviderException.
		KeyStore ksStore = KeyStore.getInstance("pkcs12", "BC");
		File srcFile = new File(src);
		// The source is checked before any stream opens, so a missing source neither creates nor
		// truncates the destination.
		if (!srcFile.exists())
			throw new FileNotFoundException(sMethod + "(): Source file " + srcFile.getAbsolutePath() +
					" not found");
		FileInputStream fis = null;
		FileOutputStream fos = null;

		PdfSignatureAppearance sap;
		try
		{
			fis = new FileInputStream(ks);
			fos = new FileOutputStream(dst);
			ksStore.load(fis, ksPassword.toCharArray());

			// getKey returns the private key under the alias, and getCertificateChain returns its
			// chain, which the signature embeds.
			PrivateKey key = (PrivateKey)ksStore.getKey(aliasKey, keyPassword.toCharArray());
			Certificate[] chain = ksStore.getCertificateChain(aliasKey);

			PdfReader reader = new PdfReader(src);
			// No visible rectangle is set on this appearance, so the signature is invisible,
			// unlike the yellow box drawn by sign.
			sap = PdfStamper.createSignature(reader, fos, '\0').getSignatureAppearance();

			// digital signature
			PrivateKeySignature pks = new PrivateKeySignature(key, "SHA-256", "BC");
			BouncyCastleDigest digest = new BouncyCastleDigest();
			// Detached CMS signature with a SHA-256 digest through BouncyCastle, with no CRL, OCSP
			// or timestamp data and an estimated size of 0, which leaves the size to iText.
			MakeSignature.signDetached(sap, digest, pks, chain, null, null, null, 0,
					MakeSignature.CryptoStandard.CMS);
		}
		finally
		{
			// The keystore and output streams are closed whether signing succeeds or fails.
			PdfTools.closeSafely(fis,fos);
		}

		return 0;
	}

	/**
	 * Initialize the document
	 *
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int open() throws DocumentException
	{
		try
		{
			// The page event is registered before document.open so that onStartPage also fires for
			// the first page and header content appears there too.
			PDFEventManager event = new PDFEventManager();
			writerInstance.setPageEvent(event);
			// Version and compression are taken from the settings made after create; PdfWriter
			// only honours them before the document opens.
			writerInstance.setPdfVersion(pdfversion);
			if (bCompression)
			{
				writerInstance.setFullCompression();
				pdfCopy.setFullCompression();
			}
			document.open();

			// Captured after opening so that absolute drawing calls made before the first page
			// event have a target.
			drawingPdfContentByte = writerInstance.getDirectContent();
		}
		catch (Exception e)
		{
			if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
				throw e;
            
            e.printStackTrace();
			return -1;
		}

		return 0;
	}
	
	/**
	 * Set permission to the document
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int addPermission(Object... args)
	{
		CheckIncorrectParamCount("AddPermission", args, 1);
		// Permissions are frozen once setEncryption has run, because they were already given to
		// the writers.
		if (bInvokedSetEncryption)
			throw new IllegalStateException("AddPermission(): This method must be invoked before SetEncryption");


		String permissionTmp = PdfTools.SafeToString(args[0]).toLowerCase(Locale.US);

		// Names are matched without regard to case; each known name ORs in its bit, "clear" resets
		// to 0, and unknown names change nothing but still return 0. For example "copy" then
		// "print" leaves ALLOW_COPY, ALLOW_PRINTING and ALLOW_DEGRADED_PRINTING set.
		if(permissionTmp.compareTo("assembly") == 0)
			nPermissions |= PdfWriter.ALLOW_ASSEMBLY;
		else if(permissionTmp.compareTo("copy") == 0)
			nPermissions |= PdfWriter.ALLOW_COPY;
		else if(permissionTmp.compareTo("degradedprint") == 0)
			nPermissions |= PdfWriter.ALLOW_DEGRADED_PRINTING;
		else if(permissionTmp.compareTo("fillin") == 0)
			nPermissions |= PdfWriter.ALLOW_FILL_IN;
		else if(permissionTmp.compareTo("modifyannotations") == 0)
			nPermissions |= PdfWriter.ALLOW_MODIFY_ANNOTATIONS;
		else if(permissionTmp.compareTo("modifycontents") == 0)
			nPermissions |= PdfWriter.ALLOW_MODIFY_CONTENTS;
		else if(permissionTmp.compareTo("print") == 0)
			nPermissions |= PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_DEGRADED_PRINTING;
		else if(permissionTmp.compareTo("screenreaders") == 0)
			nPermissions |= PdfWriter.ALLOW_SCREENREADERS;
		else if(permissionTmp.compareTo("clear") == 0)
			nPermissions = 0;
		
		return 0;
	}

	@ScriptAllowed
	public int permissions(Object... args)	{ return addPermission(args);	}

	/**
	 * Set font to the document
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int setFont(Object... args) throws IOException, DocumentException
	{
		CheckNullParameters("SetFont", args);
		CheckIncorrectParamCount("SetFont", args, 1);
		String fontName = PdfTools.SafeToString(args[0]);
		// The font name must not be empty; it is resolved under PdfTools.FONTS_PATH and must exist
		// as a file, otherwise FileNotFoundException is thrown.
		if (TextUtils.isEmpty(fontName))
			throw new IllegalArgumentException("SetFont(): Empty font name parameter");

		File fontPath = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), fontName, PdfTools.FONTS_PATH);
		if (!fontPath.exists())
			throw new FileNotFoundException("Font " + fontPath.getAbsolutePath() + " not found");

		// The new font takes the shared nFontSize and nFontStyle, not the old font's values, and
		// starts without the previous color; header and footer receive a copy of it.
		final Font newFont = new Font(loadExternalFont(fontPath), nFontSize, nFontStyle);
		if(bIsCreatingHeader)
			this.fontHeader = new Font(newFont);
		else if(bIsCreatingFooter)
			this.fontFooter = new Font(newFont);
		else
			this.font = newFont;

		return 0;
	}
	
	/**
	 * Set font size to the document
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int setFontSize(Object... args)
	{
		CheckIncorrectParamCount("SetFontSize", args, 1);
		
		// The value is converted to int by SafeToInt, and anything below 1 becomes 12; for example
		// setFontSize(0) gives 12 point. Only the active section's font changes, but the shared
		// field also affects later setFont calls.
		nFontSize = PdfTools.SafeToInt(args[0]);
		
		if(nFontSize < 1)
			nFontSize = 12;
		
		// Fonts handed to earlier header or footer cells are these same objects, so those cells
		// change size too; body cells got a copy.
		if(bIsCreatingHeader)//Estamos definiendo fuentes para la cabecera
			fontHeader.setSize(nFontSize);
		else if(bIsCreatingFooter) // Definiendo fuentes para el pie
			fontFooter.setSize(nFontSize);
		else
			font.setSize(nFontSize);
		
		return 0;
	}
	
	/**
	 * Set font style to the document
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int setFontStyle(Object... args)
	{
		CheckIncorrectParamCount("SetFontStyle", args, 1);

		// Each call replaces the style outright instead of adding to it; combined styles come only
		// from combined names, for example "bolditalicunderline" gives BOLD, ITALIC and UNDERLINE
		// together.
		nFontStyle = Font.NORMAL;

		String fontstyle = PdfTools.SafeToString(args[0]).toLowerCase(Locale.US);

		// Matching ignores case because the text was lower-cased; any unknown word falls back to
		// normal.
		if(fontstyle.compareTo("normal") == 0) //NORMAL
			nFontStyle = Font.NORMAL;
		else if(fontstyle.compareTo("bold") == 0) //BOLD
			nFontStyle = Font.BOLD;		
		else if(fontstyle.compareTo("italic") == 0) //ITALIC
			nFontStyle = Font.ITALIC;		
		else if(fontstyle.compareTo("strike") == 0) //STRIKETHRU
			nFontStyle = Font.STRIKETHRU;		
		else if(fontstyle.compareTo("underline") == 0) //UNDERLINE
			nFontStyle = Font.UNDERLINE;
		else if(fontstyle.compareTo("bolditalic") == 0) //BOLDITALIC
			nFontStyle = Font.BOLDITALIC;
		else if(fontstyle.compareTo("boldunderline") == 0) //BOLDUNDERLINE
			nFontStyle = Font.BOLD | Font.UNDERLINE;
		else if(fontstyle.compareTo("bolditalicunderline") == 0) //BOLDITALICUNDERLINE
			nFontStyle = Font.BOLD | Font.ITALIC | Font.UNDERLINE;
		else if(fontstyle.compareTo("italicunderline") == 0) //ITALICUNDERLINE
			nFontStyle = Font.ITALIC | Font.UNDERLINE;
		else
			nFontStyle = Font.NORMAL;

		if(bIsCreatingHeader)//Estamos definiendo fuentes para la cabecera
			fontHeader.setStyle(nFontStyle);
		else if(bIsCreatingFooter) // Definiendo fuentes para el pie
			fontFooter.setStyle(nFontStyle);
		else
			font.setStyle(nFontStyle);
			
		return 0;
	}

	/**
	 * Define font color to the document
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int setFontColor(Object... args)
	{
		CheckIncorrectParamCount("SetFontColor", args, 1);
		String fontColor = PdfTools.SafeToString(args[0]);
		// Empty text throws. Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and the platform's
		// named colors, and the resulting ARGB int is passed straight to BaseColor.
		if (TextUtils.isEmpty(fontColor))
			throw new IllegalArgumentException("SetFontColor(): Empty color argument");
		int actualColor;
		try
        {
            actualColor = Color.parseColor(fontColor);
        } catch (IllegalArgumentException ex) {
		    // The platform's parse error is replaced with one that names the method and the text
		    // that failed.
		    throw new IllegalArgumentException("SetFontColor(): Invalid color " + fontColor);
        }

		if(bIsCreatingHeader)//Estamos definiendo fuentes para la cabecera
			fontHeader.setColor(new BaseColor(actualColor));
		else if(bIsCreatingFooter) // Definiendo fuentes para el pie
			fontFooter.setColor(new BaseColor(actualColor));
		else
			font.setColor(new BaseColor(actualColor));
		
		return 0;
	}
	
	/**
	 * Add text to the document at current position
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws DocumentException
	 */
	@ScriptAllowed
    public int addText(Object... args) throws DocumentException
    {
        // Takes the text plus an optional alignment; "center", "right" and "left" turn the text
        // into its own paragraph, and anything else keeps it inline so consecutive addText calls
        // continue the same line.
        CheckIncorrectParamRange("AddText", args, 1, 2);
        String textAlignment = (args.length == 2) ? PdfTools.SafeToString(args[1]).toLowerCase(Locale.US) : null;
        addTextToDocument(PdfTools.SafeToString(args[0]), false, textAlignment);

        return 0;
    }
	
	/**
	 * Add a new line of text to the document
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws DocumentException
	 */
	@ScriptAllowed
    public int addTextLine(Object... args) throws DocumentException
    {
        // Same as addText but ends the text with a newline, so the next content starts on a fresh
        // line.
        CheckIncorrectParamRange("AddTextLine", args, 1, 2);
        String textAlignment = (args.length == 2) ? PdfTools.SafeToString(args[1]).toLowerCase(Locale.US) : null;
        addTextToDocument(PdfTools.SafeToString(args[0]), true, textAlignment);

        return 0;
    }

	@ScriptAllowed
    public int addTextSetXY(Object... args)
    {
        // Requires exactly text, x and y; the values go through SafeToInt, so fractional
        // coordinates are made whole.
        CheckIncorrectParamCount("AddTextSetXY", args, 3);
        
        try
        {
            String pdfText = PdfTools.SafeToString(args[0]);
            int posX = PdfTools.SafeToInt(args[1]);
            int posY = PdfTools.SafeToInt(args[2]);
		
            if(bIsCreatingHeader)//Estamos definiendo el contenido de la cabecera
            {
                // In header or footer mode the text is only recorded, with its absolute flag set,
                // and flushHeader or flushFooter draws it at the same spot on every page.
                HeaderOrFooterTextElement textElementHeader = new HeaderOrFooterTextElement(pdfText,this.fontHeader,true,posX,posY);		        
                lstTextHeader.add(textElementHeader);
            }
            else if(bIsCreatingFooter)// Definiendo el contenido del pie
            {
                HeaderOrFooterTextElement textElementFooter = new HeaderOrFooterTextElement(pdfText,this.fontFooter,true,posX,posY);		        
                lstTextFooter.add(textElementFooter);
            }
            else
            {
                Phrase phrase = new Phrase(pdfText, this.font);
                // In the body the text is drawn at the absolute point, measured from the page's
                // lower-left corner, and does not move the document flow; the next flowing content
                // may therefore cross it.
                ColumnText.showTextAligned(drawingPdfContentByte, Element.ALIGN_LEFT, phrase, posX, posY, 0);
            }
        }
        catch (Exception ex)
        {
            // Every failure is logged and returns -1 whatever the error mode is.
            PdfTools.DebugLog("AddTextSetXY(): Error adding text");
            ex.printStackTrace();
            return -1;
        }
		
        return 0;
    }
	
	/**
	 * Add text to the document at a specified position, y axis is modified
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
    public int addTextSetX(Object... args)
    {
		CheckIncorrectParamCount("AddTextSetX", args, 2);
		
        try
        {
            String pdfText = PdfTools.SafeToString(args[0]);
            int posX = PdfTools.SafeToInt(args[1]);
            // getVerticalPosition(true) first finishes any pending line and then reports the
            // flow's current y, so the text lands at the current line.
            int posY = (int)writerInstance.getVerticalPosition(true);

            Phrase phrase = new Phrase(pdfText, this.font);

            ColumnText.showTextAligned(drawingPdfContentByte, Element.ALIGN_LEFT, phrase, posX, posY, 0);
            // A newline is then added so the flow moves below the drawn text; this method ignores
            // header and footer mode.
            document.add(Chunk.NEWLINE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            PdfTools.DebugLog("AddTextSetX(): Error adding text");
            return -1;
        }
		
        return 0;
    }

	@ScriptAllowed
    public int addCheckboxSetX(Object... args)
    {
        // These defaults apply to any argument the script leaves out; the three flag and field
        // reads are wrapped separately so a missing later argument does not cancel the earlier
        // ones.
        int posX = 100;
        int posY = 100;
        int tamaño = 20;

        String checkBoxType = "check";
        String etiqueta = null;

        boolean bChecked = false;
        boolean bReadOnly = false;
        
        try
        {
            // args[4] is checked and args[5] is read-only; Boolean.parseBoolean accepts only
            // "true" in any case, and a missing index or a null array leaves them false.
            bChecked = Boolean.parseBoolean(PdfTools.SafeToString(args[4]));
        }
        catch(Exception ignored){}
        
        try
        {
            bReadOnly = Boolean.parseBoolean(PdfTools.SafeToString(args[5]));
        }
        catch(Exception ignored){}

        // If any of the first four reads fails, all position values fall back together; for
        // example addCheckboxSetX("ok", 50) fails at args[2], so x goes back to 100, the size to
        // 20, the type to "check", and the label stays "ok".
        try
        {
            etiqueta = PdfTools.SafeToString(args[0]);
            posX = PdfTools.SafeToInt(args[1]);
            tamaño = PdfTools.SafeToInt(args[2]);
            checkBoxType = PdfTools.SafeToString(args[3]);
        }
        catch(Exception ignored)
        {
            // Parámetros incompletos: se usan los valores por defecto
            if(etiqueta == null) etiqueta = " ";
            posX = 100;
            tamaño = 20;
            checkBoxType = "check";
        }

        try
        {
            // The box sits at the current flow position, with its lower-left corner at (posX,
            // current y).
            posY = (int)writerInstance.getVerticalPosition(true);

            if(etiqueta != null)
            {
                // A radio-button parent field named after the label holds one check widget; the
                // label therefore doubles as the form field name.
                PdfFormField field = PdfFormField.createRadioButton(writerInstance, true);
                field.setFieldName(etiqueta);

                Rectangle rect = new Rectangle(posX,posY,posX + tamaño, posY + tamaño);
                RadioCheckField radCheck = new RadioCheckField(writerInstance,rect,null,etiqueta);
                radCheck.setBorderColor(GrayColor.GRAYBLACK);
                radCheck.setBackgroundColor(GrayColor.GRAYWHITE);

                // The type text is matched exactly and with case, so "Star" is not recognised and
                // falls to the default check mark.
                if(checkBoxType.compareTo("star") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_STAR);
                else if(checkBoxType.compareTo("square") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_SQUARE);
                else if(checkBoxType.compareTo("circle") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_CIRCLE);
                else if(checkBoxType.compareTo("cross") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_CROSS);
                else if(checkBoxType.compareTo("diamond") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_DIAMOND);
                else
                    radCheck.setCheckType(RadioCheckField.TYPE_CHECK);

                radCheck.setChecked(bChecked);

                // Read-only is set on the parent field, so viewers cannot toggle the box.
                if(bReadOnly) field.setFieldFlags(PdfFormField.FF_READ_ONLY);

                field.addKid(radCheck.getRadioField());

                Phrase phrase = new Phrase(etiqueta, this.font);
                // The label is drawn 5 units to the right of the box and 5 units above its bottom
                // edge, using the body font.
                ColumnText.showTextAligned(drawingPdfContentByte,Element.ALIGN_LEFT, phrase,posX + tamaño + 5,posY + 5,0);

                writerInstance.addAnnotation(field);
                // Integer division sets how many newlines to add: size 20 gives 1, size 40 gives
                // 2, size 18 gives 0, which pushes the flow past the box.
                int nLineBreaks = tamaño / 19;
                for(int idx = 0;idx < nLineBreaks;idx++) document.add(Chunk.NEWLINE);

                return 0;
            }

            PdfTools.DebugLog("AddCheckboxSetX(): Error adding checkbox");
            return -1;
        }
        catch (Exception ex)
        {
            PdfTools.DebugLog("AddCheckboxSetX(): Error adding checkbox");
            ex.printStackTrace();
        }
        return -1;
    }

	@ScriptAllowed
    public int addCheckboxSetXY(Object... args)
    {
        int posX = 100;
        int posY = 100;
        int tamaño = 20;

        String checkBoxType = "check";
        String etiqueta = null;

        boolean bChecked = false;
        boolean bReadOnly = false;
        
        try
        {
            // Same layout as addCheckboxSetX but everything is one position later: checked is
            // args[5] and read-only is args[6], because args[2] here is y.
            bChecked = Boolean.parseBoolean(PdfTools.SafeToString(args[5]));
        }
        catch(Exception ignored){}
        
        try
        {
            bReadOnly = Boolean.parseBoolean(PdfTools.SafeToString(args[6]));
        }
        catch(Exception ignored){}

        // A failure on any positional read resets x and y to 100, the size to 20 and the type to
        // "check", keeping a label that was already read.
        try
        {
            etiqueta = PdfTools.SafeToString(args[0]);
            posX = PdfTools.SafeToInt(args[1]);
            posY = PdfTools.SafeToInt(args[2]);
            tamaño = PdfTools.SafeToInt(args[3]);
            checkBoxType = PdfTools.SafeToString(args[4]);
        }
        catch(Exception ignored)
        {
            // Parámetros incompletos: se usan los valores por defecto
            if(etiqueta == null) etiqueta = " ";
            posX = 100;
            posY = 100;
            tamaño = 20;
            checkBoxType = "check";
        }

        try
        {
            if(etiqueta != null)
            {
                PdfFormField field = PdfFormField.createRadioButton(writerInstance, true);
                field.setFieldName(etiqueta);

                // The box is placed at absolute coordinates and, unlike addCheckboxSetX, adds no
                // newlines, so the flow does not move.
                Rectangle rect = new Rectangle(posX,posY,posX + tamaño,posY + tamaño);
                RadioCheckField radCheck = new RadioCheckField(writerInstance,rect,null,etiqueta);
                radCheck.setBorderColor(GrayColor.GRAYBLACK);
                radCheck.setBackgroundColor(GrayColor.GRAYWHITE);

                if(checkBoxType.compareTo("star") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_STAR);
                else if(checkBoxType.compareTo("square") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_SQUARE);
                else if(checkBoxType.compareTo("circle") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_CIRCLE);
                else if(checkBoxType.compareTo("cross") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_CROSS);
                else if(checkBoxType.compareTo("diamond") == 0)
                    radCheck.setCheckType(RadioCheckField.TYPE_DIAMOND);
                else
                    radCheck.setCheckType(RadioCheckField.TYPE_CHECK);

                radCheck.setChecked(bChecked);

                if(bReadOnly) field.setFieldFlags(PdfFormField.FF_READ_ONLY);

                field.addKid(radCheck.getRadioField());

                Phrase phrase = new Phrase(etiqueta, this.font);
                ColumnText.showTextAligned(drawingPdfContentByte,Element.ALIGN_LEFT, phrase,posX + tamaño + 5,posY + 5,0);

                writerInstance.addAnnotation(field);

                return 0;
            }

            PdfTools.DebugLog("AddCheckboxSetXY(): Error adding checkbox");
            return -1;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        PdfTools.DebugLog("AddCheckboxSetXY(): Error adding checkbox");
        return -1;
    }
	
	@ScriptAllowed
	public int getVerticalPosition()
	{
		// Passing false reports the y without forcing a pending line to finish, unlike the "SetX"
		// methods; the float is truncated to int.
		return (int)this.writerInstance.getVerticalPosition(false);
	}

	@ScriptAllowed
    public int addTextFieldSetXY(Object... args)
    {
        // Arguments are name, width, height, x and y; the rectangle runs from (x, y) to (x +
        // width, y + height), and the name becomes the field's name.
        CheckIncorrectParamCount("AddTextFieldSetXY", args, 5);
        
        try
        {
            String etiqueta = PdfTools.SafeToString(args[0]);
            int tamaño_x = PdfTools.SafeToInt(args[1]);
            int tamaño_y = PdfTools.SafeToInt(args[2]);
            int posX = PdfTools.SafeToInt(args[3]);
            int posY = PdfTools.SafeToInt(args[4]);

            Rectangle rect = new Rectangle(posX,posY,posX + tamaño_x, posY + tamaño_y);

            TextField field = new TextField(writerInstance,rect,etiqueta);

            PdfFormField textField = field.getTextField();

            // The field is added as a page annotation on the current page; any failure returns -1
            // whatever the error mode is.
            writerInstance.addAnnotation(textField);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

	@ScriptAllowed
    public int addTextFieldSetX(Object... args)
    {
        CheckIncorrectParamCount("AddTextFieldSetX", args, 4);
        
        try
        {
            String etiqueta = PdfTools.SafeToString(args[0]);
            int tamaño_x = PdfTools.SafeToInt(args[1]);
            int tamaño_y = PdfTools.SafeToInt(args[2]);
            int posX = PdfTools.SafeToInt(args[3]);
            // Only the y comes from the flow position; unlike addTextSetX no newline follows, so
            // the flow does not move past the field.
            int posY = (int)writerInstance.getVerticalPosition(true);

            Rectangle rect = new Rectangle(posX,posY,posX + tamaño_x, posY + tamaño_y);

            TextField field = new TextField(writerInstance,rect,etiqueta);

            PdfFormField textField = field.getTextField();

            writerInstance.addAnnotation(textField);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

	/**
	 * Add an image to the document at current position
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws DocumentException
	 * @throws IOException
	 */
	@ScriptAllowed
    public int addImage(Object... args) throws IOException, DocumentException
    {
        Image img;

        // The path is resolved before any check; the existence and document checks that follow
        // respect the error mode, but a missing document always returns -1.
        String imagePath = PdfTools.getAbsolutePath(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
        if (!TextUtils.isEmpty(imagePath))
        {
            if (new File(imagePath).exists() == false)
            {
                if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                    throw new FileNotFoundException("AddImage(): File " + imagePath + " doesn't exist");
                else if (nErrorHandlingType == ERRORHANDLING_RETURNVALUE)
                    return -1;
            }
        }
        else
        {
            if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                throw new FileNotFoundException("AddImage(): Image path parameter cannot be empty");
            else if (nErrorHandlingType == ERRORHANDLING_RETURNVALUE)
                return -1;
        }

        if(document == null)
        {
            PdfTools.DebugLog("AddImage(): document == null");
            return -1;
        }

        img = Image.getInstance(imagePath);	        	        
            
        // Optional width and height in points; when they are missing or unparsable the failure is
        // swallowed and the image keeps its natural size.
        try
        {
            float xscal = Float.parseFloat(PdfTools.SafeToString(args[1]));
            float yscal	= Float.parseFloat(PdfTools.SafeToString(args[2]));		        		            			            
                    		        		            	
            img.scaleAbsolute(xscal,yscal);
        }
        catch(Exception ignored){}
        // Header and footer images are recorded for replay on each page; body images need an open
        // document and are placed at the current flow position.
        if(bIsCreatingHeader)//Estamos definiendo la imagen para la cabecera
            lstImageHeader.add(img);
        else if(bIsCreatingFooter)// Definiendo el contenido del pie
            lstImageFooter.add(img);
        else
        {
            if (document.isOpen())
                document.add(img);
            else
            {
                if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                    throw new IllegalStateException("AddImage(): Error, document is closed");
                else
                {
                    PdfTools.DebugLog("AddImage(): Error, document is closed");
                    return -1;
                }
            }
        }

        return 0;
    }

	@ScriptAllowed
    public int addImageSetX(Object... args) throws IOException, DocumentException
    {
        Image img;	            

        String imagePath = PdfTools.getAbsolutePath(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
            
        // Only existence is checked here; there is no separate empty-path test as in addImage.
        if (new File(imagePath).exists() == false)
        {
            if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                throw new FileNotFoundException("AddImageSetX(): File " + imagePath + " doesn't exist");
            else if (nErrorHandlingType == ERRORHANDLING_RETURNVALUE)
                return -1;
        }
            	
        if(document == null)
        {
            PdfTools.DebugLog("AddImageSetX(): Document is null");
            return -1;
        }

        img = Image.getInstance(imagePath);
            	       
        int xpos	= PdfTools.SafeToInt(args[1]);
        // The absolute position is the image's lower-left corner, so its bottom edge sits at the
        // flow's current y; an image with an absolute position is drawn there and does not move
        // the flow.
        int ypos	= (int)writerInstance.getVerticalPosition(true);	            	    

        img.setAbsolutePosition(xpos,ypos);
            
        try
        {
            // Scaling uses args[2] and args[3] when present; otherwise the failure is swallowed
            // and the natural size is kept.
            float xscal	= (float)PdfTools.SafeToDouble(args[2]);
            float yscal	= (float)PdfTools.SafeToDouble(args[3]);               	
            	
            img.scaleAbsolute(xscal,yscal);
        }
        catch(Exception ignored){}            

        if(bIsCreatingHeader)//Estamos definiendo la imagen para la cabecera
            lstImageHeader.add(img);
        else if(bIsCreatingFooter)// Definiendo el contenido del pie
            lstImageFooter.add(img);
        else
        {
            if (document.isOpen())
                document.add(img);
            else
            {
                PdfTools.DebugLog("AddImageSetX(): Error, document is closed");
                return -1;
            }
        }

        return 0;
    }

	@ScriptAllowed
    public int addImageSetXY(Object... args) throws IOException, DocumentException
    {
        Image img;

        String imagePath = PdfTools.getAbsolutePath(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
        // Same checks as addImage; the x and y then fix the image's lower-left corner in page
        // coordinates.
        if (!TextUtils.isEmpty(imagePath))
        {
            if (!new File(imagePath).exists())
            {
                if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                    throw new FileNotFoundException("AddImageSetXY(): File " + imagePath + " doesn't exist");
                else if (nErrorHandlingType == ERRORHANDLING_RETURNVALUE)
                    return -1;
            }
        }
        else
        {
            if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                throw new FileNotFoundException("AddImageSetXY(): Image path parameter cannot be empty");
            else if (nErrorHandlingType == ERRORHANDLING_RETURNVALUE)
                return -1;
        }

        if(document == null)
        {
            PdfTools.DebugLog("AddImageSetXY(): Document is null");
            return -1;
        }

        img = Image.getInstance(imagePath);	        
            
        int xpos	= PdfTools.SafeToInt(args[1]);
        int ypos	= PdfTools.SafeToInt(args[2]);

        img.setAbsolutePosition(xpos,ypos);
            
        try
        {
            float xscal	= (float)PdfTools.SafeToDouble(args[3]);
            float yscal	= (float)PdfTools.SafeToDouble(args[4]);
        	
            img.scaleAbsolute(xscal,yscal);	           
        }
        catch(Exception ignored){}

        // Header and footer images keep their absolute position, so they are redrawn at the same
        // spot on every page.
        if(bIsCreatingHeader)//Estamos definiendo la imagen para la cabecera
            lstImageHeader.add(img);
        else if(bIsCreatingFooter)// Definiendo el contenido del pie
            lstImageFooter.add(img);
        else
            document.add(img);

        return 0;
    }

	/**
	 * Generate a bar code
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
    public int addBarcode(Object... args)
    {
        if(document == null) return 0;

        try
        {
            String stringdata = PdfTools.SafeToString(args[0]);
            String stringbarcodetype = PdfTools.SafeToString(args[1]).toLowerCase(Locale.US);
            // args[4] and args[5] are the bitmap's width and height in pixels, and args[2] and
            // args[3] its position on the page; all six arguments are required.
            int xscal = PdfTools.SafeToInt(args[4]);
            int yscal = PdfTools.SafeToInt(args[5]);

            Class<?> barcodeClass;
            try
            {
                // The generator is loaded by name; when it is absent the resulting
                // UnsupportedOperationException is caught by the outer handler, so the method
                // returns -1.
                barcodeClass = Class.forName("com.pelvera.barcode.BarcodeGenerator");
            }
            catch (ClassNotFoundException e)
            {
                throw new UnsupportedOperationException("AddBarcode(): Barcode generator plugin not found");
            }

            // The generator's static BARCODES_TYPE array lists the type names; the index of the
            // matching name is what gets passed to generate.
            Field barcodeTypeField = barcodeClass.getDeclaredField("BARCODES_TYPE");
            final String [] barcodesTypeList = (String[]) barcodeTypeField.get(null);

            if(barcodesTypeList == null)
            {
                PdfTools.DebugLog("AddBarcode(): Error while adding barcode, BARCODES_TYPE == null");
                return -1;
            }
            Method generateBarcodeMethod = barcodeClass.getDeclaredMethod("generate", int.class, String.class, Canvas.class);

            // Exactly 25 entries are scanned and 25 also marks "not found"; a shorter array ends
            // in an index exception, which the outer catch turns into -1.
            final int TAM_ARRAY_CODIGOS = 25;
            int indiceTipo = TAM_ARRAY_CODIGOS;

            for(int idx = 0;idx < TAM_ARRAY_CODIGOS;idx++)
            {
                // The requested type was lower-cased, so an entry only matches if it is lower-case
                // as well.
                if(stringbarcodetype.compareTo(barcodesTypeList[idx]) == 0) {
                    indiceTipo = idx;
                    break;
                }
            }

            if(indiceTipo != TAM_ARRAY_CODIGOS)
            {
                // The generator draws into an ARGB_8888 bitmap of the given pixel size through a
                // Canvas bound to it.
                final Bitmap imgBitmap = Bitmap.createBitmap(xscal,yscal, Bitmap.Config.ARGB_8888);

                final Canvas canvas = new Canvas();
                canvas.setBitmap(imgBitmap);
                generateBarcodeMethod.invoke(null, indiceTipo, stringdata, canvas);
                final ByteArrayOutputStream cStream = new ByteArrayOutputStream();
                final byte [] image;

                try
                {
                    // PNG is lossless, so the quality value 100 has no effect; the bytes then
                    // become an iText image.
                    imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, cStream);
                    image = cStream.toByteArray();
                }
                finally
                {
                    PdfTools.closeSafely(cStream);
                }

                Image img = Image.getInstance(image);
                // The image is placed by its lower-left corner at args[2], args[3] and added
                // without regard to header or footer mode.
                img.setAbsolutePosition(PdfTools.SafeToInt(args[2]),PdfTools.SafeToInt(args[3]));
                document.add(img);
            }
            else 
            {
                PdfTools.DebugLog("AddBarcode(): Unknown barcode type " + stringbarcodetype);
                return -1;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            PdfTools.DebugLog("AddBarcode(): Error while adding barcode");
            return -1;
        }

        return 0;
    }

	/**
	 * Attach a file to the document
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws IOException 
	 */
	@ScriptAllowed
    public int addAttachment(Object... args) throws IOException
    {
        CheckIncorrectParamCount("AddAttachment", args, 1);
        String attachmentPath = PdfTools.SafeToString(args[0]);
        File fAttachmentPath = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), attachmentPath, PdfTools.FILES_PATH);
        // A missing attachment throws or returns -1 according to the error mode.
        if (!fAttachmentPath.exists())
        {
            if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                throw new FileNotFoundException("El fichero a adjuntar en el fichero PDF " + fAttachmentPath.getAbsolutePath() + " no existe");
            else if (nErrorHandlingType == ERRORHANDLING_RETURNVALUE)
                return -1;
        }

        // With no byte array given, fileEmbedded reads the file from its absolute path; the
        // script's original text becomes the display name, and the content is stored compressed.
        writerInstance.addFileAttachment(
                PdfFileSpecification.fileEmbedded(writerInstance, fAttachmentPath.getAbsolutePath(), attachmentPath, null, true)
        );
        return 0;
    }
	
	@ScriptAllowed
    public int addAuthor(Object... args)
    {
        CheckIncorrectParamCount("AddAuthor", args, 1);
        // These metadata calls store entries in the document information dictionary and need
        // create to have run first.
        document.addAuthor(PdfTools.SafeToString(args[0]));
        return 0;
    }
	
	@ScriptAllowed
    public int addSubject(Object... args)
    {
        CheckIncorrectParamCount("AddSubject", args, 1);
        document.addSubject(PdfTools.SafeToString(args[0]));
        return 0;
    }
	
	@ScriptAllowed
    public int addHeader(Object... args)
    {
        CheckIncorrectParamCount("AddHeader", args, 2);
        // Adds a custom name/value pair to the document information, from the first two arguments.
        document.addHeader(PdfTools.SafeToString(args[0]),PdfTools.SafeToString(args[1]));
        return 0;
    }
	
	@ScriptAllowed
    public int addCreationDate()
    {
        // Stamps the current date and time as the creation date.
        document.addCreationDate();
        return 0;
    }
	
	@ScriptAllowed
    public int addCreator(Object... args)
    {
        CheckIncorrectParamCount("AddCreator", args, 1);
        document.addCreator(PdfTools.SafeToString(args[0]));
        return 0;
    }
	
	@ScriptAllowed
    public int addKeywords(Object... args)
    {
        CheckNullParameters("AddKeywords", args);
        CheckIncorrectParamCount("AddKeywords", args, 1);
        document.addKeywords(PdfTools.SafeToString(args[0]));

        return 0;
    }
	
	@ScriptAllowed
    public int addTitle(Object... args)
    {
        CheckNullParameters("AddTitle", args);
        CheckIncorrectParamCount("AddTitle", args, 1);
        document.addTitle(PdfTools.SafeToString(args[0]));

        return 0;
    }

	@ScriptAllowed
    public int addTable() throws DocumentException
    {
        // Throws IllegalStateException unless both a document and a table exist.
        doCheckDocument("AddTable");
        doCheckTable("AddTable");
        
        // The table object itself is stored, so cells added to it after this call still show up
        // when the header or footer is replayed; createTable starts a fresh table for new content.
        if(bIsCreatingHeader)//Estamos definiendo la tabla para la cabecera
            lstTableHeader.add(table);
        else if(bIsCreatingFooter)// Definiendo el contenido del pie
            lstTableFooter.add(table);
        else
            document.add(table);
        
        return 0;
    }

	@ScriptAllowed
    public int addTableSetXY(Object... args)
    {
        CheckNullParameters("AddTableSetXY", args);
        CheckIncorrectParamCount("AddTableSetXY", args, 2);

        // The coordinates are the table's top-left corner; writeSelectedRows needs a total width,
        // so setTableWidth must have received an absolute width, not a percentage.
        int posX = PdfTools.SafeToInt(args[0]);
        int posY = PdfTools.SafeToInt(args[1]);
        
        // Inside a header or footer block the table and its position are recorded for every page;
        // if both flags are set it goes into both lists.
        if(bIsCreatingHeader || bIsCreatingFooter)//Estamos definiendo la tabla para la cabecera o el pie
        {
            XOnePDFTableInXY tableData = new XOnePDFTableInXY();		        
            tableData.theTable	= table;
            tableData.xpos		= posX;
            tableData.ypos 		= posY;

            if(bIsCreatingHeader)
                lstTableXYHeader.add(tableData);
            if(bIsCreatingFooter)
                lstTableXYFooter.add(tableData);
        }
        else
        {
            // beginWritingRows splits the canvas into the layers that cells draw on;
            // endWritingRows merges them back, and row range 0 to -1 means all rows.
            PdfContentByte[] cb = PdfPTable.beginWritingRows(this.drawingPdfContentByte);
            table.writeSelectedRows(0, -1,posX,posY, cb);
            PdfPTable.endWritingRows(cb);
        }

        return 0;
    }	        
    
	@ScriptAllowed
    public int addSquare(Object... args){
        // The first three arguments (x, y, side) are required; line width and the two colors are
        // optional, and a missing or unparsable one keeps the default given in its catch.
        int posX = PdfTools.SafeToInt(args[0]);
        int posY = PdfTools.SafeToInt(args[1]);
        int size = PdfTools.SafeToInt(args[2]);
        int lineWidth = 1;
        BaseColor backgroundColor;
        BaseColor lineColor;

        try
        {
            lineWidth = PdfTools.SafeToInt(args[3]);
        }
        catch(Exception ignored){}
        
        try
        {
            backgroundColor = new BaseColor(Color.parseColor(PdfTools.SafeToString(args[4])));
        }
        catch(Exception ignored)
        {
            backgroundColor = BaseColor.WHITE;
        }

        try
        {
            lineColor = new BaseColor(Color.parseColor(PdfTools.SafeToString(args[5])));
        }
        catch(Exception ignored)
        {
            lineColor = BaseColor.BLACK;
        }

        // saveState and restoreState keep the color and line-width changes from leaking into later
        // drawing on the same page.
        drawingPdfContentByte.saveState();
        drawingPdfContentByte.setColorStroke(lineColor);
        drawingPdfContentByte.setColorFill(backgroundColor);
        // The square's lower-left corner is at (x, y); fillStroke fills it with the background
        // color and then draws the outline in the line color.
        drawingPdfContentByte.rectangle(posX, posY, size, size);

        drawingPdfContentByte.setLineWidth(lineWidth);
        drawingPdfContentByte.fillStroke();
        drawingPdfContentByte.restoreState();
        return 0;
    }
    
	@ScriptAllowed
     public int addRectangle(Object... args){
        // Like addSquare but with separate width and height; the optional values move one position
        // later, to indexes 4 to 6.
        int xpos = PdfTools.SafeToInt( args[0] );
        int ypos = PdfTools.SafeToInt( args[1] );
        int width = PdfTools.SafeToInt(	args[2] );
        int height = PdfTools.SafeToInt(args[3] );
        int linewidth = 1;
        BaseColor backgroundColor;
        BaseColor lineColor;

        try
        {
            linewidth = PdfTools.SafeToInt(args[4]);
        }
        catch(Exception ignored){}
        
        try
        {
            backgroundColor = new BaseColor(Color.parseColor(PdfTools.SafeToString(args[5])));
        }
        catch(Exception ignored)
        {
            backgroundColor = new BaseColor(0);
        }
        
        try
        {
            lineColor = new BaseColor(Color.parseColor(PdfTools.SafeToString(args[6])));
        }
        catch(Exception ignored)
        {
            lineColor = BaseColor.BLACK;
        }
        
        // The graphics state is saved, the colors and line width set, the path drawn, filled and
        // outlined, and the state restored, so no setting outlives the call.
        drawingPdfContentByte.saveState();
        drawingPdfContentByte.setColorStroke(lineColor);

        drawingPdfContentByte.setColorFill(backgroundColor);
        
        drawingPdfContentByte.setLineWidth(linewidth);
        
        drawingPdfContentByte.rectangle(xpos, ypos, width, height);
        drawingPdfContentByte.fillStroke(); 
        drawingPdfContentByte.restoreState();
        return 0;
    }

	@ScriptAllowed
    public int addRectangleSetX(Object... args){
        int xpos = PdfTools.SafeToInt(args[0]);
        // Only the y comes from the flow; the flow is not advanced, so following flowing content
        // can overlap the rectangle.
        int ypos = (int)writerInstance.getVerticalPosition(true);
        int width = PdfTools.SafeToInt(args[1]);
        int height = PdfTools.SafeToInt(args[2]);
        int linewidth = 1;
        BaseColor backgroundColor;
        BaseColor lineColor;

        try
        {
            linewidth = PdfTools.SafeToInt(args[3]);
        }
        catch(Exception ignored){}
        
        try
        {
            backgroundColor = new BaseColor(Color.parseColor(PdfTools.SafeToString(args[4])));
        }
        catch(Exception ignored)
        {
            backgroundColor = new BaseColor(0);
        }
        
        try
        {
            lineColor = new BaseColor(Color.parseColor(PdfTools.SafeToString(args[5])));
        }
        catch(Exception ignored)
        {
            lineColor = BaseColor.BLACK;
        }
        
        drawingPdfContentByte.saveState();
        drawingPdfContentByte.setColorStroke(lineColor);

        drawingPdfContentByte.setColorFill(backgroundColor);
        
        drawingPdfContentByte.setLineWidth(linewidth);
        
        drawingPdfContentByte.rectangle(xpos, ypos, width, height);
        drawingPdfContentByte.fillStroke(); 
        drawingPdfContentByte.restoreState();
        return 0;
    }
    
    @ScriptAllowed
    public int addHyperlink(Object... args) throws DocumentException 
    {
		CheckIncorrectParamCount("AddHyperlink", args, 2);

		// Adds link text in the body font at the flow position; the second argument becomes the
		// chunk's URL anchor.
		document.add(new Chunk(PdfTools.SafeToString(args[0]), this.font).
				setAnchor(PdfTools.SafeToString(args[1])));

		return 0;
	}
    
	/**
	 * Close the document
	 *
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws DocumentException
	 * @throws IOException
	 */
	@ScriptAllowed
	public int close() throws IOException, DocumentException
	{
		int totalPages = 0;
		PdfReader tempPdf = null;

		// Returns -1 without changing anything when create was not called or open was never
		// reached.
		if(document == null || !document.isOpen())
		{
			if (document == null) PdfTools.DebugLog("Close(): Document is not yet created");
			else PdfTools.DebugLog("Close(): Document was not opened");

			return -1;
		}

		// Closing the document finishes the file at sPath and closes its writer.
		document.close();

		// Without a page counter the copy is never used: it is closed, any failure there is
		// ignored, and the .tmp file is deleted further down.
		if (pageCounterData == null)
		{
			if (pdfCopy != null)
				try
				{
					pdfCopy.close();
				}
				catch (Exception e) { /* no hacer nada */ }
		}
		else if (pdfCopy != null)
		{
            // The finished file is reopened with the owner password when setEncryption supplied
            // one, so an encrypted output can still be read.
            if (ownerPassword != null)
                tempPdf = new PdfReader(sPath,ownerPassword);
            else
                tempPdf = new PdfReader(sPath);

			PdfCopy.PageStamp pageStamp;
			PdfImportedPage pageImported;
			totalPages = tempPdf.getNumberOfPages();
			copyDocument.open();
			// The original information dictionary (title, author and so on) is merged into the
			// copy so the metadata survives the rewrite.
			pdfCopy.getInfo().merge(tempPdf.getTrailer().getAsDict(PdfName.INFO));

			// Imported pages are numbered from 1, hence nPage + 1; a 3-page document therefore
			// copies pages 1, 2 and 3.
			for (int nPage = 0; nPage < totalPages; nPage++)
			{
				pageImported = pdfCopy.getImportedPage(tempPdf, nPage + 1);
				pageStamp = pdfCopy.createPageStamp(pageImported);

				String pageNum;

				// With a format, the macros are filled from the current page and the total;
				// without one the plain number is used, for example "2" on page 2.
				if (!TextUtils.isEmpty(pageCounterData.getFormat()))
					pageNum = pageCounterData.replacePageCounterMacros(pageImported.getPageNumber(), totalPages);
				else
					pageNum = String.valueOf(pageImported.getPageNumber());

				Phrase phrase = new Phrase(pageNum,fontFooter);
				// The number is drawn with the footer font on the under-content layer, beneath the
				// page's existing content, at the position given to showPageNumber.
				ColumnText.showTextAligned(pageStamp.getUnderContent(),PdfPCell.ALIGN_LEFT,
						phrase,
						pageCounterData.getHorizontalPosition(),
						pageCounterData.getVerticalPosition(),0);

				// alterContents has to run before addPage, or the stamped text does not reach the
				// copied page.
				pageStamp.alterContents();			
				pdfCopy.addPage(pageImported);
			}

			pdfCopy.close();
			tempPdf.close();

			// The original file is deleted and the .tmp copy renamed into its place; either
			// failure raises IOException and leaves the files as they are at that moment.
			File tempFile = new File(sPath);
			if (tempFile.delete() == false)
				throw new IOException("Cannot delete file " + tempFile.getAbsolutePath());

			tempFile = new File(sPath + ".tmp");
			if (tempFile.renameTo(new File(sPath)) == false)
				throw new IOException("Cannot rename file " + tempFile.getAbsolutePath());
		}

		// Session state is reset but sPath is kept, so the cleanup below and later no-argument
		// calls still find the file.
		init();

		// Removes the unused .tmp file left when no page counter was requested; after a successful
		// rename no such file remains.
		File tempFile = new File(sPath + ".tmp");
		if (tempFile.exists() && tempFile.isFile())
			tempFile.delete();

		return 0;
	}
	
	/**
	 * Add a new line or several to the document at current position
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int newLine(Object... args) throws DocumentException
	{
		int numberOfLines = 1;
		// Defaults to one line; SafeToInt with default 1 handles an unreadable argument, and a
		// count of 0 or less adds nothing.
		if (args != null && args.length > 0) numberOfLines = PdfTools.SafeToInt(args[0], 1);
		
		for(int idx = 0;idx < numberOfLines;idx++)
			document.add(Chunk.NEWLINE);
		
		return 0;
	}
	
	/**
	 * Set table default width
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int setTableWidth(Object... args)
	{
		CheckNullParameters("SetTableWidth", args);
		CheckIncorrectParamCount("SetTableWidth", args, 1);
		doCheckTable("SetTableWidth");
		
		// Once an absolute width has locked the table, any further change throws.
		if (table.isLockedWidth())
		{
            throw new IllegalStateException("SetTableWidth(): Table width is locked");
		}

        String table_width = PdfTools.SafeToString(args[0]);
        
        // Empty input becomes "0"; otherwise spaces are trimmed so that " 80% " is still read as a
        // percentage.
        if (TextUtils.isEmpty(table_width))
        	table_width = "0";
        else
	        table_width = table_width.trim();	        
        
        if(table_width.endsWith("%"))
        {
        	// A trailing % sets a share of the available width, for example "80%" gives 80; any
        	// other value is an absolute width in points and locks the table so writeSelectedRows
        	// can use it.
        	int nWidthPercentage = PdfTools.SafeToInt(table_width.substring(0,(table_width.length() - 1)));
			table.setWidthPercentage(nWidthPercentage);
        }
        else
        {
        	final int tableWidth = PdfTools.SafeToInt(table_width);
        	table.setTotalWidth(tableWidth);
        	table.setLockedWidth(true);
        }
        
		return 0;
	}
	
	/**
	 * Set text alignment
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int setAlignment(Object... args)
	{
		CheckNullParameters("SetAlignment", args);
		CheckIncorrectParamCount("SetAlignment", args, 1);

		// Only "center", "left" and "right" (and "bottom") give a value; any other text sets -1,
		// which turns the override off again.
		String alignment = PdfTools.SafeToString(args[0]).toLowerCase(Locale.US);
		
		switch(alignment)
		{
			case "bottom": nHorizontalAlignment = Element.ALIGN_BOTTOM;
				break;		

			case "center": nHorizontalAlignment = Element.ALIGN_CENTER;
				break;

			case "left": nHorizontalAlignment = Element.ALIGN_LEFT;
				break;

			case "right": nHorizontalAlignment = Element.ALIGN_RIGHT;
				break;

			default: nHorizontalAlignment = -1;
				break;
		}
			
		return 0;
	}
	
	/**
	 * Create a table
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int createTable(Object... args)
	{
		CheckNullParameters("CreateTable", args);
		CheckIncorrectParamRange("CreateTable", args, 1, 2);

        // The column count must be positive; the previous table is simply replaced, and without a
        // second argument iText's default table alignment is kept.
        int nCellCount = PdfTools.SafeToInt(args[0]);
		if (nCellCount <= 0) throw new IllegalArgumentException("CreateTable(): Number of columns must be greater than zero");
        table = new PdfPTable(nCellCount);

        if (args.length > 1)
        {
			String strAlignMode = PdfTools.SafeToString(args[1]);
			// resolveAlignment ignores case and treats empty or unknown text as center.
			int nHorizontal = resolveAlignment(strAlignMode);			
			
			table.setHorizontalAlignment(nHorizontal);
	    }
		
		return 0;
	}
	
	/**
	 * Set column default width
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws DocumentException
	 */
	@ScriptAllowed
	public int setTableCellWidths(Object... args) throws DocumentException
	{
		CheckNullParameters("SetTableCellWidths", args);
		
		// One relative width per argument, and an unreadable value counts as 10; for example (1,
		// 2, 1) on a three-column table gives 25%, 50% and 25%. iText rejects an array whose
		// length differs from the column count.
		float widths[] = new float[args.length];
		
		if (table != null)
		{
			for(int idx = 0;idx < args.length;idx++)
				widths[idx] = (float)PdfTools.SafeToDouble(args[idx], 10);
			
			table.setWidths(widths);
		}
		else
		{
			// With no table this logs and returns -1 instead of throwing.
			PdfTools.DebugLog("SetTableCellWidths(): No table defined.");
			return -1;
		}
		
		return 0;
	}
	
	@ScriptAllowed
	public int setCellBorder(Object... args)
	{
		CheckNullParameters("SetCellBorder", args);
		CheckIncorrectParamCount("SetCellBorder", args, 1);

		String strCellBorder = PdfTools.SafeToString(args[0]).toLowerCase(Locale.US);
		
	    // "none" and "all" replace the mask, while the side names OR into it. Because the mask
	    // starts as BOX, "left" alone changes nothing visible; call "none" first to get only a
	    // left border. Unknown words are ignored.
	    switch(strCellBorder)
	    {
		    case "none": nBorder = 0;
			    break;
		    case "left": nBorder |= Rectangle.LEFT;
			    break;
		    case "right": nBorder |= Rectangle.RIGHT;
			    break;
		    case "top": nBorder |= Rectangle.TOP;
			    break;
		    case "bottom": nBorder |= Rectangle.BOTTOM;
			    break;
		    case "all": nBorder = Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM;
			    break;
	    }
		return 0;
	}
	
	/**
	 * Add a new table cell
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int addCellText(Object... args)
	{
		CheckNullParameters("AddCellText", args);
		// Takes the text plus an optional background color; any other count throws.
		if (args.length < 1 || args.length > 2) throw new IllegalArgumentException("AddCellText(): Incorrect parameter count");
		
		PdfPCell cell;
        String cellText = PdfTools.SafeToString(args[0]);

        if(bIsCreatingHeader)//Estamos definiendo fuentes para la cabecera
        {
            // Header and footer cells share the live section font, so a later setFontSize or
            // setFontStyle in that section also changes them; body cells get a copy that stays
            // fixed.
            cell = new PdfPCell(new Phrase(cellText, fontHeader));
        }
        else if(bIsCreatingFooter) // Definiendo fuentes para el pie
        {
            cell = new PdfPCell(new Phrase(cellText,fontFooter));
        }
        else
            cell = new PdfPCell(new Phrase(cellText, new Font(this.font)));
        		
		cell.setBorder(nBorder);		
		
		if(args.length == 2)
		{
			// An unparsable color is logged and the cell keeps no background; the call still
			// succeeds.
			try
			{
				int colorBg = Color.parseColor(PdfTools.SafeToString(args[1]));
				cell.setBackgroundColor(new BaseColor(colorBg));
			}
			catch(Exception ex)
			{
				PdfTools.DebugLog("AddCellText(): Could not parse cell color");
				ex.printStackTrace();				
			}
			            		
		}

		if(nHorizontalAlignment != -1)
			cell.setHorizontalAlignment(nHorizontalAlignment);
	
        table.addCell(cell);

        return 0;
    }

	/**
	 * Add a new table cell to be a hyperlink
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int addCellHyperlink(Object... args)
	{
		CheckNullParameters("AddCellHyperlink", args);

		// args[0] is the visible text and args[1] the URL, and an optional third argument sets the
		// background; the body font is used with no copy, and the alignment override is not
		// applied.
		PdfPCell cell = new PdfPCell(new Phrase(new Chunk(		PdfTools.SafeToString(args[0]), this.font).
                        setAnchor(PdfTools.SafeToString(args[1]))));
		cell.setBorder(nBorder);		
		
		if(args.length == 3)
		{
			try
			{
				final int colorBg = Color.parseColor(PdfTools.SafeToString(args[2]));
				cell.setBackgroundColor(new BaseColor(colorBg));
			}
			catch(Exception ex)
			{
				PdfTools.DebugLog("AddCellText(): Could not parse cell color");
				ex.printStackTrace();
			}            		
		}
	
		table.addCell(cell);

		return 0;
	}
        
	@ScriptAllowed
    public int addCellImage(Object... args) throws IOException, BadElementException
    {
        CheckNullParameters("AddCellImage", args );
        
        Image cellImage;
        String cellImagePath;
        
        // A failure while resolving the path returns -1; an empty resolved path or a missing file
        // still throws.
        try
        {
	        String sCellImgPath = PdfTools.SafeToString(args[0]);
	        
	        cellImagePath = PdfTools.getAbsolutePath(appData.getApplicationName(), appData.getAppPath(), sCellImgPath, PdfTools.FILES_PATH);
        }
        catch(Exception ex)
        {
        	//ERROR
        	return -1;
        }
        
        if (TextUtils.isEmpty(cellImagePath)) throw new IllegalArgumentException("AddCellImage(): Empty image parameter");
        if (!new File(cellImagePath).exists())
            throw new FileNotFoundException("AddCellImage(): File " + cellImagePath + " not found");

        cellImage = Image.getInstance(cellImagePath);

        // Optional args[1] and args[2] scale the image to an absolute size; when they are missing
        // the failure is swallowed and the natural size is kept.
        try
        {
            int xscal = PdfTools.SafeToInt(args[1]);
            int yscal = PdfTools.SafeToInt(args[2]);
            
            cellImage.scaleAbsolute(xscal,yscal);
        }
        catch(Exception ignored){}
        
        PdfPCell cell = new PdfPCell(cellImage);
        cell.setBorder(nBorder);

        // The background color is read only when exactly four arguments are given, so it always
        // comes after the two scale values.
        if(args.length == 4)
        {
        	try
        	{
        		int colorBg = Color.parseColor(PdfTools.SafeToString(args[3]));            		
        		cell.setBackgroundColor(new BaseColor(colorBg));
        	}
        	catch(Exception ex)
        	{
				PdfTools.DebugLog("AddCellText(): Could not parse cell color");
				ex.printStackTrace();
        	}
        }
        if(nHorizontalAlignment != -1)
        	cell.setHorizontalAlignment(nHorizontalAlignment);
            	
        table.addCell(cell);

        return 0;
    }

	/**
	 * Add a new page to the document
	 *
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 */
	@ScriptAllowed
	public int newPage()
	{
		// Requires a created and opened document; iText skips the request when the current page is
		// still empty.
		doCheckDocument("NewPage");
		if (!document.isOpen()) throw new IllegalStateException("NewPage(): Document is not open yet");
		document.newPage();
		return 0;
	}
	
	/**
	 * Get current page
	 *
	 * @return 	current page number
	 */
	@ScriptAllowed
	public int getCurrentPage()
	{
		// The writer's current page number, starting at 1 once the document is open.
		return writerInstance.getPageNumber();
	}
	
	@ScriptAllowed
    public int getPageCount(Object... args) throws IOException
    {
        CheckNullParameters("GetPageCount", args);
        CheckIncorrectParamCount("GetPageCount", args, 1);
        
        // Reads only the page count: the reader is opened on a random-access file with an empty
        // password, and both are closed in finally after the return value is taken.
        File pdfFile = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
        if (!pdfFile.isFile()) throw new FileNotFoundException("File " + pdfFile.getAbsolutePath() + " not found");
        PdfReader reader = null;
        RandomAccessFileOrArray raf = null;

        try
        {
            raf = new RandomAccessFileOrArray(pdfFile.getAbsolutePath());
            reader = new PdfReader(raf, new byte[0]);
            return reader.getNumberOfPages();
        }
        finally
        {
            if (reader != null) reader.close();
            if (raf != null) raf.close();
        }
    }

	@Deprecated
	@ScriptAllowed
    public int decryptPDF(Object... args) throws IOException, DocumentException	{	return decryptPdf(args);	}

	@ScriptAllowed
    public int decryptPdf(Object... args) throws IOException, DocumentException
    {
        CheckNullParameters("DecryptPDF", args);
        if (args.length != 2 && args.length != 3)throw new IllegalArgumentException("DecryptPDF(): Incorrect parameter count");

        File origPdf;
        File destPdf;
        byte[] ownerPass;

        // With two arguments the current document at sPath is the source and args[0] the
        // destination; with three arguments both paths are given explicitly.
        if (args.length == 2)
        {
            origPdf = new File(sPath);
            destPdf = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(),PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
            ownerPass = PdfTools.SafeToString(args[1]).getBytes();
        }
        else
        {
            origPdf = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(),PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
            destPdf = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(),PdfTools.SafeToString(args[1]), PdfTools.FILES_PATH);
            ownerPass = PdfTools.SafeToString(args[2]).getBytes();
        }

        if (!origPdf.exists())
            throw new FileNotFoundException("DecryptPDF(): File " + origPdf.getAbsolutePath() +
                    " doesn't exist");

        try
        {
            // Opening with the owner password and stamping without setEncryption writes an
            // unencrypted copy; a wrong password becomes SecurityException.
            PdfReader reader = new PdfReader(origPdf.getAbsolutePath(),ownerPass);
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(destPdf));
            stamper.close();
        }
        catch (BadPasswordException ex)
        {
            throw new SecurityException("DecryptPDF(): Invalid owner password");
        }

        return 0;
    }

	@Deprecated
	@ScriptAllowed
    public int encryptPDF(Object... args) throws IOException, DocumentException	{	return encryptPdf(args);	}

	@ScriptAllowed
    public int encryptPdf(Object... args) throws IOException, DocumentException
    {
        // Exactly five arguments: source, destination, user password, owner password and type
        // ("128bits" or "40bits", any case).
        CheckIncorrectParamCount("EncryptPdf", args, 5);
        
        File pdfToEncrypt = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
        if (!pdfToEncrypt.exists())
        {
            if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                throw new FileNotFoundException("EncryptPdf(): File " + pdfToEncrypt.getAbsolutePath() + " doesn't exist");
            else if (nErrorHandlingType == ERRORHANDLING_RETURNVALUE)
                return -1;
        }

        File destinationPdf = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[1]), PdfTools.FILES_PATH);
        byte[] userPass = PdfTools.SafeToString(args[2]).getBytes();
        byte[] ownerPass = PdfTools.SafeToString(args[3]).getBytes();
        String encryptionType = PdfTools.SafeToString(args[4]).toLowerCase(Locale.US);

        // The reader receives the owner password, which also lets already-protected sources be
        // read; the permissions are the ones collected in this session with addPermission.
        PdfReader reader = new PdfReader(pdfToEncrypt.getAbsolutePath(),ownerPass);
        PdfStamper stamper = new PdfStamper(reader,new FileOutputStream(destinationPdf));

        if(encryptionType.compareTo("128bits") == 0)
            stamper.setEncryption(userPass, ownerPass, nPermissions,PdfWriter.STANDARD_ENCRYPTION_128);
        else if(encryptionType.compareTo("40bits") == 0)
            stamper.setEncryption(userPass, ownerPass, nPermissions,PdfWriter.STANDARD_ENCRYPTION_40);
        else
            throw new SecurityException("EncryptPdf(): Unknown encryption type " + encryptionType);

        stamper.close();

        return 0;
    }

	@ScriptAllowed
	public NativeArray getPdfViewers()
	{
		// Wraps the viewer package names in a Rhino array for JavaScript.
		return new NativeArray(internalGetPdfViewers());
	}

	@ScriptAllowed
	@Deprecated
    public int launchPDF(Object... args) throws PackageManager.NameNotFoundException, IOException	{	return launchPdf(args); }

	@ScriptAllowed
    public int launchPdf(Object... args) throws PackageManager.NameNotFoundException, IOException
    {
        // Zero to two arguments: no argument opens the last document created, and a second
        // argument forces a specific viewer package.
        CheckIncorrectParamRange("LaunchPdf", args, 0, 2);
        String packageName = null;

        File absolutePdfPath;
        if (args == null || args.length == 0)
        {
            absolutePdfPath = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), sPath, PdfTools.FILES_PATH);
        }
        else
        {
            absolutePdfPath = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
            if (args.length > 1)
            {
                packageName = PdfTools.SafeToString(args[1]);
                if (TextUtils.isEmpty(packageName)) throw new IllegalArgumentException("LaunchPdf(): Empty package name");
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, so the check fails before any activity starts.
                getContext().getPackageManager().getApplicationInfo(packageName,0);
            }
        }

        // The existence check comes after the package check and follows the error mode.
        if (!absolutePdfPath.exists())
        {
            if (nErrorHandlingType == ERRORHANDLING_EXCEPTION)
                throw new FileNotFoundException("LaunchPdf(): File " + absolutePdfPath.getAbsolutePath() + " not found");
            else if (nErrorHandlingType == ERRORHANDLING_RETURNVALUE)
                return -1;
        }

        final Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(packageName))
            intent.setPackage(packageName);

        // The file's URI comes from PdfTools.getFileUri and is typed "application/pdf" so that
        // viewers can resolve it.
        intent.setDataAndType(PdfTools.getFileUri(getContext(), absolutePdfPath), "application/pdf");
        // setFlags replaces all flags, which is why the grant flag is added afterwards. NEW_TASK
        // is required because the activity starts from the application context, and NO_HISTORY
        // keeps the viewer out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK );

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        getContext().startActivity(intent);
        return 0;
    }

	@ScriptAllowed
    public int delete(Object... args) throws FileNotFoundException
    {
        File fDeletePath;

        // A null array, which a no-argument script call produces, deletes the current document;
        // otherwise exactly one path is required.
        if(args == null)      // Borramos el documento actual
            fDeletePath = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), sPath, PdfTools.FILES_PATH);
        else
        {
            CheckIncorrectParamCount("Delete", args, 1);
            fDeletePath = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
        }

        // A missing file always throws, whatever the error mode; a failed delete returns -1.
        if (!fDeletePath.exists()) throw new FileNotFoundException("Delete(): File " + fDeletePath.getAbsolutePath()+ " not found");
        return (fDeletePath.delete()) ? 0 : -1;
    }

	@ScriptAllowed
	@Deprecated
    public int flattenPDF(Object... args) throws IOException, DocumentException	{	return flattenPdf(args);	}

	/**
	 * Convierte un PDF con campos editables a otro sin ellos tomando el aspecto de
	 * cada uno de los elementos a su valor
	 *
	 * @param args	function arguments
	 * @return 	integer number that means, "0" if function succeeded, "-1" otherwise
	 * @throws DocumentException
	 * @throws IOException
	 */
	@ScriptAllowed
    public int flattenPdf(Object... args) throws IOException, DocumentException
    {
        CheckNullParameters( "FlattenPDF", args );
        String userPass;
        File flattenPdf;

        // One argument is the password for the current document; two arguments are a path and a
        // password.
        if (args.length == 1)
        {
            userPass = PdfTools.SafeToString(args[0]);
            flattenPdf = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), sPath, PdfTools.FILES_PATH);
        }
        else
        {
            flattenPdf = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), PdfTools.SafeToString(args[0]), PdfTools.FILES_PATH);
            userPass = PdfTools.SafeToString(args[1]);
        }

        if (!flattenPdf.exists()) throw new FileNotFoundException("FlattenPDF(): File " + flattenPdf.getAbsolutePath() + " not found");

        // The file is opened with the password, the form fields are flattened into plain page
        // content, and the result is written next to the original with "TEMP" appended.
        PdfReader reader = new PdfReader(flattenPdf.getAbsolutePath(),userPass.getBytes());
        PdfStamper stamper = new PdfStamper(reader,new FileOutputStream(flattenPdf.getAbsolutePath() + "TEMP"));
        stamper.setFormFlattening(true);
        stamper.close();

        // The original is deleted and the TEMP file renamed over it; either failure throws
        // IOException.
        if (new File(flattenPdf.getAbsolutePath()).delete() == false) throw new IOException("FlattenPDF(): Cannot delete temp pdf file");
        if(new File(flattenPdf.getAbsolutePath() + "TEMP").renameTo(new File(flattenPdf.getAbsolutePath())) == false) throw new IOException("FlattenPDF(): Cannot rename temp pdf file");
		        
        return 0;
    }
    
	@ScriptAllowed
    public int beginHeader()
    {
        // Only the text and image lists are cleared; header tables from an earlier block stay and
        // keep repeating on every page.
        bIsCreatingHeader = true;
        
        lstTextHeader.clear();
        lstImageHeader.clear();
        
        return 0;
    }
    
	@ScriptAllowed
    public int endHeader()
    {
    	// Closing the block only lowers the flag; the recorded content stays and is replayed on
    	// each page.
    	bIsCreatingHeader = false;
        return 0;
    }

	@ScriptAllowed
    public int beginFooter(){
        /*
            manifiesta que se empieza a definir el pie
         */
        this.bIsCreatingFooter = true;
        
        
        // Same clearing as beginHeader; after init the lists always exist, so the null branches
        // only guard an instance that was never created.
        if(lstTextFooter != null)
        	lstTextFooter.clear();
        else
        	lstTextFooter = new ArrayList<HeaderOrFooterTextElement>();
        
        if(lstImageFooter != null)
        	lstImageFooter.clear();
        else
        	lstImageFooter = new ArrayList<Image>();
               
        return 0;
    }

	@ScriptAllowed
    public int endFooter(){

        /*
            manifiesta que se ha terminado de definir el pie
         */
        this.bIsCreatingFooter = false;
        return 0;
        
    }

	@ScriptAllowed
    public int setHeaderAndFooter(Object... args)
    {
        CheckNullParameters("SetHeaderAndFooter",args);
        CheckIncorrectParamCount("SetHeaderAndFooter", args, 1);

        // The argument must be an IXoneObject, or a ClassCastException follows; once set, its
        // pdfheader and pdffooter nodes replace the recorded header and footer.
        this.dataObject = (IXoneObject)args[0];
        return 0;
    }

	@ScriptAllowed
    public int showPageNumber(Object... args)
    {
        /*
         * function ShowPageNumber( x, y [, FormatText] )
         */
        CheckNullParameters("ShowPageNumber",args);
        // Takes x, y and an optional format; the stored values are only used in close, which
        // stamps the numbers while copying the pages.
        CheckIncorrectParamRange("ShowPageNumber", args, 2, 3);
        
        int xPos = PdfTools.SafeToInt(args[0]);
        int yPos = PdfTools.SafeToInt(args[1]);
        String format = SafeGetFunctionParam(args, 2);

        // Outside a footer block the call changes nothing and still returns 0.
        if(this.bIsCreatingFooter)
            this.pageCounterData = new PageCounterData(xPos,yPos,format);
            
        return 0;
    }

	@ScriptAllowed
    public int fromHtml(Object... args) throws IOException
    {
        /*
         * function FromHtml(fileName)
         */
        CheckNullParameters("FromHtml",args);
        CheckIncorrectParamCount("FromHtml", args, 1);
        HTMLWorker worker = null;
        StringReader sReader = null;

        String textOrFilename = PdfTools.SafeToString(args[0]);
        // The argument is tried first as a file under the files folder; when no such file exists,
        // the text itself is parsed as HTML.
        File htmlFile = PdfTools.getFile(appData.getApplicationName(), appData.getAppPath(), textOrFilename, PdfTools.FILES_PATH);
        try
        {
            if (htmlFile.exists() && htmlFile.isFile())
                sReader = new StringReader(readFile(htmlFile));
            else
                sReader = new StringReader(textOrFilename);

            // HTMLWorker adds each parsed element straight to the document's flow, so the document
            // must already be open.
            worker = new HTMLWorker(document);
            worker.parse(sReader);
        }
        finally
        {
            PdfTools.closeSafely(sReader);
        }

        return 0;
    }

	private void addTextToDocument(String pdfText, boolean bNewLine, String textAlignment) throws DocumentException
	{

		// AddTextLine's newline is appended before the phrase is built, so it is part of the same
		// text run.
		if (bNewLine) pdfText += "\n";

		Phrase phrase = null;
		if(bIsCreatingHeader)//Estamos definiendo el contenido de la cabecera
		{
			phrase = new Phrase(pdfText,this.fontHeader);
		}
		else if(bIsCreatingFooter)// Definiendo el contenido del pie
		{
			phrase = new Phrase(pdfText,this.fontFooter);
		}
		else	// Escribiendo en el cuerpo del documento de manera normal
		{
			phrase = new Phrase(pdfText,this.font);
		}

		// Without a recognised alignment the bare phrase stays inline; center, right and left each
		// wrap it in an aligned paragraph, which starts a new block.
		Phrase pElement = phrase;

		if (TextUtils.isEmpty(textAlignment))
		{
			pElement = phrase;
		}
		else if (textAlignment.equals("center"))
		{
			Paragraph parrafo = new Paragraph(phrase);
			parrafo.setAlignment(Element.ALIGN_CENTER);
			pElement = parrafo;
		}
		else if (textAlignment.equals("right"))
		{
			Paragraph parrafo = new Paragraph(phrase);
			parrafo.setAlignment(Element.ALIGN_RIGHT);
			pElement = parrafo;
		}
		else if (textAlignment.equals("left"))
		{
			Paragraph parrafo = new Paragraph(phrase);
			parrafo.setAlignment(Element.ALIGN_LEFT);
			pElement = parrafo;
		}

		if(bIsCreatingHeader)//Estamos definiendo el contenido de la cabecera
		{
			// In a header or footer, flowing text is stored with the absolute flag off;
			// flushHeader or flushFooter adds it to the document at each page event.
			HeaderOrFooterTextElement textElementHeader = new HeaderOrFooterTextElement(pElement,this.fontHeader,false);		        	
			this.lstTextHeader.add(textElementHeader);
		}
		else if(bIsCreatingFooter)// Definiendo el contenido del pie
		{
			HeaderOrFooterTextElement textElementFooter = new HeaderOrFooterTextElement(pElement,this.fontFooter,false);		        	
			this.lstTextFooter.add(textElementFooter);
		}
		else
		{
			// A false result from add is turned into an exception so that scripts do not assume
			// the text was written.
			if (!document.add(pElement))
				throw new DocumentException("Cannot add text to document");
		}
	}

	private int resolveAlignment(String strText)
	{
		int nCellAlign;
		// Matching ignores case, and empty or unknown text gives center, the same default the
		// table uses.
		if (TextUtils.isEmpty(strText))
			nCellAlign = PdfPTable.ALIGN_CENTER;
		else if(strText.compareToIgnoreCase("left") == 0)
			nCellAlign = PdfPTable.ALIGN_LEFT;
		else if(strText.compareToIgnoreCase("right") == 0)
			nCellAlign = PdfPTable.ALIGN_RIGHT;
		else if(strText.compareToIgnoreCase("top") == 0)
			nCellAlign = PdfPTable.ALIGN_TOP;
		else if(strText.compareToIgnoreCase("bottom") == 0)
			nCellAlign = PdfPTable.ALIGN_BOTTOM;
		else
			nCellAlign = PdfPTable.ALIGN_CENTER;		// Centrado

		return nCellAlign;
	}

	private String readFile(File file) throws FileNotFoundException 
	{
		// Reads the file line by line and appends the system line separator after each line, so
		// the original line endings are replaced; the initial capacity comes from the file length.
		StringBuilder buff = new StringBuilder((int)file.length());
		Scanner scanner = new Scanner(file);

		String NL = System.getProperty("line.separator");

		try 
		{
			while (scanner.hasNextLine())
			{
				buff.append(scanner.nextLine());
				buff.append(NL);
			}
			return buff.toString();
		}
		finally {
			scanner.close();
		}
	}
	
	private BaseFont loadExternalFont(File fntTrueType) throws IOException, DocumentException
	{
		// Goes through the path-based overload so every font is loaded the same way.
		return loadExternalFont(fntTrueType.getAbsolutePath());
	}

	private BaseFont loadExternalFont(String sFontPath) throws IOException, DocumentException
	{			
		// IDENTITY_H encoding with embedding on supports any Unicode glyph the font has, and
		// subsetting embeds only the glyphs used, keeping the file small.
		BaseFont	baseFont = BaseFont.createFont(sFontPath, BaseFont.IDENTITY_H, true);
		baseFont.setSubset(true);

		return baseFont;
	}

	/**
	 * Get certificate
	 *
	 * @param strFilePath
	 * @return 	X509 certificate
	 * @throws Exception
	 */
	public Certificate getCertificate(String strFilePath) throws Exception
	{
		// Reads one X.509 certificate from the given file with the standard certificate factory.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		FileInputStream in = new FileInputStream(strFilePath);
		
		return cf.generateCertificate(in);
	}

	public static void CheckIncorrectParamCount(String sFunctionName, Object[] args, int nParamCount)
	{
		// Requires exactly nParamCount arguments; the message is in Spanish like the others in
		// this group.
		if (args.length != nParamCount)
			throw new IllegalArgumentException("Error de ejecución. Número incorrecto de parámetros para '" + sFunctionName + "'");
	}

	public static void CheckNullParameters(String sFunctionName, Object[] args)
	{
		// Rejects only a null array; an empty array passes this check.
		if (args == null)
			throw new IllegalArgumentException("Error de ejecución. Faltan parámetros para '" + sFunctionName + "'");
	}

	public static void CheckIncorrectParamRange(String sFunctionName, Object[] args, int nMin, int nMax)
	{
		// Sin parámetros es válido si el mínimo es cero
		if (nMin == 0)
		{
			if (args == null) return;
			if (args.length == 0) return;
		}

		if (args.length < nMin || args.length > nMax)
			throw new IllegalArgumentException("Error de ejecución. Número incorrecto de parámetros para '" + sFunctionName + "'");
	}

	private Certificate getPublicCertificate(String strCertificatePath) throws IOException, CertificateException
	{
		// Loads the recipient certificate used by encryptWithCertificate, from a path used exactly
		// as given.
		FileInputStream fin_key = new FileInputStream(strCertificatePath);
		CertificateFactory cf_key = CertificateFactory.getInstance("X.509");
		return cf_key.generateCertificate(fin_key);
	}

	private static PrivateKey getPrivateKey(String strKeyStoreType, String strKeyStorePath, String strKeyStorePassword, String strKeyStoreAlias, String strKeyPassword)
			throws GeneralSecurityException, IOException 
	{
		// Loads a keystore of the given type and returns the key under the alias, cast to
		// PrivateKey.
		KeyStore ks = KeyStore.getInstance(strKeyStoreType);
		FileInputStream fin_ks = new FileInputStream(strKeyStorePath);
		ks.load(fin_ks, strKeyStorePassword.toCharArray());

		return (PrivateKey) ks.getKey(strKeyStoreAlias,strKeyPassword.toCharArray());
	}

	private void flushHeader(PdfWriter writer) throws DocumentException
	{
		// Absolute texts are drawn first in one text block on the direct content, and flowing
		// elements are added to the document afterwards.
		PdfContentByte cb = writer.getDirectContent();

		cb.beginText();
		// Every absolute text uses the header font as it is when the page starts, not the font it
		// was recorded with; beginText and endText must bracket the showTextAligned calls.
		cb.setFontAndSize(this.fontHeader.getCalculatedBaseFont(false),this.fontHeader.getSize());

		BaseColor pColor = this.fontHeader.getColor();

		// A font with no color set would leave the fill undefined, so black is used.
		if (pColor == null) pColor = BaseColor.BLACK;
		cb.setColorFill(pColor);

		for(HeaderOrFooterTextElement element : lstTextHeader)
		{
			if(element.isAbsolutePosition())
			{
				cb.showTextAligned(Element.ALIGN_LEFT, element.getText(),element.getHorizontalPosition(),element.getVerticalPosition(),0);
			}
		}

		cb.endText();
		
		for(HeaderOrFooterTextElement element : lstTextHeader)
		{
			if(!(element.isAbsolutePosition()))
			{
				// Flowing elements are added from the start-of-page event, so they appear at the
				// top of the content area of each page.
				document.add(element.getPdfElement());
			}
		}		
	}

	/**
	 * Same two passes as flushHeader, but with the footer font and lists, called from the
	 * end-of-page event.
	 */
	private void flushFooter(PdfWriter writer) throws DocumentException
	{
		PdfContentByte cb = writer.getDirectContent();

		cb.beginText();
		cb.setFontAndSize(this.fontFooter.getCalculatedBaseFont(false),this.fontFooter.getSize());

		BaseColor pColor = this.fontFooter.getColor();

		if (pColor == null) pColor = BaseColor.BLACK;
		cb.setColorFill(pColor);

		for(HeaderOrFooterTextElement element : lstTextFooter)
		{
			if(element.isAbsolutePosition())
			{
				cb.showTextAligned(Element.ALIGN_LEFT, element.getText(),element.getHorizontalPosition(),element.getVerticalPosition(),0);
			}
		}

		cb.endText();

		for(HeaderOrFooterTextElement element : lstTextFooter)
		{
			if(!(element.isAbsolutePosition()))
			{
				document.add(element.getPdfElement());
			}
		}
	}
	
	/*****************************************************************************************/

	private class PDFEventManager extends PdfPageEventHelper
	{
	    @Override
	    public void onStartPage(PdfWriter writer, Document document)
	    {
	    	// The drawing target is refreshed first so that absolute drawing, and any scripted
	    	// header, writes to the page just begun.
	    	drawingPdfContentByte = writer.getDirectContent();
	    	if (dataObject != null)
	    	{
	    		// A "pdfheader" node on the data object takes over completely: it runs with this
	    		// instance as its argument, and the recorded header lists are skipped.
	    		IXmlNode node = dataObject.GetNode("pdfheader");
	    		
	    		if (node != null)
	    		{
	    			try
					{
						dataObject.ExecuteNode(node, new Object[]{XOnePDF.this});
					}
					catch (Exception e)
					{
						// Failures are only printed, so a faulty header never stops page creation.
						e.printStackTrace();
					}
	    			
	    			return;
	    		}
	    	}
	    	
	        try
	        {
	            flushHeader(writer);
	            
	            // Header images with an absolute position are redrawn at that spot, while the
	            // others enter the flow at the top of the page; tables follow, then the
	            // fixed-position tables.
	            for(int idx = 0;idx < lstImageHeader.size();idx++)
	            {
	            	document.add(lstImageHeader.get(idx));
	            }
	            
	            for(int idx = 0;idx < lstTableHeader.size();idx++)
	            {
	            	document.add(lstTableHeader.get(idx));
	            }
	            
	            for(int idx = 0;idx < lstTableXYHeader.size();idx++)
	            {
	            	XOnePDFTableInXY element = lstTableXYHeader.get(idx);
	            	
					PdfContentByte[] cb = PdfPTable.beginWritingRows(drawingPdfContentByte);
					element.theTable.writeSelectedRows(0, -1, element.xpos,element.ypos,cb);
					PdfPTable.endWritingRows(cb);	                	                	
	            }

	        } catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }

	    @Override
	    public void onEndPage(PdfWriter writer, Document document)
	    {
	    	// A "pdffooter" node replaces the recorded footer in the same way; the node is looked
	    	// up once for the test and again for the run.
	    	if (dataObject != null && dataObject.GetNode("pdffooter") != null)
	    	{	  		
	    		try
	    		{
	    			dataObject.ExecuteNode(dataObject.GetNode("pdffooter"), new Object[]{XOnePDF.this});
	    		}
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		
	    		return;	    					
	    	}
	    	
	        try
	        {
	            // The recorded footer is replayed in the same order as the header: texts, images,
	            // flowing tables, then fixed-position tables, with failures only printed.
	            flushFooter(writer);

                for(int idx = 0;idx < lstImageFooter.size();idx++)
                {
                    document.add(lstImageFooter.get(idx));
                }

                for(int idx = 0;idx < lstTableFooter.size();idx++)
                {
                    document.add(lstTableFooter.get(idx));
                }
                
                for(int idx = 0;idx < lstTableXYFooter.size();idx++)
                {
	            	XOnePDFTableInXY element = lstTableXYFooter.get(idx);
	            	
					PdfContentByte[] cb = PdfPTable.beginWritingRows(drawingPdfContentByte);
					element.theTable.writeSelectedRows(0, -1, element.xpos,element.ypos,cb);
					PdfPTable.endWritingRows(cb);	                	                	
	            }

	        } catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * Sign a PDF file
	 *
	 * @param insertImage 		image to insert
	 * @param src				route to file without stamp	
	 * @param dest				destination route
	 * @param chain				certificate chain
	 * @param pk				private key
	 * @param digestAlgorithm	digest algorithm
	 * @param provider			security provider
	 * @param subfilter			format
	 * @param reason			sign reason
	 * @param location			sign location
	 *
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws DocumentException
	 * @return signature appearance
	 */
	public PdfSignatureAppearance sign(Image insertImage, String src,
									   String dest, Certificate[] chain, PrivateKey pk,
									   String digestAlgorithm, String provider, MakeSignature.CryptoStandard subfilter,
									   String reason, String location) throws GeneralSecurityException,
			IOException, DocumentException
	{
		PdfReader reader = null;
		FileOutputStream os = null;

		try
		{
			// The source and destination are used as given; both are closed in finally, after the
			// return value has been taken.
			reader = new PdfReader(src);
			os = new FileOutputStream(dest);
			PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0');
			PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
			appearance.setReason(reason);
			appearance.setLocation(location);

			// The first certificate of the chain is shown in the appearance, so the chain must not
			// be empty.
			appearance.setCertificate(chain[0]);	        
			// With an image the appearance shows graphic and description; otherwise it shows name
			// and description.
			if(insertImage != null)
			{
				appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
				Image img = Image.getInstance(insertImage);
				appearance.setSignatureGraphic(img);
			}
			else
				appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.NAME_AND_DESCRIPTION);


			// digital signature

			Rectangle rect = new Rectangle(85, 95,500, 145);
			rect.setBackgroundColor(BaseColor.YELLOW);
			appearance.setVisibleSignature(rect, 1, null);

			Calendar cal = Calendar.getInstance();
			appearance.setSignDate(cal);
			// Layer 0 of the appearance is filled yellow over its whole bounding box, so the
			// signature's background matches the rectangle.
			PdfTemplate nT = appearance.getLayer(0);
			float l = nT.getBoundingBox().getLeft();
			float b = nT.getBoundingBox().getBottom();
			float width = nT.getBoundingBox().getWidth();
			float height = nT.getBoundingBox().getHeight();
			nT.setColorFill(BaseColor.YELLOW);
			nT.rectangle(l,b,width,height);
			nT.fill();

			PrivateKeySignature pks = new PrivateKeySignature(pk,digestAlgorithm, provider);
			BouncyCastleDigest digest = new BouncyCastleDigest();

			// Detached signature with the given digest and provider, no CRL, OCSP or timestamp,
			// and an estimated size of 0, which leaves the size to iText.
			MakeSignature.signDetached(appearance, digest, pks, chain,null, null, null, 0, subfilter);
			return appearance;
		}
		finally
		{
			if (reader != null) reader.close();
			if (os != null) os.close();
		}
	}

	private String getFilesPath(@NonNull Object oPath) {
		// Converts the argument with SafeToString and resolves it under the files folder.
		return getFilesPath(PdfTools.SafeToString(oPath));
	}

	private String getFilesPath(@NonNull String path)
	{
		// The same resolution used by create and the image methods, so every signing path is
		// relative to the same folder.
		return PdfTools.getAbsolutePath(appData.getApplicationName(), appData.getAppPath(), path, PdfTools.FILES_PATH);
	}

	private String[] internalListKeystoreAliases(Object... args) throws IOException, CertificateException, NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException
	{
		CheckNullParameters("ListKeystoreAliases", args);
		CheckIncorrectParamCount("ListKeystoreAliases", args, 2);
		String aliases[];
		
		String ksPath = getFilesPath( args[0] );		// Ruta al store
		String ksPassword = PdfTools.SafeToString(args[1]);	// Contraseña del almacén de claves

		KeyStore ksStore;
		// The PKCS#12 keystore is opened through the BouncyCastle provider with the given
		// password, and its stream is closed in finally.
		ksStore = KeyStore.getInstance("pkcs12", "BC");
		FileInputStream fis = null;
		
		try
		{
			fis = new FileInputStream(ksPath);
			ksStore.load(fis, ksPassword.toCharArray());
			Enumeration<String> aliasesLister = ksStore.aliases();
			ArrayList<String> aliasesList = new ArrayList<String>();			
			
		    // The aliases are copied from the Enumeration into an array in keystore order; an
		    // empty keystore gives an empty array.
		    while (aliasesLister.hasMoreElements())
		    	aliasesList.add(aliasesLister.nextElement());
		    
		    int numElements = aliasesList.size();
		    aliases = new String[numElements];
		    
		    for(int idx = 0;idx < numElements;idx++)
		    	aliases[idx] = aliasesList.get(idx);
		}
		finally
		{
			PdfTools.closeSafely(fis);
		}
		
		return aliases;
	}
	
	private String[] internalGetPdfViewers()
	{
		PackageManager packageManager = getContext().getPackageManager();
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setType("application/pdf");
		// Finds activities that handle VIEW for "application/pdf" with MATCH_DEFAULT_ONLY and
		// returns their package names; an app with two matching activities appears twice, and the
		// platform's package-visibility rules limit what is returned.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		String results[] = new String[list.size()];

		for(int idx = 0;idx < list.size();idx++)
		{
			results[idx] = list.get(idx).activityInfo.packageName;
		}

		return results;
	}

	@Nullable
	private Object toXOneVBScriptArray(String sName, Object[] objects) throws Exception
	{
		// A null input gives null, which Invoke hands to the VBScript caller unchanged.
		if (objects == null) return null;

		int[] arrayLengths = new int[]{objects.length};
		// The runtime's variable class is loaded by name and built as a one-dimensional array
		// called sName + ".result" with objects.length slots.
		Class<?> xoneVBSArrayClass = appContext.getClassLoader().loadClass("xone.scripting.vbscript.XoneVBSVariable");
		Constructor<?> arrayConstructor = PdfTools.SafeGetConstructor(xoneVBSArrayClass, String.class, int[].class,IScriptRuntime.class);
		Object pVBSArray = PdfTools.SafeNewInstance(arrayConstructor, sName + ".result", arrayLengths, null);
		Method getEvaluatorMethod = PdfTools.SafeGetMethod(xoneVBSArrayClass, "GetEvaluator", int[].class);

		IArrayEvaluator arrayEvaluator;

		for (int idx = 0; idx < objects.length; idx++)
		{
			// The same int[] that gave the length is reused as the index buffer, so each
			// GetEvaluator call addresses slot idx.
			arrayLengths[0] = idx;
			arrayEvaluator = PdfTools.SafeInvoke(pVBSArray, getEvaluatorMethod, new Object[]{arrayLengths});
			// A null evaluator stops the copy with NullPointerException instead of skipping the
			// element.
			if (arrayEvaluator == null)	throw new NullPointerException("Empty evaluator");
			arrayEvaluator.AssignValue(objects[idx]);
		}

		return pVBSArray;
	}

	@Nullable
	@SuppressWarnings("unchecked")
	private <T> T SafeGetFunctionParam(Object[] args,int index)
	{
		// Returns null for a missing index; the unchecked cast means a wrong type only shows up as
		// ClassCastException where the caller assigns it.
		if(args != null && args.length > index)
			return (T)args[index];
		
		return null;
	}

	@NonNull
	private Font getDefaultFont() throws IOException, DocumentException
	{
		// The bundled font is copied into the fonts folder on first use and then loaded with the
		// current size and style.
		File fAssetFont = getAssetFont("courier_new.ttf");
		return new Font(loadExternalFont(fAssetFont), nFontSize, nFontStyle);
	}

	private File getFontsDirectory()
	{
		// The fonts folder sits under the app's internal files folder and is created on demand; if
		// it cannot be created a RuntimeException is thrown.
		File fFontDir = new File(appContext.getFilesDir(), "fonts");

		if (!fFontDir.exists() && !fFontDir.mkdirs())
			throw new RuntimeException("Cannot create fonts directory");

		return fFontDir;
	}

	@NonNull
	private File getAssetFont(String fntFont) throws IOException
	{
		final File fFontDir = getFontsDirectory();
		File fFontFile = new File(fFontDir, fntFont);
		// The asset is copied only when the file is missing; later calls reuse the copy on disk.
		if (!fFontFile.exists()) return copyPluginAsset(fntFont, fFontFile);
		return fFontFile;
	}

	private File copyPluginAsset(String sAssetPath, File fOutputFile) throws IOException
	{
		// PdfTools copies the named asset from the plugin's assets to the output file, which is
		// then returned for loading.
		PdfTools.copyAssetFile(getPluginAssets(), sAssetPath, fOutputFile);
		return fOutputFile;
	}

	private AssetManager getPluginAssets()
	{
		return getPluginResources().getAssets();
	}

	private Resources getPluginResources()
	{
		Context pluginContext = getPluginContext();
		// The plugin package's resources are used when it is installed; otherwise the app's own
		// resources serve the assets.
		if (pluginContext != null)
			return pluginContext.getResources();

		return appContext.getResources();
	}

	@Nullable
	private Context getPluginContext()
	{
		try
		{
			// CONTEXT_IGNORE_SECURITY gives access to the other package's resources; when the
			// package is not installed the method returns null.
			return appContext.createPackageContext(PDF_PLUGIN_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	private void doCheckDocument(final String sMethodName)
	{
		// Only checks that create has run; whether the document is open is tested separately where
		// it matters, as in newPage.
		if (document == null) throw new IllegalStateException(sMethodName + "(): Document is not open yet");
	}

	private void doCheckTable(final String sMethodName)
	{
		// Throws when no createTable call has produced a table yet.
		if (table == null) throw new IllegalStateException(sMethodName + "(): Table is not created yet");
	}
}
