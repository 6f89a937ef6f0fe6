/*
 * Lists the answered questions of a follow-up report. Each row shows a one-based number, the
 * question title, and either an image group or a text line, chosen by the item's type. Type "5" is
 * treated as pictures and every other type as text. Both content views are hidden at the start of
 * each bind, and only the one that applies is shown again.
 */
package com.evrilin.yixin.flup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.bean.FlupReportQuestion;
import com.evrilin.yixin.utils.Utils;
import com.evrilin.yixin.view.MImageGroupView;

import java.util.ArrayList;

/**
 * 随访列表报告层
 *
 */
public class FlupReportQuestionAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FlupReportQuestion> mContent;

    public FlupReportQuestionAdapter(Context context) {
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
            int tempIndex = position > mContent.size() - 1 ? mContent.size() - 1 : position;
            o = mContent.get(tempIndex);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the held list and asks the list view to redraw, which makes it call getView again
     * for the visible rows.
     */
    public void setData(ArrayList<FlupReportQuestion> content) {
        mContent = content;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flup_report_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.id_flup_report_title_position = (TextView) convertView.findViewById(R.id.id_flup_report_title_position);
            holder.id_flup_report_title = (TextView) convertView.findViewById(R.id.id_flup_report_title);
            holder.id_flup_report_content = (TextView) convertView.findViewById(R.id.id_flup_report_content);
            holder.id_flup_report_pic = (MImageGroupView) convertView.findViewById(R.id.id_flup_report_pic);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are reused, so both content views are hidden first; otherwise a row that last
        // showed pictures would keep its image group visible when rebound to a text answer.
        holder.id_flup_report_pic.setVisibility(View.GONE);
        holder.id_flup_report_content.setVisibility(View.GONE);

        FlupReportQuestion flupReportQuestion = mContent.get(position);

        // Calling equals on the literal keeps a null type on the text branch instead of throwing.
        if ("5".equals(flupReportQuestion.getType())) {//图片类型
            if (!Utils.isNull(flupReportQuestion.getContent())) {
                // Content holds several image values separated by semicolons, so "a;b;c" hands
                // three entries to the image group.
                holder.id_flup_report_pic.create(flupReportQuestion.getContent().split(";"));
                holder.id_flup_report_pic.setVisibility(View.VISIBLE);
            } else {
                // A picture question with no content shows the text line cleared to empty, which
                // also wipes any text left from a reused row.
                holder.id_flup_report_content.setVisibility(View.VISIBLE);
                holder.id_flup_report_content.setText("");
            }
        } else {
            if (!Utils.isNull(flupReportQuestion.getContent())) {
                holder.id_flup_report_content.setText(flupReportQuestion.getContent());
            } else {
                // Clearing to empty matters on reused rows, where the view may still hold a
                // previous answer.
                holder.id_flup_report_content.setText("");
            }
            holder.id_flup_report_content.setVisibility(View.VISIBLE);
        }
        // Number and title sit in separate views; position 2 shows "3 . ".
        holder.id_flup_report_title_position.setText((position + 1) + " . ");
        holder.id_flup_report_title.setText(flupReportQuestion.getTitle());

        return convertView;
    }

    /**
     * Temp ViewHolder
     *
     */
    private final class ViewHolder {
        MImageGroupView id_flup_report_pic;
        TextView id_flup_report_title_position;
        TextView id_flup_report_title;
        TextView id_flup_report_content;
    }

}
