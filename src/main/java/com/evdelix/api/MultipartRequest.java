/*
 * Volley request that uploads one file plus text fields as a multipart/form-data POST and returns
 * the raw answer text. Volley calls getBody when it sends, so the file is read at that moment,
 * wholly into memory. Each part opens with the boundary made at construction, and the body ends
 * with the closing boundary. Answers are never cached.
 */
package com.evdelix.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/**
 * POST of a multipart/form-data body: the string fields, then the file as the part "image". The
 * answer is handed over as text. An unreadable file fails the request through the error listener.
 */
public class MultipartRequest extends Request<String> {

    private static final String FILE_PART_NAME = "image";

    private final Response.Listener<String> mListener;
    private final File mFile;
    private final Map<String, String> mParams;
    /**
     * Built from the current time, so each request gets its own; the server splits the body on it,
     * so it must not occur inside field values or file bytes.
     */
    private final String boundary = "----evdelix" + System.currentTimeMillis();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            File file, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFile = file;
        mParams = params;
        // Upload answers stay out of Volley's disk cache.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    // Example: params {trip_id: "7"} give "--B\r\nContent-Disposition: form-data;
                    // name="trip_id"\r\n\r\n7\r\n", with B the boundary.
                    write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            if (mFile != null) {
                // For photo.jpg this gives image/jpeg; names it cannot map get
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(mFile.getName());
                write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE_PART_NAME
                        + "\"; filename=\"" + mFile.getName() + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                InputStream in = new FileInputStream(mFile);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // CRLF ends the file bytes before the next boundary line.
                write(bos, "\r\n");
            }
            // With no params and no file, the body is just this closing line.
            write(bos, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Volley hands an exception thrown here to the error listener.
            throw new IllegalStateException("cannot read " + mFile, e);
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Header text is encoded as UTF-8; file bytes are copied unchanged.
        bos.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the answer's Content-Type, or UTF-8 when it names none; an
            // unknown charset falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
