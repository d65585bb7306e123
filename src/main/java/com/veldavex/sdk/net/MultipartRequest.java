/*
 * Builds and sends a multipart/form-data request over HttpURLConnection, writing each part to the
 * connection as soon as it is added. The constructor opens the output stream, addFormField and
 * addFile append parts in call order, and finish writes the closing delimiter and reads the reply;
 * finish must come last because it closes the writer. The PrintWriter and the raw stream feed the
 * same connection, so text is flushed before raw bytes. A StringBuilder keeps a text copy of field
 * values and header lines for getBody.
 */
package com.veldavex.sdk.net;

import android.graphics.Bitmap;

import com.veldavex.sdk.SdkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MultipartRequest {
    private final String boundary;
    private HttpURLConnection connection;
    private String charset;
    private PrintWriter writer;
    private OutputStream outputStream;
    private StringBuilder body;

    public MultipartRequest(final String requestURL, final String charset) throws IOException {
        this.charset = charset;

        // The current time in milliseconds between "===" markers; it opens every part and the
        // closing delimiter.
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(SdkConfig.resolve(requestURL));
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("User-Agent", "VeldaVexAndroidSdk");

        // Opening the output stream connects, so request headers must all be set on the connection
        // before this line.
        outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);

        body = new StringBuilder();
    }

    public void addFormField(final String name, final String value) {
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append("\r\n");
        writer.append("Content-Type: text/plain; charset=" + charset).append(
                "\r\n");
        writer.append("\r\n");
        writer.append(value).append("\r\n");
        writer.flush();

        body.append("\r\n");
        body.append(value).append("\r\n");
    }

    /**
     * For addFile("image", "shot", bmp) the part is named image with filename shot.jpeg, its
     * Content-Type is guessed from that name, and the bitmap is compressed as JPEG at quality 100
     * straight into the raw stream.
     */
    public void addFile(final String fieldName, final String uploadFileName, final Bitmap uploadBitmap) throws IOException {
        String uploadFileNameWithExt = uploadFileName + ".jpeg";
        writer.append("--" + boundary).append("\r\n");
        writer.append(
                "Content-Disposition: form-data; name=\"" + fieldName
                        + "\"; filename=\"" + uploadFileNameWithExt + "\"")
                .append("\r\n");
        writer.append(
                "Content-Type: "
                        + URLConnection.guessContentTypeFromName(uploadFileNameWithExt))
                .append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append(
                "\r\n");
        writer.append("\r\n");
        // Without this flush, buffered header text could reach the stream after the image bytes.
        writer.flush();

        uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.flush();

        writer.append("\r\n");
        writer.flush();
    }

    public void addHeaderField(final String name, final String value) {
        writer.append(name + ": " + value).append("\r\n");
        writer.flush();

        body.append(name + ": " + value).append("\r\n");
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();

        writer.append("\r\n").flush();
        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();

        // Only 200 counts as success; any other status, 201 included, disconnects and throws
        // IOException.
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            // Lines are decoded with the platform default charset, not the charset passed to the
            // constructor.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
            connection.disconnect();
        } else {
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }

        return response;
    }

    public String getBody() {
        return body.toString();
    }
}
