/*
 * Collects a six-character verification code through a PinNumberEditText that acts only as an
 * input pipe. Each non-empty change to its text is appended to authCodeBuilder, and the field is
 * then emptied, while backspace arrives separately through the delete-key listener. The builder is
 * the single source of the code. The six digit views and six placeholder views are toggled by
 * visibility to mirror its length. The listener gets false with the shortened code on each
 * deletion, and true once the sixth character is appended.
 */
package com.huawei.draleria.mdmp.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;

/**
 * 验证码输入自定义控件
 *
 */

public class AuthCodeInputLayout extends LinearLayout {

    private static final String TAG = "AuthCodeInputLayout ";
    /**
     * Capacity of the code; both view arrays hold exactly this many entries, so indexes derived
     * from the builder length stay within them.
     */
    private static final int CODE_LENGTH = 6;
    private TextView digitView1;
    private TextView digitView2;
    private TextView digitView3;
    private TextView digitView4;
    private TextView digitView5;
    private TextView digitView6;
    private TextView placeholderView1;
    private TextView placeholderView2;
    private TextView placeholderView3;
    private TextView placeholderView4;
    private TextView placeholderView5;
    private TextView placeholderView6;
    private TextView[] digitViews;
    private TextView[] placeholderViews;
    private PinNumberEditText pinEditText;
    /**
     * Created in initView with capacity CODE_LENGTH and held to at most CODE_LENGTH characters by
     * the text watcher's truncation.
     */
    private StringBuilder authCodeBuilder;
    private OnAuthCodeInputListener listener;

