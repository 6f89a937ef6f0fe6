/*
 * Feeds a list view with pending surgery-execution patient requests, held as FlupInitiating beans.
 * setData replaces the list and triggers a redraw, after which the list view asks for count, items
 * and row views. Each row shows avatar, name, age, sex, the surgery description from getSurgery
 * and the surgery time after its label, with child views cached in a ViewHolder stored in the
 * row's tag.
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
import com.evrilin.yixin.flup.bean.FlupInitiating;
import com.evrilin.yixin.utils.ImageLoader;
import com.evrilin.yixin.utils.Utils;

import java.util.ArrayList;

/**
 * 手术执行待审患者请求页面
 *
 */
public class FlupInitiatingAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so later edits the caller makes to the same list are seen by this
     * adapter; passing it to setData again is what triggers the redraw.
     */
    private ArrayList<FlupInitiating> mContent;

    public FlupInitiatingAdapter(Context context) {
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
            // Past-the-end positions clamp to the last item: with 4 requests, position 9 returns
            // index 3.
            int tempIndex = position > mContent.size() - 1 ? mContent.size() - 1 : position;
            o = mContent.get(tempIndex);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(ArrayList<FlupInitiating> content) {
        mContent = content;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A different row layout from the executed-patient list, but it uses the same child
            // view ids.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flup_initiating_listview_item, null);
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

        // Reads the list directly rather than through getItem, so the clamping in getItem does not
        // apply here.
        FlupInitiating tempFlupInitiating = mContent.get(position);
        new ImageLoader(holder.id_flup_initiating_pic, tempFlupInitiating.getHeadThumb());
        holder.id_flup_initiating_title.setText(tempFlupInitiating.getName());
        holder.id_flup_initiating_age.setText(tempFlupInitiating.getAge());
        holder.id_flup_initiating_sex.setText(tempFlupInitiating.getSex());
        // The description line shows the surgery text of the request.
        holder.id_flup_initiating_description.setText(tempFlupInitiating.getSurgery());
        holder.id_flup_initiating_time.setText("手术时间：" + Utils.dateformat(tempFlupInitiating.getSurgeryTime()));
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
