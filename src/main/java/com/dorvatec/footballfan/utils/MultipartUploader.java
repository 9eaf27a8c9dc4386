package com.dorvatec.footballfan.utils;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Streams a multipart/form-data POST straight to the connection as parts are added. Order:
 * construct, add fields and files, then call finishAndReadResponse once; the writer is closed
 * after that.
 */
public class MultipartUploader {
    private static final String TAG = "i";

    private final String boundary;

    private HttpURLConnection connection;
    private OutputStream outputStream;
    private PrintWriter writer;
    private String charset;

    /**
     * This constructor initializes a new HTTP POST request with content type
     * is set to multipart/form-data
     *
     * @param requestURL the URL to send the request to
     * @param charset    the charset of the form fields
     * @throws IOException
     */
    public MultipartUploader(final String requestURL, final String charset)
            throws IOException {
        // Allows network access on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // The policy applies to the calling thread and stays in effect after this object is done.
        StrictMode.setThreadPolicy(policy);

        this.charset = charset;

        // creates a unique boundary based on time stamp
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(60000);
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("User-Agent", "CodeJava Agent");
        connection.setRequestProperty("Test", "Bonjour");
        // Opening the output stream commits the request headers, so every setRequestProperty must
        // come before this line.
        outputStream = connection.getOutputStream();
        // Text goes through this auto-flushing writer in the given charset. File bytes bypass it
        // and go to outputStream, which is why the writer is flushed before and after raw writes.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return the response body in case the server returned
     * status OK, otherwise an exception is thrown.
     * @throws IOException
     */
    public String finishAndReadResponse() throws IOException {
        // Each part ended its own line, so only the closing delimiter "--" + boundary + "--" follows.
        writer.flush();
        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();

        // checks server's status code first
        try {
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {

                InputStream response = connection.getInputStream();

                // The response is decoded in the given charset, with an 8-character buffer.
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(response, charset), 8);


                StringBuilder sb = new StringBuilder();
                try {
                    String line = "";
                    while ((line = responseStreamReader.readLine()) != null) {
                        // Lines are rejoined with "\n", so a non-empty result always ends with "\n".
                        sb.append(line + "\n");
                    }
                } finally {
                    responseStreamReader.close();
                }
                return sb.toString();
            } else {
                // Any status other than 200 throws, including other 2xx codes.
                throw new IOException("Server returned non-OK status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Adds a form field to the request.
     *
     * @param name  - name of the form field
     * @param value - value of the form field
     */
    public void addFormField(final String name, final String value) {
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
        writer.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
        writer.append("\r\n");
        writer.append(value).append("\r\n");
        writer.flush();
    }

    /**
     * Adds a upload file section to the request.
     *
     * @param fieldName  - name of the form field
     * @param uploadFile - the file to upload
     * @throws IOException
     */
    public void addFilePart(final String fieldName, final File uploadFile)
            throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("Content-Type: " + (contentType != null ? contentType : "application/octet-stream")).append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            // Copies in 4096-byte chunks until read returns -1.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();
        } finally {
            inputStream.close();
        }

        writer.append("\r\n");
        writer.flush();
    }



    /**
     * Adds a header field to the request.
     *
     * @param name  - name of the header field
     * @param value - value of the header field
     */
    public void addHeader(String name, String value) {
        // Writes into the request body at the current position. HTTP headers can only be set in
        // the constructor, before the output stream opens.
        writer.append(name + ": " + value).append("\r\n");
        writer.flush();
    }


}
