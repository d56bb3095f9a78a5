/*
 * Tries each listed FileProvider class in turn, skipping any that cannot be loaded or lacks a
 * static getUriForFile(Context, String, File). It calls the first match reflectively and returns
 * its URI.
 */
package com.pelvera.android.pdf;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Gets content URIs from the host's FileProvider. The plug-in doesn't link the host's support
 * library, so the provider class is looked up by name.
 */
public class FileProviderTools {
    private static final String[] FILE_PROVIDER_CLASSES = {
            "androidx.core.content.FileProvider",
            "android.support.v4.content.FileProvider"
    };

    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull String sAuthority, @NonNull File file) {
        // The AndroidX class is tried first, so when both libraries are present the older class is
        // never used.
        for (String sClassName : FILE_PROVIDER_CLASSES) {
            Method xMethod;
            try {
                xMethod = Class.forName(sClassName).getMethod("getUriForFile", Context.class, String.class, File.class);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                continue;
            }

            try {
                return (Uri) xMethod.invoke(null, context, sAuthority, file);
            } catch (InvocationTargetException e) {
                // The provider's own error, such as a file outside its paths, reaches the caller.
                Throwable cause = e.getCause();
                // Runtime errors are rethrown unchanged, such as the IllegalArgumentException that
                // PdfToolsTest expects. Checked ones are wrapped in IllegalStateException.
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        // Reached only when neither class is loadable with that method.
        throw new UnsupportedOperationException("getUriForFile(): No FileProvider class found");
    }
}
