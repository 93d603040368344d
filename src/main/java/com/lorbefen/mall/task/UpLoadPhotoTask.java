/*
 * Runs the upload on the AsyncTask worker thread. doInBackground stores the path, and upload
 * writes the multipart body and reads back the reply text. The result returns on the main thread,
 * through onPostExecute or, after cancel, through onCancelled. The listener, path and finish flag
 * are the only state. Set the listener before execute, since it is read only when the task ends.
 */
package com.lorbefen.mall.task;

import android.content.Context;
import android.os.AsyncTask;

import com.brilelia.lib.business.base.MKUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one image file (the path given to execute) to the image service MKUrl.URL_POST_IMG as
 * a multipart/form-data POST, file part "file". The service answers JSON, {"code":10000,
 * "data":{"url":...}} when stored; that reply goes to the listener's onPostExecute, whatever its
 * code, and the task then counts as finished. A failed upload (no file, a network error, a reply
 * that is not JSON) cancels the task: the listener's onCancelled is called with null.
 */
public class UpLoadPhotoTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * The Content-Type header and the body delimiters both use this value, and they must match for
     * the server to find the part.
     */
    private static final String BOUNDARY = "----UpLoadPhotoTaskBoundary";
    private static final String LINE_END = "\r\n";

    private onUploadListener listener;
    private String path;
    /**
     * Set only in onPostExecute, on the main thread. It stays false while the task runs and when
     * it is cancelled.
     */
    private boolean finish;

    public interface onUploadListener {
        void onPostExecute(JSONObject result, UpLoadPhotoTask task);

        void onCancelled(JSONObject result, UpLoadPhotoTask task);
    }

    /**
     * The context is not kept: the upload needs none.
     */
    public UpLoadPhotoTask(Context context) {
    }

    public void setListener(onUploadListener listener) {
        this.listener = listener;
    }

    /** The file this task uploads (set when it is executed). */
    public String getPath() {
        return path;
    }

    /** True once the service has answered and the listener got the reply. */
    public boolean isFinish() {
        return finish;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Only the first argument is used, so execute must be given at least one path.
        path = params[0];
        try {
            return new JSONObject(upload(new File(path)));
        } catch (IOException | JSONException e) {
            // cancel(false) does not interrupt this thread. It only marks the task, so AsyncTask
            // then calls onCancelled rather than onPostExecute with the null returned here.
            cancel(false);
            return null;
        }
    }

    private String upload(File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(MKUrl.URL_POST_IMG).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // Body layout: the opening boundary line, the part headers, a blank line, the raw file
            // bytes, then a CRLF and the closing boundary with two trailing dashes.
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(("--" + BOUNDARY + LINE_END).getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
            // The part is always labelled image/jpeg, whatever format the file really has.
            out.write(("Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
            // A missing file makes FileInputStream throw FileNotFoundException. That is an
            // IOException, so doInBackground turns it into a cancel.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Status 400 and above reads the error stream, so an error body that is JSON still
            // reaches onPostExecute. Only a missing stream or a non-JSON body cancels the task.
            InputStream response = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (response == null) {
                throw new IOException("no reply, HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = response.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                response.close();
            }
            // The reply is decoded as UTF-8, whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every exception path, releasing the connection.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        finish = true;
        if (listener != null) {
            listener.onPostExecute(result, this);
        }
    }

    @Override
    protected void onCancelled(JSONObject result) {
        if (listener != null) {
            listener.onCancelled(result, this);
        }
    }
}
