// Stand-in for the JiaXin customer-service IM SDK's UI kit (com.jxccp.ui, not served): the list of
// workgroups to choose from; a tap on a row enters that workgroup.
package com.jxccp.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jxccp.im.chat.mcs.entity.JXWorkgroup;

import java.util.List;

public class JXWorkGroupAdapter extends BaseAdapter {

    public interface OnEnterGroupListener {
        void onEnter(String workgroupId, String displayName);
    }

    private final Context context;
    private final List<JXWorkgroup> workgroups;
    private OnEnterGroupListener onEnterGroupListener;

    public JXWorkGroupAdapter(Context context, List<JXWorkgroup> workgroups) {
        this.context = context;
        this.workgroups = workgroups;
    }

    public void setOnEnterGroupListener(OnEnterGroupListener onEnterGroupListener) {
        this.onEnterGroupListener = onEnterGroupListener;
    }

    @Override
    public int getCount() {
        return workgroups.size();
    }

    @Override
    public JXWorkgroup getItem(int position) {
        return workgroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        final JXWorkgroup workgroup = getItem(position);
        row.setText(workgroup.getDisplayName());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEnterGroupListener != null) {
                    onEnterGroupListener.onEnter(workgroup.getMcsId(), workgroup.getDisplayName());
                }
            }
        });
        return row;
    }
}
