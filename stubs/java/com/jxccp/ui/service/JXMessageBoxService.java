// Stand-in for the JiaXin customer-service IM SDK's UI kit (com.jxccp.ui, not served): the task
// that asks the IM service for the unread count of the message box.
package com.jxccp.ui.service;

import android.os.AsyncTask;

import com.jxccp.im.chat.manager.JXImManager;

public class JXMessageBoxService extends AsyncTask<Void, Void, Integer> {

    public interface MessageBoxListener {
        void onGetMessageCount(int unreadCount);
    }

    private volatile MessageBoxListener messageBoxListener;

    public void setMessageBoxListener(MessageBoxListener messageBoxListener) {
        this.messageBoxListener = messageBoxListener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return JXImManager.Message.getInstance().getMessageBoxUnreadCount();
    }

    @Override
    protected void onPostExecute(Integer unreadCount) {
        MessageBoxListener listener = messageBoxListener;
        if (listener != null) {
            listener.onGetMessageCount(unreadCount);
        }
    }
}
