/*
 * Checks the history dialog by pressing keys in the running app, and checks HistoryStore directly
 * against the default shared preferences. The dialog tests compute expressions, open history and
 * lay out its RecyclerView by hand so its rows exist, then read or tap those rows. The store tests
 * cover the 25-entry cap, the order, saving and loading, corrupt stored text, and clearing on the
 * first run of this version.
 */
package com.zalvetor;

import static com.zalvetor.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/** The history dialog and the store behind it, through the running app. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static AlertDialog openHistory(CalcApp app) {
        app.press(buttonHistory);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static RecyclerView list(AlertDialog dialog) {
        RecyclerView list = dialog.findViewById(recycler);
        // Measuring and laying out the list by hand creates the child rows that row and the click
        // test reach through getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        return list;
    }

    private static String row(RecyclerView recycler, int position) {
        return ((TextView) recycler.getChildAt(position).findViewById(buttonHistoryItemResult)).getText().toString();
    }

    @Test
    public void listsPastExpressionsNewestFirst() {
        CalcApp app = CalcApp.start();
        // This gives two results, 5 and then 20. The newer one is listed first, so row 0 is 20 and
        // row 1 is 5.
        app.press(button2, buttonPlus, button3, buttonEquals, buttonClear, button4, buttonMultiply, button5, buttonEquals);
        AlertDialog dialog = openHistory(app);
        assertEquals(app.activity.getString(R.string.EXP_HISTORY), org.robolectric.Shadows.shadowOf(dialog).getTitle());
        RecyclerView recycler = list(dialog);
        assertTrue(recycler.getLayoutManager() instanceof WrappableLinearLayoutManager);
        assertTrue(recycler.getItemDecorationAt(0) instanceof LineDividerDecoration);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals(" = 20", row(recycler, 0));
        assertEquals(" = 5", row(recycler, 1));
    }

    @Test
    public void tappingARowLoadsIt() {
        CalcApp app = CalcApp.start();
        app.press(button2, buttonPlus, button3, buttonEquals, buttonClear, button4, buttonMultiply, button5, buttonEquals);
        AlertDialog dialog = openHistory(app);
        // Row 1 is the older entry. Tapping it closes the dialog and loads the expression 2 + 3
        // back into the display, not just its answer.
        list(dialog).getChildAt(1).performClick();
        CalcApp.idle();
        assertFalse(dialog.isShowing());
        assertEquals("2 + 3", CalcApp.shown());
        app.press(buttonEquals);
        assertEquals("5", CalcApp.shown());
    }

    @Test
    public void clearAndEmptyHistory() {
        CalcApp app = CalcApp.start();
        AlertDialog empty = openHistory(app);
        assertEquals(app.activity.getString(R.string.NO_HISTORY), org.robolectric.Shadows.shadowOf(empty).getMessage());
        // With no entries, the dialog shows a message and a Close button as its positive button.
        assertEquals(app.activity.getString(R.string.CLOSE), empty.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CalcApp.idle();

        app.press(button2, buttonPlus, button3, buttonEquals);
        AlertDialog dialog = openHistory(app);
        // The negative button empties the history, and reopening the dialog then shows the empty
        // message.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CalcApp.idle();
        assertEquals(0, app.calc().getHistory().size());
        assertEquals(app.activity.getString(R.string.NO_HISTORY),
                org.robolectric.Shadows.shadowOf(openHistory(app)).getMessage());
    }

    @Test
    public void historyIsKeptAcrossStarts() {
        CalcApp app = CalcApp.start();
        app.press(button2, buttonPlus, button3, buttonEquals);
        app.controller.pause().stop().destroy();
        // Dropping the statics before restarting forces the history to be read back from
        // preferences, so finding the one entry shows it was stored.
        CalcApp.resetStatics();
        CalcApp again = CalcApp.restart();
        assertEquals(1, again.calc().getHistory().size());
        assertEquals("5", ((Expression) again.calc().getHistory().get(0)).getAns());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static HistoryStore storeWith(int count) {
        HistoryStore store = new HistoryStore(prefs());
        store.load();
        for (int i = 0; i < count; i++) {
            // Each entry holds one digit input and an answer equal to its index, so an answer
            // tells where the entry was added.
            store.addEntry(new ArrayList<>(Collections.singletonList(new Input(BaseCalcFragment.ButtonType.DIGIT, ID.DIGIT_1))), null, "" + i);
        }
        return store;
    }

    @Test
    public void storeKeepsTheNewest25InOrder() {
        HistoryStore store = storeWith(30);
        assertEquals(25, store.getEntries().size());
        // Of 30 entries the oldest five, 0 through 4, are dropped. The newest is "29" and the 25th
        // from the end is "5".
        assertEquals("29", store.getEntryFromEnd(0).getAns());
        assertEquals("5", store.getEntryFromEnd(24).getAns());
        store.save();
        HistoryStore read = new HistoryStore(prefs());
        read.load();
        assertEquals(25, read.getEntries().size());
        assertEquals("29", read.getEntryFromEnd(0).getAns());
    }

    @Test
    public void corruptStoredHistoryIsWiped() {
        // Text that is not a serialized history leaves the loaded entries null and removes the
        // stored key.
        prefs().edit().putString("history", "not a history").commit();
        HistoryStore store = new HistoryStore(prefs());
        store.load();
        assertNull(store.getEntries());
        assertFalse(prefs().contains("history"));
    }

    @Test
    public void firstRunOfThisVersionClearsOldHistory() {
        // Three entries are saved before start, and the first run of this version must empty them
        // and store firstRun2.0 as false.
        storeWith(3).save();
        CalcApp app = CalcApp.start();
        assertEquals(0, app.calc().getHistory().size());
        assertFalse(prefs().getBoolean("firstRun2.0", true));
    }
}
