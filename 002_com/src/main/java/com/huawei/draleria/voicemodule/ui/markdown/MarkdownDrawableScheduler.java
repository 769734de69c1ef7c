/*
 * Connects the markdown image spans in a TextView to that view, so drawables that load
 * asynchronously can redraw it. scheduleDrawables finds every MarkdownDrawableSpan in the current
 * text and gives each AsyncDrawable a DrawableCallbackImpl; all of them share one ViewInvalidator.
 * A detach listener calls clearDrawableCallbacks to disconnect them. Two view tags hold shared
 * state: the hash of the last scheduled text, which stops repeat work for unchanged text, and the
 * attach listener, which stops it being added twice. Callbacks redraw in place while a drawable
 * keeps its bounds, and re-set the text when its bounds change.
 */
package com.huawei.draleria.voicemodule.ui.markdown;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;

import io.noties.markwon.image.AsyncDrawable;

/**
 * To process the bitmap in markdown.
 *
 */
public class MarkdownDrawableScheduler {
    /**
     * The tag marks that a listener is already registered, so each view gets at most one. On
     * detach the listener disconnects the drawables, removes itself and clears the tag, so a later
     * schedule can register again.
     */
    private static void attachCleanupListener(TextView textView) {
        final Object tag = textView.getTag(R.id.markwon_drawables_scheduler);
        if (tag == null) {
            final TextView textView2 = textView;
            View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    //do nothing
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    clearDrawableCallbacks(textView2);
                    view.removeOnAttachStateChangeListener(this);
                    view.setTag(R.id.markwon_drawables_scheduler, null);
                }
            };
            textView.addOnAttachStateChangeListener(attachListener);
            textView.setTag(R.id.markwon_drawables_scheduler, attachListener);
        }
    }

    @Nullable
    private static MarkdownDrawableSpan[] getDrawableSpans(@NonNull TextView textView) {
        // Returns null for empty text or text that is not Spanned, so callers must handle null as
        // well as an empty array.
        CharSequence text = textView.getText();
        int length = 0;
        if (text != null) {
            length = text.length();
        }
        if (length == 0 || !(text instanceof Spanned)) {
            return null;
        }
        return (MarkdownDrawableSpan[]) ((Spanned) text).getSpans(0, length, MarkdownDrawableSpan.class);
    }

    private static boolean hasSameTextHash(TextView textView, int textHash) {
        Object tag = textView.getTag(R.id.markwon_drawables_scheduler_last_text_hashcode);
        return tag instanceof Integer && ((Integer) tag).intValue() == textHash;
    }

    /**
     * ScheduleDrawables operator for the markdown bitmap.
     *
     * @param textView Which view is showing the markdown
     */
    public static void scheduleDrawables(@NonNull TextView textView) {
        // Text whose hash matches the stored one was already scheduled, so nothing is redone. The
        // hash is stored before the span lookup, so text without spans is also skipped next time.
        int hashCode = textView.getText().hashCode();
        if (hasSameTextHash(textView, hashCode)) {
            return;
        }
        textView.setTag(R.id.markwon_drawables_scheduler_last_text_hashcode, Integer.valueOf(hashCode));
        MarkdownDrawableSpan[] drawableSpansArr = getDrawableSpans(textView);
        if (drawableSpansArr == null || drawableSpansArr.length == 0) {
            return;
        }
        attachCleanupListener(textView);
        setupDrawableCallbacks(textView, drawableSpansArr);
    }

    private static void setupDrawableCallbacks(TextView textView, MarkdownDrawableSpan[] drawableSpans) {
        // One invalidator is shared by all drawables of this view, so several size changes in a
        // row lead to a single text reset.
        ViewInvalidator viewInvalidator = new ViewInvalidator(textView);
        for (MarkdownDrawableSpan markdownDrawableSpan : drawableSpans) {
            AsyncDrawable anyDrawable = markdownDrawableSpan.getDrawable();
            anyDrawable.setCallback2(new DrawableCallbackImpl(textView, viewInvalidator, anyDrawable.getBounds()));
        }
    }

    /**
     * Cancel the ui refresh when the textview has been detached
     *
     * @param textView Which view is showing the markdown
     */
    public static void clearDrawableCallbacks(@NonNull TextView textView) {
        // A missing hash tag means nothing was scheduled or it was already cleared. Clearing the
        // tag lets the next scheduleDrawables run again, even for the same text.
        if (textView.getTag(R.id.markwon_drawables_scheduler_last_text_hashcode) == null) {
            return;
        }
        textView.setTag(R.id.markwon_drawables_scheduler_last_text_hashcode, null);
        MarkdownDrawableSpan[] drawableSpansArr = getDrawableSpans(textView);
        if (drawableSpansArr == null || drawableSpansArr.length <= 0) {
            return;
        }
        for (MarkdownDrawableSpan markdownDrawableSpan : drawableSpansArr) {
            markdownDrawableSpan.getDrawable().setCallback2((Drawable.Callback) null);
        }
    }

    private static class DrawableCallbackImpl implements Drawable.Callback {
        private final TextView view;
        private final Invalidator invalidator;
        private Rect cachedBounds;

        interface Invalidator {
            void invalidate();
        }

        private void invalidateDrawableOnMain(Drawable drawable) {
            invalidateDrawable(drawable);
        }

        DrawableCallbackImpl(@NonNull TextView textView, @NonNull Invalidator invalidator, Rect bounds) {
            this.view = textView;
            this.invalidator = invalidator;
            // getBounds returns the drawable's own Rect, so a copy is kept; otherwise later bound
            // changes could never be detected by comparison.
            this.cachedBounds = new Rect(bounds);
        }

        @Override
        public void invalidateDrawable(@NonNull Drawable drawable) {
            // Drawable callbacks can arrive off the main thread, so the work is reposted to the
            // view and the bounds check then runs on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                this.view.post(() -> this.invalidateDrawableOnMain(drawable));
                return;
            }
            Rect bounds = drawable.getBounds();
            // Changed bounds mean the size the span reported is stale, so the text is re-set to
            // force a new layout. For example, bounds going from 0x0 to 200x100 take this branch
            // once, and later frames with the same bounds only redraw.
            if (!this.cachedBounds.equals(bounds)) {
                this.invalidator.invalidate();
                this.cachedBounds = new Rect(bounds);
            } else {
                this.view.postInvalidate();
            }
        }

        @Override
        public void scheduleDrawable(@NonNull Drawable drawable, @NonNull Runnable runnable, long time) {
            // Converts the absolute uptime into a delay: a time 16 ms ahead of now is posted with
            // a 16 ms delay.
            this.view.postDelayed(runnable, time - SystemClock.uptimeMillis());
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable drawable, @NonNull Runnable runnable) {
            this.view.removeCallbacks(runnable);
        }
    }

    private static class ViewInvalidator implements DrawableCallbackImpl.Invalidator, Runnable {
        private final TextView view;

        ViewInvalidator(@NonNull TextView textView) {
            this.view = textView;
        }

        @Override
        public void invalidate() {
            // Removing any pending post first keeps at most one queued run per invalidator.
            this.view.removeCallbacks(this);
            this.view.post(this);
        }

        @Override
        public void run() {
            TextView textView = this.view;
            // Setting the same text again makes the TextView rebuild its layout, which picks up
            // the new drawable bounds.
            textView.setText(textView.getText());
        }
    }
}
