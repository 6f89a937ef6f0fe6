/*
 * Lists templates that can be added to a follow-up, each row with a name, a description and an add
 * button. The button carries the row's TemplateItem as its tag along with the shared click
 * listener from the constructor. Its text and enabled state follow the item's isAdded value.
 * getData hands back the held list, so the caller can read items and then pass a list to setData
 * to redraw.
 */
package com.evrilin.yixin.flup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.bean.TemplateItem;

import java.util.ArrayList;

/**
 * 选择随访清单
 *
 */
public class TemplateItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TemplateItem> mContent;
    /**
     * Shared by every row's button; may be null, in which case the buttons get tags but no
     * listener.
     */
    private View.OnClickListener mOnClickListener;

    public TemplateItemAdapter(Context context, View.OnClickListener onClickListener) {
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
            int tempIndex = position > mContent.size() - 1 ? mContent.size() - 1 : position;
            // A past-the-end position clamps to the last template, and an unset or empty list
            // returns null.
            o = mContent.get(tempIndex);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(ArrayList<TemplateItem> content) {
        mContent = content;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object given to setData, not a copy, or null before setData has run.
     */
    public ArrayList<TemplateItem> getData() {
        return mContent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.component_templatelist, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.id_flup_templatelist_templatename = (TextView) convertView.findViewById(R.id.id_flup_templatelist_templatename);
            holder.id_flup_templatelist_description = (TextView) convertView.findViewById(R.id.id_flup_templatelist_description);
            holder.id_flup_templatelist_op = (TextView) convertView.findViewById(R.id.id_flup_templatelist_op);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TemplateItem templateItem = mContent.get(position);
        holder.id_flup_templatelist_templatename.setText(templateItem.getTemplateName());
        holder.id_flup_templatelist_description.setText(templateItem.getDescription());
        // The tag is set whether or not a listener exists, so each bind points the button at the
        // row's current item.
        holder.id_flup_templatelist_op.setTag(templateItem);
        if (mOnClickListener != null) {
            holder.id_flup_templatelist_op.setOnClickListener(mOnClickListener);
        }
        // Only the exact string "1" counts as added; null or any other value shows the enabled 添加
        // button. Both branches set text and enabled state, so a reused row never keeps the other
        // state.
        if ("1".equals(templateItem.getIsAdded())) {
            holder.id_flup_templatelist_op.setText("已添加");
            // A disabled view receives no clicks, so the listener does not fire for items already
            // added.
            holder.id_flup_templatelist_op.setEnabled(false);
        } else {
            holder.id_flup_templatelist_op.setText("添加");
            holder.id_flup_templatelist_op.setEnabled(true);
        }
        return convertView;
    }

    /**
     * Temp ViewHolder
     *
     */
    private final class ViewHolder {
        TextView id_flup_templatelist_templatename;//模板名称
        TextView id_flup_templatelist_description;//描述
        TextView id_flup_templatelist_op;//添加按钮
    }

}
