// Stand-in for xUtils 2 (com.lidroid.xutils): the response of HttpUtils.sendSync.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Unlike xUtils, where ResponseStream is itself an InputStream over the response, this stub offers
 * only readString.
 */
public class ResponseStream {

    private final URLConnection connection;

    public ResponseStream(URLConnection connection) {
        this.connection = connection;
    }

    // The whole body, decoded with the charset of its Content-Type (UTF-8 when none is named).
    public String readString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(connection.getInputStream(), out);
        return out.toString(charset(connection));
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        } finally {
            in.close();
        }
    }

    static String charset(URLConnection connection) {
        String type = connection.getContentType();
        int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        return i < 0 ? "UTF-8" : type.substring(i + 8).split(";")[0].replace("\"", "").trim();
    }
}
