package dradeBex;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView nested in another list's row: it measures at the full height of its
 * rows, so all of them show inside the parent row instead of scrolling.
 */
public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
