/*
 * Stand-in for the maker UI kit page dots, phone style
 * (com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator): one dot per page of the
 * bound pager, the selected one highlighted.
 */
package com.huawei.uikit.phone.hwdotspageindicator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.uikit.hwviewpager.widget.HwViewPager;

public class HwDotsPageIndicator extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotGap;
    private int selectedColor = Color.rgb(0x25, 0x6F, 0xFF);
    private int unselectedColor = Color.LTGRAY;
    private HwViewPager viewPager;
    private int pageCount;
    private int selectedPage;

    public HwDotsPageIndicator(Context context) {
        this(context, null);
    }

    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwDotsPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotGap = 8 * density;
    }

    /** Binds the indicator to the pager: it shows the pager's pages and follows its page. */
    public void setViewPager(HwViewPager pager) {
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                HwDotsPageIndicator.this.onPageSelected(position);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        setPageCount(adapter == null ? 0 : adapter.getCount());
        onPageSelected(pager.getCurrentItem());
    }

    /** Sets how many dots there are. */
    public void setPageCount(int count) {
        pageCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter != null ? adapter.getCount() : pageCount;
    }

    /** Highlights the dot of the page. */
    public void onPageSelected(int position) {
        selectedPage = position;
        invalidate();
    }

    /** Highlights the dot of the page. */
    public void setSelectedPage(int position) {
        onPageSelected(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int width = Math.round(count * 2 * dotRadius + Math.max(0, count - 1) * dotGap) + getPaddingLeft()
                + getPaddingRight();
        int height = Math.round(2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        float total = count * 2 * dotRadius + (count - 1) * dotGap;
        float x = (getWidth() - total) / 2f + dotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == selectedPage ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, dotRadius, dotPaint);
            x += 2 * dotRadius + dotGap;
        }
    }
}
