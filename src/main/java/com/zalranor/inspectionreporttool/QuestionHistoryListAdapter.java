package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import renviVik.HistoryDAO;

/**
 * The questions of a section as answered in one past inspection: statement, answer (the free
 * text when given), comment and risk score in its colour.
 */
public class QuestionHistoryListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QuestionModel> questions;

    public QuestionHistoryListAdapter(Context context, long inspId, int sectionId) {
        this.context = context;
        questions = new HistoryDAO(context).getQuesHistory(inspId, sectionId);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public QuestionModel getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.question_history_row, parent, false);
        }
        QuestionModel question = questions.get(position);
        ((TextView) row.findViewById(R.id.txtQuestion)).setText((position + 1) + ". " + question.getQuesStat());
        String answer = question.getFreeText() != null && !question.getFreeText().isEmpty()
                ? question.getFreeText() : question.getAnswerName();
        ((TextView) row.findViewById(R.id.txtAnswer)).setText(answer);
        TextView txtComment = (TextView) row.findViewById(R.id.txtComment);
        txtComment.setText(question.getComment());
        txtComment.setVisibility(question.getComment() == null || question.getComment().isEmpty() ? View.GONE : View.VISIBLE);
        TextView txtScore = (TextView) row.findViewById(R.id.txtQuesRiskScore);
        txtScore.setText(question.getRiskScorecode());
        int colour = context.getResources().getColor(R.color.list_divider_bg);
        try {
            colour = Color.parseColor(question.getColorCode());
        } catch (RuntimeException e) {
            // No score given then: the plain colour.
        }
        txtScore.setBackgroundColor(colour);
        row.findViewById(R.id.viewRiskColour).setBackgroundColor(colour);
        return row;
    }
}
