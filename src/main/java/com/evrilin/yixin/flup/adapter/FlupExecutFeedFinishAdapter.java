/*
 * Feeds a list view with reviewed surgery-execution patient rows. The owner calls setData with a
 * list of FlupExecutFeedFinish beans, which replaces the held list and asks the list view to
 * redraw. The list view then pulls counts, items and row views through the BaseAdapter methods.
 * Each row shows avatar, patient name, age, sex, relation title and a labelled surgery time, and
 * row views are reused through a ViewHolder kept in the view tag.
 */
package com.evrilin.yixin.flup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.bean.FlupExecutFeedFinish;
import com.evrilin.yixin.utils.ImageLoader;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

/**
 * 手术执行已审患者兼管理页面
 *
 */
public class FlupExecutFeedFinishAdapter extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater when a new row must be built.
     */
    private Context mContext;
    /**
     * Null until setData is first called, and getCount reports 0 while it is null or empty.
     */
    private ArrayList<FlupExecutFeedFinish> mContent;

    public FlupExecutFeedFinishAdapter(Context context) {
        mContext = context;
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
            // A position past the end is clamped to the last index, so with 3 items position 5
            // returns item 2; an unset or empty list returns null.
            int tempIndex = position > mContent.size() - 1 ? mContent.size() - 1 : position;
            o = mContent.get(tempIndex);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever setData swaps in a list in a different
        // order.
        return position;
    }

    public void setData(ArrayList<FlupExecutFeedFinish> content) {
        mContent = content;
        // Without this the list view keeps showing the old count and rows.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its child views; a reused row reads them
        // back from the tag and skips every findViewById call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flup_execut_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.id_flup_initiating_pic = (ImageView) convertView.findViewById(R.id.id_flup_initiating_pic);
            holder.id_flup_initiating_title = (TextView) convertView.findViewById(R.id.id_flup_initiating_title);
            holder.id_flup_initiating_age = (TextView) convertView.findViewById(R.id.id_flup_initiating_age);
            holder.id_flup_initiating_sex = (TextView) convertView.findViewById(R.id.id_flup_initiating_sex);
            holder.id_flup_initiating_description = (TextView) convertView.findViewById(R.id.id_flup_initiating_description);
            holder.id_flup_initiating_time = (TextView) convertView.findViewById(R.id.id_flup_initiating_time);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FlupExecutFeedFinish tempFlupExecutFeedFinish = mContent.get(position);
        // The loader is built with the avatar view and the thumbnail value and is not kept; what
        // happens to the image is left to that class.
        new ImageLoader(holder.id_flup_initiating_pic, tempFlupExecutFeedFinish.getHeadThumb());
        holder.id_flup_initiating_title.setText(tempFlupExecutFeedFinish.getPatientName());
        holder.id_flup_initiating_age.setText(tempFlupExecutFeedFinish.getAge());
        holder.id_flup_initiating_sex.setText(tempFlupExecutFeedFinish.getSex());
        holder.id_flup_initiating_description.setText(tempFlupExecutFeedFinish.getRelationTitle());
        holder.id_flup_initiating_time.setText("手术时间：" + Utils.dateformat(tempFlupExecutFeedFinish.getSurgeryTime()));
        return convertView;
    }

    /**
     * Temp ViewHolder
     *
     */
    private final class ViewHolder {
        ImageView id_flup_initiating_pic;//头像
        TextView id_flup_initiating_title;//姓名
        TextView id_flup_initiating_age;//年龄
        TextView id_flup_initiating_sex;//性别
        TextView id_flup_initiating_description;//手术详情
        TextView id_flup_initiating_time;//手术时间
    }

}
