/*
 * Static helpers for the PDF code: loading raw resources, closing streams, lenient number and
 * string conversion, turning file references into absolute paths, copying assets, reflection
 * wrappers and building file Uris. Lookups that need a context read a static application context,
 * so setContext must run before getRawResource, getRawResourceFromExternalPackage or
 * isXOnePDFEmbedded. Path resolution runs from getFile through getAbsolutePath. That method
 * normalizes separators with fixPath, rewrites the prefix markers, and then joins the result
 * either to the caller's base path (getFormatPathFile) or to the external-storage files directory
 * for a GUID (getFilesPath). Most helpers report a failure by printing the stack trace and
 * returning a default or null.
 */
package com.pelvera.android.pdf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

@SuppressWarnings({"unused"})
public class PdfTools {
    public static final String TAG = "XOnePDF";

    // These select how getAbsolutePath and getFile resolve a bare name through nPath; any value
    // not listed here is resolved the same way as FILES_PATH.
    static public final int RESOURCES_PATH = 2;
    static public final int FILES_PATH = 1;
    static public final String EMPTY_STRING = "";
    static public final int ERROR_HANDLING_MODE_EXCEPTION = 1;
    static public final int ERROR_HANDLING_MODE_RETURN_VALUE = 2;

    static public final int FONTS_PATH = 3;
    static public final String FONTS_PATH_NAME = "fonts";

    static public final int BD_PATH = 4;
    static public final String BD_PATH_NAME = "bd";

    static public final String RESOURCES_PATH_NAME = "icons";

    // This is null until setContext runs, so the methods that read it throw NullPointerException
    // if they are called first.
    private static Context appContext;

