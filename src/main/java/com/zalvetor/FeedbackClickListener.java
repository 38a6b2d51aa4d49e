/*
 * When the dialog button is clicked, sends the text typed into the feedback field to a fixed
 * endpoint through FeedbackTask.
 */
package com.zalvetor;

import android.content.DialogInterface;
import android.widget.EditText;

class FeedbackClickListener implements DialogInterface.OnClickListener {

    final BaseCalcFragment fragment;
    final EditText feedbackField;

    FeedbackClickListener(BaseCalcFragment fragment, EditText feedbackField) {
        this.fragment = fragment;
        this.feedbackField = feedbackField;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        String feedback = feedbackField.getText().toString();

        // Empty text sends nothing; text made only of spaces is still sent, because it is not
        // trimmed.
        if (feedback.length() == 0) {
            return;
        }
        FeedbackTask feedbackTask = new FeedbackTask();
        // FeedbackTask receives the endpoint first and the feedback text second.
        feedbackTask.execute("http://www.app-site.example/contactus.php", feedback);
    }

}
