package com.belbevo.plicker.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.belbevo.plicker.domains.tables.CircularModel;
import com.belbevo.plicker.domains.tables.MessageResponseModel;

import java.util.List;

/**
 * Counts the unread circulars (kind 0) or messages (kind 2) of the list it is given, saves the
 * count as preference "BadgeCount" + kind and reports onSuccess(count, kind) on the main thread.
 */
public class BadgeCounterAsync extends AsyncTask<List<?>, Void, Integer> {

    private final int kind;
    private final Listeners.CommonListener listener;

    public BadgeCounterAsync(Context context, int kind, Listeners.CommonListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(List<?>... lists) {
        int count = 0;
        if (lists.length > 0 && lists[0] != null) {
            for (Object entry : lists[0]) {
                if (entry instanceof CircularModel.Circular && !((CircularModel.Circular) entry).isRead()
                        || entry instanceof MessageResponseModel.Message && !((MessageResponseModel.Message) entry).isRead()) {
                    count++;
                }
            }
        }
        PreferenceService.getInstance().putString("BadgeCount" + kind, String.valueOf(count));
        return count;
    }

    @Override
    protected void onPostExecute(Integer count) {
        listener.onSuccess(count, kind);
    }
}