    // Stores the application context rather than the context passed in, so an activity given here
    // is not retained by this static field.
    static public void setContext(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    // Maps a file name to a raw resource name by removing every hyphen, lowercasing with a fixed
    // locale and dropping the text after the last dot. For example, "My-Icon.PNG" becomes "myicon"
    // and "a.b.png" becomes "a.b".
    @NonNull
    public static String getRawResourceName(@NonNull String sName) {
        sName = sName.replaceAll("-", "");
        sName = sName.toLowerCase(Locale.US);

        int nPos = sName.lastIndexOf('.');

        if (nPos != -1)
            sName = sName.substring(0, nPos);

        return sName;
    }

    // Looks up sName among this app's raw resources. An unknown name gives identifier 0, which
    // makes openRawResource throw Resources.NotFoundException. The caller owns the returned stream
    // and must close it.
    @NonNull
    public static InputStream getRawResource(@NonNull String sName) {
        Resources res   = appContext.getResources();
        int nIdentifier = res.getIdentifier(sName, "raw", appContext.getPackageName());
        return(res.openRawResource(nIdentifier));
    }

    // Does the same lookup in the resources of another installed package, reached through a
    // package context. If that package is missing or the name is unknown, the exception is printed
    // and null is returned.
    @Nullable
    public static InputStream getRawResourceFromExternalPackage(@NonNull String sName) {
        try {
            Context otherAppContext = appContext.createPackageContext("com.pelvera.android.pdf", Context.CONTEXT_IGNORE_SECURITY);
            Resources resources     = otherAppContext.getResources();
            int nIdentifier         = resources.getIdentifier(sName,"raw","com.pelvera.android.pdf");
            return resources.openRawResource(nIdentifier);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return(null);
    }

    // Closes one stream and prints any failure instead of throwing it; null is ignored.
    public static void closeSafely(@Nullable Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Closes each non-null element in order and carries on past failures. It then clears each
    // slot, so an array passed in directly holds only nulls afterwards.
    public static void closeSafely(@Nullable Closeable... xClosables) {
        if (xClosables == null)
            return;

        if(xClosables.length <= 0)
            return;

        for(int nCounter=0; nCounter < xClosables.length;nCounter++) {
            try {
                if(xClosables[nCounter] == null)
                    continue;

                xClosables[nCounter].close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            xClosables[nCounter] = null;
        }
    }

    // Parses hex text at two digits per byte, ignoring colons and spaces. For example, "0A:1F"
    // becomes "0A1F" and then the bytes 0x0A and 0x1F. Null or empty input gives an empty array.
    public static byte[] toByteArray(@Nullable String s) {
        if(TextUtils.isEmpty(s))
            return new byte[0];

        s = s.replace(":","");
        s = s.replace(" ","");
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    // Numbers are converted directly; anything else is parsed from its toString. Null or
    // unparseable input falls back to nDefault, so "2.5" gives 2.5 while "abc" gives nDefault.
    public static double SafeToDouble(@Nullable Object obj, float nDefault) {
        if(obj == null)
            return nDefault;

        if(obj instanceof Number)
            return ((Number)obj).doubleValue();

        try {
            return Double.parseDouble(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nDefault;
    }

    // Both paths truncate toward zero: a Double 3.9 and the string "3.9" both give 3, because text
    // is parsed as a double before the cast.
    public static int SafeToInt(@Nullable Object obj, int nDefault) {
        if(obj == null)
            return nDefault;

        if(obj instanceof Number)
            return ((Number)obj).intValue();

        try {
            return (int) Double.parseDouble(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nDefault;
    }

    public static double SafeToDouble(@Nullable Object obj) {
        return SafeToDouble(obj, 0);
    }

    public static int SafeToInt(@Nullable Object obj) {
        return SafeToInt(obj, 0);
    }

    // Resolves a file reference to an absolute path or URL. Empty input throws, and http or https
    // references are returned as given. Otherwise the separators are normalized, the prefix
    // markers are rewritten, and explicit relative or absolute paths are resolved against sPath.
    // Only bare names reach the nPath switch. sPath is appended without adding a separator, so it
    // should end with one.
    @NonNull
    public static String getAbsolutePath(@NonNull String sGUID, @NonNull String sPath, @NonNull String sFileAux, int nPath) {
        if(TextUtils.isEmpty(sFileAux)) {
            throw new NullPointerException("Empty parameter");
        }

        if(sFileAux.toLowerCase().startsWith("http://") || sFileAux.toLowerCase().startsWith("https://")) {
            return sFileAux;
        }

        sFileAux = fixPath(sFileAux, false);

        // "/##APP##/a.png" becomes "##APP##/a.png" and is handled as app-relative below.
        if (sFileAux.startsWith("/##APP##"))
            sFileAux = sFileAux.replace("/##APP##", "##APP##");

        // The iconos prefix is tested first because it also starts with the shorter prefix. Either
        // way the reference becomes app-relative, so a file under the iconos prefix ends up as
        // sPath + "icons/" + its name.
        if(sFileAux.startsWith("/rw/xone/iconos"))
            sFileAux = sFileAux.replace("/rw/xone/iconos", "##APP##/" + RESOURCES_PATH_NAME);
        else if(sFileAux.startsWith("/rw/xone"))
            sFileAux = sFileAux.replace("/rw/xone", "##APP##");

        // Replacing the marker with "." turns "##APP##/x" into "./x", which getFormatPathFile then
        // joins to sPath.
        if (sFileAux.startsWith("##APP##"))
            return getFormatPathFile(sPath, sFileAux.replace("##APP##", "."));

        if (sFileAux.startsWith("##FILESPATH##"))
            return getFilesPath(sGUID, sFileAux.replace("##FILESPATH##", "."));

        // getFormatPathFile returns an absolute path unchanged; a leading "./" or "../" is
        // stripped and the rest is joined to sPath.
        if (sFileAux.startsWith("./") || sFileAux.startsWith("/") || sFileAux.startsWith("../"))
            return getFormatPathFile(sPath, sFileAux);

        switch(nPath) {
            case RESOURCES_PATH:
                // A bare name is placed under the icons folder unless it already starts with it,
                // so "a.png" and "icons/a.png" both give sPath + "icons/a.png".
                if (sFileAux.startsWith(RESOURCES_PATH_NAME + "/"))
                    sFileAux = getFormatPathFile(sPath, sFileAux);
                else
                    sFileAux = getFormatPathFile(sPath, RESOURCES_PATH_NAME + "/" + sFileAux);
                break;
            case FILES_PATH:
                sFileAux = getFilesPath(sGUID, sFileAux);
                break;
            case FONTS_PATH:
                sFileAux = getFormatPathFile(sPath, FONTS_PATH_NAME + "/" + sFileAux);
                break;
            case BD_PATH:
                sFileAux = getFormatPathFile(sPath, BD_PATH_NAME + "/" + sFileAux);
                break;
            default:
                sFileAux = getFilesPath(sGUID, sFileAux);

                break;
        }
        return sFileAux;
    }

    // Joins sPathAux to sPath. A single leading "./" or "../" is dropped rather than resolved, so
    // "../a" gives sPath + "a". An absolute path ignores sPath entirely.
    @NonNull private static String getFormatPathFile(@NonNull String sPath, @NonNull String sPathAux) {
        final StringBuilder buffer = new StringBuilder(sPath);

        if(sPathAux == null)
            throw new NullPointerException("getFormatPathFile(): Empty parameter");

        if(sPathAux.startsWith("./")) {
            buffer.append(sPathAux.substring(2));
        } else if(sPathAux.startsWith("/")) {
            return sPathAux;
        } else if(sPathAux.startsWith("../")) {
            buffer.append(sPathAux.substring(3));
        } else {
            buffer.append(sPathAux);
        }

        return buffer.toString();
    }


    @NonNull private static String getFilesPath(@NonNull String sGUID, @NonNull String sPathAux) {
        // The base directory is computed first, so this throws IllegalStateException when external
        // storage is not mounted, even if sPathAux is absolute.
        final StringBuilder buffer = new StringBuilder(getAbsoluteFilePath(sGUID));

        if(sPathAux == null)
            throw new NullPointerException("getFilesPath(): Empty parameter");

        // A bare "." (left by "##FILESPATH##" on its own) gives the files directory itself.
        if(sPathAux.equals("."))
            return buffer.toString();

        if(sPathAux.startsWith("./")) {
            buffer.append(sPathAux.substring(2));
        } else if(sPathAux.startsWith("/")) {
            return sPathAux;
        } else if(sPathAux.startsWith("../")) {
            buffer.append(sPathAux.substring(3));
        } else {
            buffer.append(sPathAux);
        }

        return buffer.toString();
    }

    // Joins the external storage root, a fixed folder, "app_" plus the GUID, and "/files/". The
    // result always ends with a slash, so callers can append a file name directly.
    @NonNull
    public static String getAbsoluteFilePath(@NonNull String sGUID) {
        final StringBuilder buffer  = new StringBuilder();
        final String EXTSTORAGE     ="xone";
        final String state          = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state))
            throw new IllegalStateException("External storage not available");

        return buffer.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(EXTSTORAGE).append("/app_").append(sGUID).append("/files/").toString();
    }

    // Turns every backslash into a forward slash and optionally lowercases the result. The
    // recursive call sees no backslashes and so returns at once; for example, A\b.PNG with
    // bLowerCase gives "a/b.png".
    @NonNull public static String fixPath(@NonNull String sPrefixName, boolean bLowerCase) {
        String sFixedName;

        if(sPrefixName == null)
            throw new NullPointerException("fixPath(): Empty parameter");

        if (sPrefixName.contains("\\")) {
            sFixedName = sPrefixName.replace("\\", "/");

            return  (bLowerCase ? fixPath(sFixedName.toLowerCase(), bLowerCase) : fixPath(sFixedName, bLowerCase));
        }

        return (bLowerCase ? sPrefixName.toLowerCase() : sPrefixName);
    }

    public static String SafeToString(Object obj) {
        return SafeToString(obj, EMPTY_STRING);
    }

    // Returns defReturnValue only for null; any other object gives its toString.
    public static String SafeToString(@Nullable Object obj, @Nullable String defReturnValue) {
        if(obj == null)
            return defReturnValue;

        return obj.toString();
    }

    // Resolves the reference the same way as getAbsolutePath and wraps the result in a File; a URL
    // result is wrapped as it is.
    @NonNull
    public static File getFile(@NonNull String sGUID, @NonNull String sPath, @NonNull String sFileAux, int nPath) {
        final String sAux = getAbsolutePath(sGUID, sPath, sFileAux, nPath);

        if(TextUtils.isEmpty(sAux))
            throw new NullPointerException("getFile(): sPath == null");

        return new File(sAux);
    }

    // Streams the asset into xDestFile in 1024-byte chunks, overwriting any existing file, and
    // then checks that a regular file exists. Both streams are closed in the finally block whether
    // the copy succeeds or throws.
    public static void copyAssetFile(@NonNull AssetManager am, @NonNull String sSrcName, @NonNull File xDestFile) throws java.io.IOException {
        OutputStream out = null;
        InputStream in = null;

        try {
            in = am.open(sSrcName);
            out = new FileOutputStream(xDestFile);
            byte buffer[] = new byte[1024];
            int read;

            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);

            if(!xDestFile.exists())
                throw new IOException("copyAssetFile(): Cannot copy file " + xDestFile.getAbsolutePath());

            if(!xDestFile.isFile())
                throw new IOException("copyAssetFile(): " + xDestFile.getAbsolutePath() + " is not a file");

        } finally {
            closeSafely(out,in);
        }
    }

    //Reflection helpers
    @Nullable
    public static Method SafeGetMethod(@Nullable Class<?> xClass, @NonNull String sName, @Nullable Class<?>... parameterTypes) {
        // Tries public methods first, which include inherited ones, and then methods declared by
        // xClass itself at any access level. A name that matches neither gives null. A found
        // method is made accessible so that private methods can be invoked.
        if(xClass == null)
            return null;

        Method xMethod;

        try {
            xMethod = xClass.getMethod(sName, parameterTypes);
        } catch (NoSuchMethodException e) {
            try {
                xMethod = xClass.getDeclaredMethod(sName, parameterTypes);
            } catch (NoSuchMethodException e2) {
                return null;
            }
        }

        xMethod.setAccessible(true);

        return xMethod;
    }

    // Returns null for a null method, for void methods, and when access or the invoked method
    // fails. The result is cast unchecked, so a wrong T surfaces as a ClassCastException in the
    // caller.
    @Nullable
    public static <T> T SafeInvoke(@Nullable Object target, @Nullable Method xMethod, @Nullable Object... args) {
        if(xMethod == null)
            return null;

        try {
            // Null args means a no-argument call. For a varargs method, the args past the fixed
            // parameters are packed into an array of the varargs type, unless the last one already is
            // that array. Only access and target exceptions yield null; others, such as
            // IllegalArgumentException, propagate.
            if (args == null)
                return (T) xMethod.invoke(target);
            else if (xMethod.isVarArgs()) {
                Class<?>[] lstTypes = xMethod.getParameterTypes();
                int nFixed = lstTypes.length - 1;
                // If the caller has already passed the varargs array in the last position, the
                // arguments are used as given.
                if (args.length == lstTypes.length && lstTypes[nFixed].isInstance(args[nFixed]))
                    return (T) xMethod.invoke(target, args);
                // For example, for f(String, Object...) called with ("a", 1, 2), nFixed is 1, an
                // Object array {1, 2} is built, and the call receives {"a", {1, 2}}.
                Object xVarArgs = Array.newInstance(lstTypes[nFixed].getComponentType(), args.length - nFixed);
                for (int nIndex = nFixed; nIndex < args.length; nIndex++)
                    Array.set(xVarArgs, nIndex - nFixed, args[nIndex]);
                Object[] lstArgs = Arrays.copyOf(args, lstTypes.length, Object[].class);
                lstArgs[nFixed] = xVarArgs;
                return (T) xMethod.invoke(target, lstArgs);
            }
            else
                return (T) xMethod.invoke(target, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Uses the same public-then-declared lookup as SafeGetMethod, but for constructors, and makes
    // the constructor accessible when one is found.
    @Nullable
    public static Constructor<?> SafeGetConstructor(@Nullable Class<?> xClass, @Nullable Class<?>...parameterTypes) {
        if(xClass == null)
            return null;

        Constructor<?> xConstructor;

        try {
            xConstructor = xClass.getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            try {
                xConstructor = xClass.getDeclaredConstructor(parameterTypes);
            } catch (NoSuchMethodException e2) {
                return null;
            }
        }

        xConstructor.setAccessible(true);

        return xConstructor;
    }

    // Every exception, including one thrown by the constructor itself, is swallowed and reported
    // only as null.
    @Nullable
    public static <T> T SafeNewInstance(@Nullable Constructor<?> xConstructor, @Nullable Object...args) {
        if(xConstructor == null)
            return null;

        try {
            return (T)xConstructor.newInstance(args);
        } catch (Exception e) {
        }

        return(null);
    }

    // Returns false when a package named like this class's package is installed as a separate app,
    // and true when that lookup fails.
    public static boolean isXOnePDFEmbedded() {
        PackageManager pm = appContext.getPackageManager();

        try {
            if(pm.getPackageInfo("com.pelvera.android.pdf", 0) != null)
                return false;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return true;
    }

    // Writes a verbose-level log line under TAG.
    public static void DebugLog(@NonNull CharSequence sMessage) {
        Log.v(PdfTools.TAG, sMessage.toString());
    }

    // Apps targeting below API 24 get a file Uri, and so do files outside external storage. Files
    // inside external storage get a Uri from FileProviderTools under the authority "package name +
    // .provider". Canonical paths are compared so that symbolic links do not defeat the prefix
    // test.
    @NonNull
    public static Uri getFileUri(@NonNull Context xContext, @NonNull File xFile) throws IOException {
        if (getTargetSdkVersion(xContext) < Build.VERSION_CODES.N)
            return Uri.fromFile(xFile);

        File xExternalStorageDirectory = Environment.getExternalStorageDirectory();
        if(xExternalStorageDirectory == null)
            return Uri.fromFile(xFile);

        String sStoragePath = xExternalStorageDirectory.getCanonicalFile().getAbsolutePath();
        String sFilePath = xFile.getCanonicalFile().getAbsolutePath();

        if(!sFilePath.startsWith(sStoragePath))
            return Uri.fromFile(xFile);

        return FileProviderTools.getUriForFile(xContext, (xContext.getPackageName() + ".provider"), xFile);
    }

    // Reads targetSdkVersion from the application info, and falls back to API 7 with a log line
    // when any step yields null.
    public static int getTargetSdkVersion(@NonNull Context xContext) {
        Context xApplicationContext = xContext.getApplicationContext();
        if(xApplicationContext == null) {
            DebugLog("Error in getTargetSdkVersion(Context context), null context parameter passed. Returning default targetSdkVersion 7 (Android 2.1).");
            return Build.VERSION_CODES.ECLAIR_MR1;
        }

        Context xAppContext = xApplicationContext.getApplicationContext();
        if(xAppContext == null) {
            DebugLog("Error in getTargetSdkVersion(Context context), cannot obtain application context. Returning default targetSdkVersion 7 (Android 2.1).");
            return Build.VERSION_CODES.ECLAIR_MR1;
        }

        ApplicationInfo xAppInfo = xAppContext.getApplicationInfo();
        if(xAppInfo == null) {
            DebugLog("Error in getTargetSdkVersion(Context context), cannot obtain application info. Returning default targetSdkVersion 7 (Android 2.1).");
            return Build.VERSION_CODES.ECLAIR_MR1;
        }

        return xAppInfo.targetSdkVersion;
    }
}
