/*
 * Edit text whose input connection routes single-character backspaces to a delete listener instead
 * of editing the text. Soft keyboards may delete through deleteSurroundingText rather than key
 * events. The wrapped connection therefore turns a one-before, zero-after deletion into a DEL down
 * and up pair. sendKeyEvent then consumes the DEL down by calling the listener when one is set.
 */
package com.huawei.draleria.mdmp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 验证码输入框
 *
 */
public class PinNumberEditText extends EditText {
    private OnDelKeyEventListener delKeyEventListener;

    public PinNumberEditText(Context context) {
        super(context);
    }

    public PinNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The framework connection is kept as the target, so every call not overridden below
        // passes straight to it.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // 使用包装类，在InputConnection添加DEL键的监听
        return new DeleteKeyInputConnection(connection, true);
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // 判断这次传过来的数据是DEL, 是的话直接发送键盘按键事件
            if (beforeLength == 1 && afterLength == 0) {
                // Short-circuits: the up event is sent only when the down event returned true, and
                // both go through the overridden sendKeyEvent below.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event == null) {
                return false;
            }
            // Only the down half of DEL triggers the listener when one is set, so one key press
            // deletes once; the up half and all other keys reach the target.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL && delKeyEventListener != null) {
                delKeyEventListener.onDeleteClick();
                return true;
            }
            return super.sendKeyEvent(event);
        }
    }

    public void setDelKeyEventListener(OnDelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }

    public interface OnDelKeyEventListener {
        /**
         * 删除事件点击回调
         */
        void onDeleteClick();
    }
}
