/*
 * Lists follow-up templates by name, each row with a delete label. The listener given to the
 * constructor is attached to every delete label together with the row's FlupTemplet as the view
 * tag. One shared listener can therefore read the tag to tell which template was tapped.
 */
package com.evrilin.yixin.flup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.bean.FlupTemplet;

import java.util.ArrayList;

/**
 * 随访列表
 *
 */
public class FlupTempleAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FlupTemplet> mContent;
    /**
     * May be null, in which case delete labels get neither a tag nor a listener.
     */
    private View.OnClickListener mOnClickListener;

    public FlupTempleAdapter(Context context, View.OnClickListener onClickListener) {
        mContext = context;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        int m = 0;
        if (mContent != null && !mContent.isEmpty())
            m = mContent.size();
        return m;
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        if (mContent != null && !mContent.isEmpty()) {
            // Clamps a past-the-end position to the last template; an unset or empty list returns
            // null.
            int tempIndex = position > mContent.size() - 1 ? mContent.size() - 1 : position;
            o = mContent.get(tempIndex);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and carry no template identity.
        return position;
    }

    public void setData(ArrayList<FlupTemplet> content) {
        mContent = content;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flup_templet_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.id_flup_templet_title = (TextView) convertView.findViewById(R.id.id_flup_templet_title);
            holder.id_flup_templet_del = (TextView) convertView.findViewById(R.id.id_flup_templet_del);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FlupTemplet flupTemplet = mContent.get(position);
        holder.id_flup_templet_title.setText(flupTemplet.getTemplateName());
        // The label reads "删除" (delete) and is set on every bind.
        holder.id_flup_templet_del.setText("删除");

        // Tag and listener are set again on every bind, so a reused row's label points at its
        // current template rather than the one it showed before.
        if (mOnClickListener != null) {
            holder.id_flup_templet_del.setTag(flupTemplet);
            holder.id_flup_templet_del.setOnClickListener(mOnClickListener);
        }
        return convertView;
    }

    /**
     * Temp ViewHolder
     *
     */
    private final class ViewHolder {
        TextView id_flup_templet_title;
        TextView id_flup_templet_del;
    }

}
