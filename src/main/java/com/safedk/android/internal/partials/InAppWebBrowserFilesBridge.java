/*
 * Gates File.getPath for the in-app browser library behind FilesBridge.isFilesEnabled. When file
 * access is off, it returns an empty string in place of the real path.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;

public class InAppWebBrowserFilesBridge {

    public static String fileGetPath(File instance){
        Logger.d("InAppWebBrowserFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/InAppWebBrowserFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        if (FilesBridge.isFilesEnabled("inappbrowser.kokosoft.com")) {
            return instance.getPath();
        } else {
            // This returns a new empty String rather than null, so a caller that uses the result
            // directly gets no NullPointerException from this branch.
            return new String();
        }
    }
}
