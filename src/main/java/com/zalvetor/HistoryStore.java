/*
 * Keeps up to 25 Expression entries and persists them in SharedPreferences under "history" as a
 * Java-serialized list. Its bytes are stored as an ISO-8859-1 string, which maps every byte to one
 * character and back. entries stays null until load finds stored data or addEntry runs, so
 * getEntries may return null and getEntryFromEnd needs a non-empty list.
 */
package com.zalvetor;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

public class HistoryStore {
    SharedPreferences prefs;
    String HISTORY_KEY;
    List<Expression> entries;

    HistoryStore(SharedPreferences prefs)
    {
        this.prefs = prefs;
        HISTORY_KEY = "history";
    }

    /**
     * Position 0 is the newest entry, 1 the one before it.
     */
    public Expression getEntryFromEnd(int position)
    {
        //len-1: last index
        int len = entries.size();
        return entries.get(len - position - 1);
    }

    public List<Expression> getEntries() { return entries; }

    public void addEntry(List<Input> in, Double ans, String date)
    {
        if(ans == null) ans = 0D;
        if(date == null) date = "";
        // The list is created lazily; at 25 entries the oldest is dropped first, so the size never
        // exceeds 25.
        if(entries == null)
            entries = new LinkedList<>();
        else
        if(entries.size() > 24)
            entries.remove(0);

        entries.add(new Expression(in, ans, date));
    }


    public void save()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            //encode as object stream and store in shared preference
            ObjectOutput out = new ObjectOutputStream(baos);
            out.writeObject(entries);
            out.close();
            String state = baos.toString("ISO-8859-1");
            // apply writes in the background; an IOException leaves the stored value unchanged.
            prefs.edit().putString(HISTORY_KEY, state).apply(); //async
        }  catch (IOException e) {}
    }

    public void load()
    {
        try
        {
            // Any decoding failure clears both memory and storage, so a bad stored value is not
            // read again.
            String state = prefs.getString(HISTORY_KEY, null);
            if (state != null)
            {
                ObjectInputStream ois = new ObjectInputStream(
                        new ByteArrayInputStream(state.getBytes("ISO-8859-1")));
                entries = (List<Expression>)ois.readObject();
                ois.close();
            }
            else entries = null;
        }
        catch (ClassNotFoundException | IOException | ClassCastException e2) {
            //stored data has an invalid format
            clear();
        }
        catch(Exception e) {
            clear();
        }
    }

    public void clear()
    {
        if(entries != null) entries.clear();
        prefs.edit().remove(HISTORY_KEY).apply();
    }

}
