/*
 * Draws a horizontal row of two to four labeled nodes joined by lines, marking progress up to a
 * selected node. onFinishInflate loads pixel sizes, colors and node bitmaps, then builds the
 * paints from them; setNodes stores the labels, advances the selection and measures each label's
 * text bounds, which onMeasure and onDraw both read. onDraw spaces node centers evenly between the
 * side paddings, picks a completed, current or pending bitmap for each node, writes each label
 * below its node, and records node edges so a second pass can draw the connecting lines. The
 * selection only ever moves forward.
 */
package com.huawei.draleria.client.view.carservice;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点进度视图
 *
 */
public class ProgressView extends View {
    /**
     * Holds two to four entries once setNodes succeeds and is empty before that.
     */
    private List<String> labels = new ArrayList<>();

    /**
     * Starts at 0, so the first node is drawn as current until a later index is accepted.
     */
    private int selectedIndex;

    private float strokeWidth;

    private float lineMargin;

    private float dashLength;

    private int primaryColor;

    private int secondaryColor;

    private float textSize;

    private Bitmap pendingNodeBitmap;

    private Bitmap completedNodeBitmap;

    private Bitmap currentNodeBitmap;

    private float nodeSize;

    private float labelOffset;

    private Paint pendingLinePaint;

    private Paint completedLinePaint;

    private Paint textPaint;

    private DashPathEffect dashEffect;

    private Paint bitmapPaint;

    /**
     * Copied from labelOffset; onMeasure adds it as extra height below the labels.
     */
    private float measureOffset;

    private float sidePadding;

    /**
     * Rebuilt in each onDraw: the first node adds its right edge, each middle node its left then
     * right edge, and the last node its left edge, so entries j-1 and j (j odd) bound the gap
     * between two neighbouring nodes.
     */
    private List<Float> nodePositions = new ArrayList<>();

