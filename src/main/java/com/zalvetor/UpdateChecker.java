/*
 * Runs the version check off the main thread, then acts on the reply on the main thread.
 * doInBackground fetches the reply text from the fragment's version URL. onPostExecute parses that
 * text, records the update URL on the fragment, and then either shows the update dialog or falls
 * back to maybeShowAskFor. Any failure while fetching yields null, which ends the check with no
 * prompt at all.
 */
package com.zalvetor;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.zalvetor.dialogs.UpdateDialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads "versionCode;updateUrl" from the version server and offers an update
 * when the installed version is older.
 */
class UpdateChecker extends AsyncTask<String, Void, String> {

    final BaseCalcFragment fragment;

    UpdateChecker(BaseCalcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchVersionInfo(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showUpdate(result);
    }

    protected String fetchVersionInfo(String... params) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            URL url = new URL(fragment.versionUrl);
            // This value is sent in the User-Agent header and stays "unknown" when the package
            // lookup fails.
            String versionCode = "unknown";
            try {
                versionCode = "" + fragment.getContext().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.addRequestProperty("User-Agent", System.getProperty("http.agent") + " KingCalc Ver: " + versionCode);
            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined with no separator, so a two-line reply arrives as one
                    // string.
                    stringBuffer.append(line);
                }
            } catch (IOException e) {
                return null;
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            // Any error while opening or reading the connection, including a malformed URL,
            // returns null.
            return null;
        }
        return stringBuffer.toString();
    }

    protected void showUpdate(String result) {
        try {
            // A null or empty reply returns without calling maybeShowAskFor.
            if ((null == result) || ("".equals(result))) {
                return;
            }
            String[] parts = result.split(";");
            int version;
            try {
                // For the reply "42;<url>", parts[0] is "42"; a first field that is not numeric
                // returns without any prompt.
                version = Integer.parseInt(parts[0]);
            } catch (Exception e1) {
                return;
            }
            try {
                // A reply with no second field, such as "42", also returns here.
                if ((parts.length < 2) || (parts[1] == null)) {
                    return;
                }
                // The URL is stored before the version comparison, so it is kept even when no
                // update is needed.
                fragment.updateUrl = parts[1];
                int versionCode;
                try {
                    versionCode = fragment.getContext().getPackageManager().getPackageInfo(fragment.getContext().getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }
                // With an installed code of 40 and a server version of 42, the dialog is offered;
                // with an installed code of 42, control falls through to maybeShowAskFor.
                if (versionCode < version) {
                    // The dialog is skipped while the calculator fragment is not visible, and the
                    // method still returns without the fallback prompt.
                    if (BaseCalcFragment.fragmentVisible) {
                        com.crashlytics.android.Crashlytics.log("Showing update dialog");
                        UpdateDialogFragment dialog = new UpdateDialogFragment();
                        if (fragment.updateUrl != null) {
                            dialog.setUpdateUrl(fragment.updateUrl);
                        }
                        dialog.show(fragment.getFragmentManager(), "update");
                    }
                    return;
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // Reached when no update is needed or when an exception was swallowed above.
        fragment.maybeShowAskFor();
    }
}
