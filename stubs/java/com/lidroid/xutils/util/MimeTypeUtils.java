// Stand-in for xUtils 2 (com.lidroid.xutils): the MIME type of a file name.
package com.lidroid.xutils.util;

import java.net.URLConnection;

public class MimeTypeUtils {

    // Guessed from the extension; "application/octet-stream" when unknown.
    public static String getMimeType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type != null ? type : "application/octet-stream";
    }
}
