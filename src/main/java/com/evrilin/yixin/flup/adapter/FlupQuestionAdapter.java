/*
 * Lists follow-up questions, each row showing a numbered title above a nested MListView of that
 * question's options. getView builds a fresh FlupQuestionListAdapter for every bind, fills it from
 * the question's option list and attaches it to the nested list. As a result the nested options
 * always belong to the row's current question, even on reused rows.
 */
package com.evrilin.yixin.flup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.flup.bean.FlupQuestion;
import com.evrilin.yixin.view.MListView;

import java.util.ArrayList;

/**
 * 随访列表问诊层
 *
 */
public class FlupQuestionAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and also handed to each nested FlupQuestionListAdapter.
     */
    private Context mContext;
    private ArrayList<FlupQuestion> mContent;

    public FlupQuestionAdapter(Context context) {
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
            // Clamps a past-the-end position to the last question; an unset or empty list returns
            // null.
            int tempIndex = position > mContent.size() - 1 ? mContent.size() - 1 : position;
            o = mContent.get(tempIndex);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(ArrayList<FlupQuestion> content) {
        mContent = content;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flup_question_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.id_flup_question_list = (MListView) convertView.findViewById(R.id.id_flup_question_list);
            holder.id_flup_question_title = (TextView) convertView.findViewById(R.id.id_flup_question_title);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FlupQuestion flupQuestion = mContent.get(position);

        // A new inner adapter per bind means no option list carries over from the question a
        // reused row showed before; the cost is one adapter object per getView call.
        FlupQuestionListAdapter adapter = new FlupQuestionListAdapter(mContext);
        adapter.setData(flupQuestion.getOptionList());
        holder.id_flup_question_list.setAdapter(adapter);
        // Numbering is one-based: position 0 with title T shows "1 . T".
        holder.id_flup_question_title.setText((position + 1) + " . " + flupQuestion.getTitle());
        return convertView;
    }

    /**
     * Temp ViewHolder
     *
     */
    private final class ViewHolder {
        MListView id_flup_question_list;
        TextView id_flup_question_title;
    }

}
