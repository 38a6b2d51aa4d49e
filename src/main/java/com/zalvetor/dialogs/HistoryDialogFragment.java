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

public class HistoryDialogFragment extends androidx.fragment.app.c {

    View dialogView;
    HistoryCallbacks callbacks;
    List history;

    @Override
    public void B() {
        int height = d().getWindow().getAttributes().height;
        d().getWindow().setLayout(s().getDisplayMetrics().widthPixels, height);
        super.B();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        callbacks = (HistoryCallbacks) t().a(BaseCalcFragment.TAG);
        history = callbacks.getHistory();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(o());
        builder.setTitle(a(R.string.EXP_HISTORY));
        if ((history == null) || (history.size() == 0)) {
            builder.setMessage(a(R.string.NO_HISTORY)).setPositiveButton(a(R.string.CLOSE), null);
        } else {
            dialogView = q().getLayoutInflater().inflate(R.layout.history, null);

            RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new WrappableLinearLayoutManager(o()));
            recyclerView.setItemAnimator(null);
            recyclerView.setHasFixedSize(true);
            recyclerView.a(new LineDividerDecoration(o()));
            recyclerView.setAdapter(new HistoryAdapter(history, callbacks, this));

            builder.setView(dialogView);
            builder.setNegativeButton(a(R.string.CLEAR_HISTORY), new ClearHistoryClickListener(this));
            builder.setPositiveButton(a(R.string.CLOSE), new CloseClickListener(this));
        }
        return builder.create();
    }
}
