package helperClass;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The answer pager of a question row: one page per answer, with tabLayout (set by the caller)
 * showing the answer names. selectedIndex is the answer chosen (-1 for none); the tab indicator
 * only shows while the current page is that answer. Tapping the tab of the shown page when it
 * is not yet chosen reports it to the page change listener as a selection.
 */
public class BannerViewPager extends ViewPager {
    public TabLayout tabLayout;
    private int selectedIndex = -1;
    private OnPageChangeListener pageChangeListener;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the answers, links the tabs and shows the chosen answer (the first page when none).
     */
    public void storeAdapter(PagerAdapter adapter, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        setAdapter(adapter);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(this);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (tab.getPosition() != BannerViewPager.this.selectedIndex && pageChangeListener != null) {
                        pageChangeListener.onPageSelected(tab.getPosition());
                    }
                }
            });
        }
        setCurrentItem(Math.max(selectedIndex, 0), false);
        showSelection();
    }

    /**
     * Makes the page now shown the chosen answer.
     */
    public void setSelection() {
        selectedIndex = getCurrentItem();
        showSelection();
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
        super.setOnPageChangeListener(listener);
    }

    private void showSelection() {
        if (tabLayout != null) {
            tabLayout.setSelectedTabIndicatorColor(selectedIndex == getCurrentItem() ? Color.parseColor("#E67E22") : Color.TRANSPARENT);
        }
    }
}
