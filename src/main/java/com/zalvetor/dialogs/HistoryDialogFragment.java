/*
 * Shows the expression history in a dialog, taking it from the fragment registered under
 * BaseCalcFragment.TAG, which must implement HistoryCallbacks. The list is read once in onCreate.
 * onCreateDialog then shows a plain message when the list is empty, or otherwise a scrolling list
 * with clear and close buttons. Tapping a row selects that entry and dismisses the dialog through
 * the row holders.
 */
package com.zalvetor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetor.BaseCalcFragment;
import com.zalvetor.LineDividerDecoration;
import com.zalvetor.R;
import com.zalvetor.WrappableLinearLayoutManager;

import java.util.List;

public class HistoryDialogFragment extends androidx.fragment.app.DialogFragment {

    View dialogView;
    HistoryCallbacks callbacks;
    List history;

    @Override
    public void onResume() {
        int height = getDialog().getWindow().getAttributes().height;
        // Widens the dialog to the full screen width while keeping the height it already has.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels, height);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbacks = (HistoryCallbacks) getFragmentManager().findFragmentByTag(BaseCalcFragment.TAG);
        history = callbacks.getHistory();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.EXP_HISTORY));
        // A null or empty history gets a message and a close button that only dismisses the
        // dialog.
        if ((history == null) || (history.size() == 0)) {
            builder.setMessage(getString(R.string.NO_HISTORY)).setPositiveButton(getString(R.string.CLOSE), null);
        } else {
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.history, null);

            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new WrappableLinearLayoutManager(getContext()));
            // Rows are drawn without change animations, and the list is told that its own size
            // does not depend on the adapter's content.
            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new LineDividerDecoration(getContext()));
            recyclerView.setAdapter(new HistoryAdapter(history, callbacks, this));

            builder.setView(dialogView);
            // The clear button empties the history through the callbacks, and the dialog then
            // closes like it does for any alert button press.
            builder.setNegativeButton(getString(R.string.CLEAR_HISTORY), new ClearHistoryClickListener(this));
            builder.setPositiveButton(getString(R.string.CLOSE), new CloseClickListener(this));
        }
        return builder.create();
    }
}
