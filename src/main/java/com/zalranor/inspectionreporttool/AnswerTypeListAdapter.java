package com.zalranor.inspectionreporttool;

/**
 * The answer choices of one question as the answer pager sees them: one page per answer.
 * AnswerTypeListPageAdapter is the pager adapter that implements it.
 */
public interface AnswerTypeListAdapter {

    int getCount();

    /**
     * position runs from 0 to getCount() - 1, one per answer page.
     */
    AnswerMappingModel getItem(int position);
}
