/*
 * Feeds the expression history into a list, with one row per entry and the newest entries at the
 * top. Each row draws the stored expression in a display editor and its answer in a text view.
 * Rows reach the history callbacks and the dialog through this adapter.
 */
package com.zalvetor.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetor.Expression;
import com.zalvetor.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    final HistoryDialogFragment fragment;
    final HistoryCallbacks callbacks;
    /**
     * Raw list of Expression items, whose size sets the row count.
     */
    List history;

    public HistoryAdapter(List history, HistoryCallbacks callbacks, HistoryDialogFragment fragment) {
        this.fragment = fragment;
        this.callbacks = callbacks;
        this.history = history;
    }

    public HistoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_row, parent, false);
        return new HistoryViewHolder(this, v);
    }

    public String formatAnswer(String originalAnswer) {
        if (originalAnswer.equals("Infinity")) {
            // Only the exact text "Infinity" becomes the infinity sign; "-Infinity" is left
            // unchanged.
            return "\u221e";
        }
        return originalAnswer;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    // Newest entries are shown first
    public void bindItem(HistoryViewHolder holder, int position) {
        try {
            // The holder keeps the row position, not the list index, and reports that position
            // when tapped.
            holder.position = position;
            // The list index is mirrored: with 5 entries, row 0 shows index 4 and row 4 shows
            // index 0.
            holder.display.setInputs(((Expression) history.get(history.size() - position - 1)).getList(), 0, false, true);
            holder.resultView.setText(" = " + formatAnswer(((Expression) history.get(history.size() - position - 1)).getAns()));
        } catch (Exception exception) {
        }
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
