/*
 * Builds a vertical layout holding one single-line EditText and passes the whole text after every
 * edit to an ISearchCallback. The callback may be given at construction or later through
 * setSearchCallback.
 */
package cn.rennevex.control;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.rennevex.util.Util;

/**
 * A search box that sits on top of a list. Every change of its text is handed to the callback,
 * which refilters the list by reading getText.
 */
public class SearchControlView extends LinearLayout {
    public interface ISearchCallback {
        void AfterTextChanged(String newContent);
    }

    private final EditText m_EditText;
    /**
     * Null until set; edits made while it is null are not reported.
     */
    private ISearchCallback m_Callback;

    public SearchControlView(ISearchCallback callback) {
        // The context comes from Util.getContext, not from the caller.
        this(Util.getContext(), callback);
    }

    /** Built from a layout; the callback comes later through setSearchCallback. */
    public SearchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor ends in init, so the final m_EditText is set on every path.
        m_EditText = init(context);
    }

    public SearchControlView(Context context, ISearchCallback callback) {
        super(context);
        m_Callback = callback;
        m_EditText = init(context);
    }

    private EditText init(Context context) {
        setOrientation(VERTICAL);
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The callback receives the full current text, not the changed range, so it can
                // refilter from scratch; clearing the box reports an empty string.
                if (m_Callback != null)
                    m_Callback.AfterTextChanged(s.toString());
            }
        });
        return editText;
    }

    public void setSearchCallback(ISearchCallback callback) {
        m_Callback = callback;
    }

    /** The typed text, never null. */
    public String getText() {
        return m_EditText.getText().toString();
    }

    public void SetHint(String hint) {
        m_EditText.setHint(hint);
    }

    /**
     * Returns the live EditText, so callers can change its input settings directly.
     */
    public EditText getSearchEditText() {
        return m_EditText;
    }
}