    /**
     * 初始化
     *
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     */
    public AuthCodeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the field initializers, so textWatcher and delKeyListener are already
        // non-null when initView registers them.
        initView(context);
    }

    // refresh UI
    private void setTextValue(String finalText) {
        // Shows the digit slots for the characters just appended, counting back from the builder's
        // end. Example: a builder of length 6 after appending "12" gives child indexes 6 - 2 + 0 =
        // 4 and 5.
        if (authCodeBuilder.toString().length() <= CODE_LENGTH) {
            int tvShow = finalText.length();
            for (int i = 0; i < tvShow; i++) {
                int childIndex = (authCodeBuilder.toString().length() - tvShow) + i;
                if (childIndex < digitViews.length) {
                    digitViews[childIndex].setVisibility(VISIBLE);
                    digitViews[childIndex].postInvalidate();
                }
            }
        }
    }

    // 清除最后一个验证码
    private void deleteLastCode() {
        // Backspace with nothing entered is logged and ignored, so the index computed below never
        // goes negative.
        if (TextUtils.isEmpty(authCodeBuilder)) {
            DraleRiaLog.error(TAG, "mAutoCodeBuild is empty");
            return;
        }
        int len = authCodeBuilder.toString().length();
        if (len == 0) {
            return;
        }
        // Removes only the last character and reports the shorter code with isInputDone false.
        if (len > 0 && len <= CODE_LENGTH) {
            authCodeBuilder.delete(len - 1, len);
            if (listener != null) {
                listener.authCodeInputListener(false, authCodeBuilder.toString());
            }
        }
        // Example: code "123" becomes "12" and len drops to 2. Slot 2 is hidden and placeholders 2
        // to 5 are shown again, while placeholders 0 and 1 stay hidden.
        len--;
        digitViews[len].setVisibility(GONE);
        digitViews[len].postInvalidate();
        if (len >= 0 && len < CODE_LENGTH) {
            for (int i = len; i < CODE_LENGTH; i++) {
                placeholderViews[i].setVisibility(VISIBLE);
                placeholderViews[i].postInvalidate();
            }
        }
    }

    /**
     * Bound to deleteLastCode so that the edit text's DEL handling edits the builder rather than
     * the field text, which the watcher keeps empty.
     */
    private PinNumberEditText.OnDelKeyEventListener delKeyListener = this::deleteLastCode;

    private void initView(Context context) {
        DraleRiaLog.info(TAG, "initWidget");
        // The builder must exist before the watcher is registered below, since afterTextChanged
        // appends to it.
        authCodeBuilder = new StringBuilder(CODE_LENGTH);
        View view = LayoutInflater.from(context).inflate(R.layout.view_auth_code_input, null);
        pinEditText = view.findViewById(R.id.pinEditText);
        // 设置EditText可获取焦点
        pinEditText.setFocusable(true);
        // 设置EditText焦点可用
        pinEditText.setFocusableInTouchMode(true);
        // 请求获得焦点
        pinEditText.requestFocus();

        digitView1 = view.findViewById(R.id.digitView1);
        digitView2 = view.findViewById(R.id.digitView2);
        digitView3 = view.findViewById(R.id.digitView3);
        digitView4 = view.findViewById(R.id.digitView4);
        digitView5 = view.findViewById(R.id.digitView5);
        digitView6 = view.findViewById(R.id.digitView6);

        placeholderView1 = view.findViewById(R.id.placeholderView1);
        placeholderView2 = view.findViewById(R.id.placeholderView2);
        placeholderView3 = view.findViewById(R.id.placeholderView3);
        placeholderView4 = view.findViewById(R.id.placeholderView4);
        placeholderView5 = view.findViewById(R.id.placeholderView5);
        placeholderView6 = view.findViewById(R.id.placeholderView6);

        digitViews = new TextView[] {
                digitView1, digitView2, digitView3, digitView4, digitView5, digitView6
        };
        placeholderViews = new TextView[] {
            placeholderView1, placeholderView2, placeholderView3, placeholderView4,
                placeholderView5, placeholderView6
        };

        // All digit slots start hidden; placeholders keep their inflated visibility until
        // characters arrive.
        for (int i = 0; i < digitViews.length; i++) {
            digitViews[i].setVisibility(GONE);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pinEditText.addTextChangedListener(textWatcher);
        pinEditText.setDelKeyEventListener(delKeyListener);
        // Returning false from onCreateActionMode aborts the text-selection action mode, so no
        // copy or paste menu appears on the input field.
        pinEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the editable further down calls afterTextChanged again with empty text, and
            // this check ends that nested call.
            if (TextUtils.isEmpty(s)) {
                DraleRiaLog.warn(TAG, "afterTextChanged s is isEmpty");
                return;
            }
            if (authCodeBuilder == null) {
                DraleRiaLog.warn(TAG, "mAutoCodeBuild is null");
                return;
            }
            // Once six characters are held, further input is cleared from the field without being
            // recorded or reported.
            if (authCodeBuilder.length() == CODE_LENGTH) {
                s.delete(0, s.length());
                DraleRiaLog.info(TAG, "mAutoCodeBuild is full");
                return;
            }

            // 防止超出digitViews个数，超出部分截掉
            if (authCodeBuilder.length() < CODE_LENGTH) {
                String finalString;
                // Appends at most the free slots. Example: with 4 held and "123" pasted, 4 + 3
                // exceeds 6, so substring(0, 2) keeps "12".
                if (authCodeBuilder.length() + s.length() <= CODE_LENGTH) {
                    finalString = s.toString();
                } else {
                    finalString = s.toString()
                            .substring(0, CODE_LENGTH - authCodeBuilder.length());
                }
                authCodeBuilder.append(finalString);
                setTextValue(finalString);
            }
            // Empties the field so the next keystroke arrives as the only text in it.
            s.delete(0, s.length());
            if (listener != null && authCodeBuilder.length() == CODE_LENGTH) {
                listener.authCodeInputListener(true, authCodeBuilder.toString());
            }

            // Hides a placeholder for every filled slot; deleteLastCode later reshows them from
            // the new length upward.
            int textLen = authCodeBuilder.length();
            if (textLen > 0 && textLen <= placeholderViews.length) {
                for (int i = 0; i < textLen; i++) {
                    placeholderViews[i].setVisibility(GONE);
                    placeholderViews[i].postInvalidate();
                }
            }
        }
    };

    /**
     * 获取输入的验证码
     *
     * @return 验证码
     */
    public String getAuthCode() {
        // The builder is created during construction, so this returns the code entered so far, at
        // most six characters.
        return authCodeBuilder == null ? "" : authCodeBuilder.toString();
    }

    public void setAuthCodeInputListener(OnAuthCodeInputListener listener) {
        DraleRiaLog.info(TAG, "setAuthCodeInputListener");
        // Only one listener is kept, and setting another replaces it. Null stops the callbacks,
        // since both call sites check for it.
        this.listener = listener;
    }

    /**
     * 验证码输入监听器
     *
     */
    public interface OnAuthCodeInputListener {
        /**
         * 监听回调
         *
         * @param isInputDone 是否输入完毕
         * @param authCode 验证码
         */
        void authCodeInputListener(boolean isInputDone, String authCode);
    }
}
