/*
 * Gives the answer pager one centred text page per answer, and uses the same answer name as the
 * tab title. The pager calls instantiateItem to add a page to its container and later destroyItem
 * to remove it. The page view itself is returned as the key object, so isViewFromObject only has
 * to compare identity.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over the answers of one question: each page (and its tab) shows one answer's
 * name.
 */
public class AnswerTypeListPageAdapter extends PagerAdapter implements AnswerTypeListAdapter {
    private Context context;
    private List<AnswerMappingModel> answers;

    public AnswerTypeListPageAdapter(Context context, List<AnswerMappingModel> answers) {
        this.context = context;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of calling size on
        // null.
        return answers == null ? 0 : answers.size();
    }

    @Override
    public AnswerMappingModel getItem(int position) {
        return answers.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return answers.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setTextSize(16);
        page.setTextColor(Color.BLACK);
        page.setText(answers.get(position).getName());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the TextView that instantiateItem added, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
