/*
 * Sends a feedback message as the body of an HTTP POST on a background thread and returns the
 * server's status code. If any step throws, it logs the exception to Crashlytics and returns null.
 */
package com.zalvetor;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the user's message, the second parameter, to the contact form URL, the first.
 */
class FeedbackTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // The message is encoded as UTF-8 to match the charset declared in the
                // Content-Type header, and the stream closes before the response code is read.
                out.write(params[1].getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }
}
