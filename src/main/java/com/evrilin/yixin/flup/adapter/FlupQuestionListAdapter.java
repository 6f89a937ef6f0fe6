/*
 * Supplies the option rows for one follow-up question and serves as the nested adapter inside
 * FlupQuestionAdapter. Each row shows one FlupQuestion.OptionList entry as its option text
 * followed by its next-question id.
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

import java.util.ArrayList;

/**
 * 随访列表问诊层选择层
 *
 */
public class FlupQuestionListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Null until setData; a question whose option list is null or empty gives a count of 0 and no
     * rows.
     */
    private ArrayList<FlupQuestion.OptionList> mContent;

    public FlupQuestionListAdapter(Context context) {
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
            // With 2 options, position 4 clamps to index 1.
            int tempIndex = position > mContent.size() - 1 ? mContent.size() - 1 : position;
            o = mContent.get(tempIndex);
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(ArrayList<FlupQuestion.OptionList> content) {
        mContent = content;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flup_question_list_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.id_flup_question_content = (TextView) convertView.findViewById(R.id.id_flup_question_content);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FlupQuestion.OptionList optionList = mContent.get(position);

        // Option text and next-question id are joined with " , ", so option A pointing to question
        // 7 reads "A , 7".
        holder.id_flup_question_content.setText(optionList.getOptions() + " , " + optionList.getNextQuestionId());

        return convertView;
    }

    /**
     * Temp ViewHolder
     *
     */
    private final class ViewHolder {
        TextView id_flup_question_content;
    }

}