    private List<Rect> textBounds = new ArrayList<>();

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initPaints() {
        pendingLinePaint = new Paint();
        // Intervals are dash then gap, with the gap half the dash: a dashLength of 12 draws 12
        // pixels and skips 6.
        dashEffect = new DashPathEffect(new float[] { dashLength, dashLength / 2 }, 0);
        pendingLinePaint.setStyle(Paint.Style.FILL);
        pendingLinePaint.setStrokeWidth(strokeWidth);
        pendingLinePaint.setColor(primaryColor);
        pendingLinePaint.setAntiAlias(true);
        pendingLinePaint.setPathEffect(dashEffect);
        completedLinePaint = new Paint();
        completedLinePaint.setStyle(Paint.Style.FILL);
        completedLinePaint.setStrokeWidth(strokeWidth);
        completedLinePaint.setColor(secondaryColor);
        completedLinePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(primaryColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    private void loadDimensions() {
        Resources res = getResources();
        strokeWidth = res.getDimensionPixelSize(R.dimen.progress_view_line_stroke_width);
        lineMargin = res.getDimensionPixelSize(R.dimen.progress_view_margin_between_nodes);
        dashLength = res.getDimensionPixelSize(R.dimen.progress_view_dash_length);
        nodeSize = res.getDimensionPixelSize(R.dimen.progress_view_node_size);
        textSize = res.getDimensionPixelSize(R.dimen.progress_view_text_size);
        labelOffset = res.getDimensionPixelSize(R.dimen.progress_view_label_offset);
        sidePadding = res.getDimensionPixelSize(R.dimen.progress_view_side_padding);
        measureOffset = labelOffset;
        primaryColor = res.getColor(R.color.color_progress_view_grey);
        secondaryColor = res.getColor(R.color.color_progress_view_blue);
        pendingNodeBitmap = loadBitmap(getContext(), R.drawable.ic_node_still);
        completedNodeBitmap = loadBitmap(getContext(), R.drawable.ic_node_completed);
        currentNodeBitmap = loadBitmap(getContext(), R.drawable.ic_node_current);
    }

    private Bitmap loadBitmap(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        // Renders the drawable at its intrinsic size; onDraw draws these bitmaps without scaling
        // them to nodeSize.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void measureTextBounds() {
        textBounds.clear();
        for (String label : labels) {
            Rect bounds = new Rect();
            // Uses textPaint, which exists only after onFinishInflate has run initPaints; one Rect
            // per label, index-aligned with labels.
            textPaint.getTextBounds(label, 0, label.length(), bounds);
            textBounds.add(bounds);
        }
    }

    /**
     * set nodes
     *
     * @param nodes nodes string list
     * @param selectedIndex filled nodes index
     * @return is success
     */
    public boolean setNodes(List<String> nodes, int selectedIndex) {
        // A rejected list returns false and leaves the earlier labels and selection as they were.
        if (nodes == null || nodes.size() < 2 || nodes.size() > 4) {
            Log.w("ProgressView ", "Invalid node list.");
            return false;
        }
        labels.clear();
        labels.addAll(nodes);
        // Labels are replaced first because setSelectedIndex checks against labels.size();
        // selectedIndex is not reset, so the index must still exceed the earlier selection to take
        // effect.
        this.setSelectedIndex(selectedIndex);
        measureTextBounds();
        invalidate();
        return true;
    }

    /**
     * set filled nodes index, only moves forward
     *
     * @param index selected index
     */
    public void setSelectedIndex(int index) {
        // Besides the range check, an index not above the current one is refused, e.g. with
        // selectedIndex 2 a call with 1 or 2 only logs a warning.
        if (index < 0 || index >= labels.size() || index <= selectedIndex) {
            Log.w("ProgressView ", "Invalid selected node index.");
            return;
        }
        this.selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (labels == null || labels.size() < 2 || textBounds == null || textBounds.size() < labels.size()) {
            Log.w("ProgressView ", "Invalid nodes or text info.");
            return;
        }
        // Example: width 400, sidePadding 20, nodeSize 40 and three labels give availableWidth 320
        // and segmentLength 160, so centers at 40, 200 and 360, the outer node edges at 20 and
        // 380.
        float availableWidth = getWidth() - 2 * sidePadding - nodeSize;
        float segmentLength = availableWidth / (labels.size() - 1);
        nodePositions.clear();
        float centerY = nodeSize / 2;
        for (int i = 0; i < labels.size(); i++) {
            float centerX;
            float textX;
            if (i == 0) {
                centerX = i * segmentLength + nodeSize / 2 + sidePadding;
                nodePositions.add(centerX + nodeSize / 2);
                // Example: a bounds centerX of 50 with a node center of 40 gives text x 50; a
                // bounds centerX below 40 keeps the node center.
                textX = Math.max(textBounds.get(i).centerX(), centerX);
            } else if (i == labels.size() - 1) {
                centerX = i * segmentLength + nodeSize / 2 + sidePadding;
                nodePositions.add(centerX - nodeSize / 2);
                // Continuing the example, center 360 with a bounds centerX of 50 gives 360 - (50 -
                // 20 - 20) = 350.
                textX = centerX - (textBounds.get(i).centerX() - sidePadding - nodeSize / 2);
            } else {
                centerX = i * segmentLength + nodeSize / 2 + sidePadding;
                nodePositions.add(centerX - nodeSize / 2);
                nodePositions.add(centerX + nodeSize / 2);
                textX = centerX;
            }
            float left = centerX - nodeSize / 2;
            float top = centerY - nodeSize / 2;
            // Nodes before the selection get the completed bitmap, the selected one the current
            // bitmap, later ones the pending bitmap; node tops sit at y 0.
            if (i < selectedIndex) {
                canvas.drawBitmap(completedNodeBitmap, left, top, bitmapPaint);
            } else if (i == selectedIndex) {
                canvas.drawBitmap(currentNodeBitmap, left, top, bitmapPaint);
            } else {
                canvas.drawBitmap(pendingNodeBitmap, left, top, bitmapPaint);
            }
            // The baseline is labelOffset below the node's bottom plus half the label's height.
            float textY = centerY + nodeSize / 2 + labelOffset + textBounds.get(i).height() / 2.0F;
            canvas.drawText(labels.get(i), textX, textY, textPaint);
        }
        // Line i joins node i-1 and node i through nodePositions entries j-1 and j, inset by
        // lineMargin at both ends; j steps by two because each gap uses a pair of entries.
        for (int i = 1, j = 1; i < labels.size() && j <= nodePositions.size(); i++, j += 2) {
            // Segments up to and including the selected node are solid in secondaryColor; later
            // ones are dashed in primaryColor.
            if (i <= selectedIndex) {
                canvas.drawLine(nodePositions.get(j - 1) + lineMargin, centerY,
                        nodePositions.get(j) - lineMargin, centerY, completedLinePaint);
            } else {
                canvas.drawLine(nodePositions.get(j - 1) + lineMargin, centerY,
                        nodePositions.get(j) - lineMargin, centerY, pendingLinePaint);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Dimensions must load first because initPaints reads strokeWidth, dashLength, textSize
        // and both colors.
        loadDimensions();
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: nodeSize 40, labelOffset 10 and a first label 20 high give 40 + 10 + 10 + 20 =
        // 80; before setNodes the label height is left out, and the width is taken from the spec
        // as given.
        int measuredHeight = (int) (nodeSize + labelOffset + measureOffset);
        if (textBounds != null && textBounds.size() != 0) {
            measuredHeight = measuredHeight + textBounds.get(0).height();
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }
}
