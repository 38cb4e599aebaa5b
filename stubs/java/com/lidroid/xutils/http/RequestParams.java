// Stand-in for xUtils 2 (com.lidroid.xutils): headers and body of an HttpUtils request. The body
// is the entity if one is set, else a multipart form when a file was added, else a url-encoded
// form of the body parameters.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

    final List<String[]> headers = new ArrayList<String[]>();
    private String contentType;
    private HttpEntity bodyEntity;
    // {name, String value or File, MIME type of the file}
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();
    private boolean hasFile;
    private String boundary;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    // Sent as the Content-Type header in place of the body's own type.
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value, null});
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        bodyParams.add(new Object[]{name, file, mimeType != null ? mimeType : "application/octet-stream"});
        hasFile = true;
    }

    // The multipart boundary; without it one is generated.
    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    private String boundary() {
        if (boundary == null) boundary = UUID.randomUUID().toString().replace("-", "");
        return boundary;
    }

    // The Content-Type header to send, or null.
    String contentType() {
        if (contentType != null) return contentType;
        if (bodyEntity != null) {
            return bodyEntity.getContentType() == null ? null : bodyEntity.getContentType().getValue();
        }
        if (hasFile) return "multipart/form-data; boundary=" + boundary();
        return bodyParams.isEmpty() ? null : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    // The body bytes, or null when there is no body.
    byte[] body() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bodyEntity != null) {
            bodyEntity.writeTo(out);
        } else if (hasFile) {
            for (Object[] p : bodyParams) {
                write(out, "--" + boundary() + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"");
                if (p[1] instanceof File) {
                    write(out, "; filename=\"" + ((File) p[1]).getName() + "\"\r\nContent-Type: " + p[2]
                            + "\r\n\r\n");
                    Files.copy(((File) p[1]).toPath(), out);
                } else {
                    write(out, "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1]);
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary() + "--\r\n");
        } else if (!bodyParams.isEmpty()) {
            for (Object[] p : bodyParams) {
                write(out, (out.size() == 0 ? "" : "&") + URLEncoder.encode((String) p[0], "UTF-8") + "="
                        + URLEncoder.encode((String) p[1], "UTF-8"));
            }
        } else {
            return null;
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
