/*
 * Holds one history row's views and turns a tap on the row into a selection, followed by closing
 * the dialog.
 */
package com.zalvetor.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetor.DisplayEditor;
import com.zalvetor.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public int position;
    final HistoryAdapter adapter;
    DisplayEditor display;
    TextView resultView;
    public HistoryViewHolder(HistoryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        display = (DisplayEditor) itemView.findViewById(R.id.historyItemDisplay);
        resultView = (TextView) itemView.findViewById(R.id.buttonHistoryItemResult);
        // The display editor gets the listener too, so taps that land on it also select the entry.
        display.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Passes the row position, whose newest-first order differs from the list index.
        adapter.callbacks.onHistoryItemSelected(position);
        adapter.fragment.dismiss();
    }

}
