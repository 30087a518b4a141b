/*
 * Builds the chat input bar in code as a vertical stack: a default footer row, two alternate
 * footer rows and two panels, all but the default footer hidden at first. The face and more
 * buttons toggle the emoticon and function panels, keeping at most one open and closing the soft
 * keyboard when one opens. The voice/text button swaps the text field for the hold-to-talk button.
 * The owner fills the panels through addEmoticonView and addFuncView and wires actions through the
 * getters. Nothing here changes which footer row is shown.
 */
package cn.rennevex.widget.sj.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.rennevex.R;

/**
 * The chat input bar. Its default footer holds the menu switch, the voice/text switch, the text
 * field (or the hold-to-talk button), the face button, the more button and the send button; under
 * it a panel shows either the emoticon view or the function view. Two other footers (forward and
 * delete for the selection mode, and the service-number menu) are hidden until the owner shows
 * them.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout {
    private final LinearLayout mDefaultFooter;
    /**
     * Wrapper of the menu-switch button; starts hidden and is shown only through
     * getLlExchangeMenu.
     */
    private final LinearLayout mLlExchangeMenu;
    private final Button mBtnExchangeMenu;
    private final Button mBtnVoiceOrText;
    private final EditText mEtChat;
    /**
     * Shares the weighted slot with mEtChat; the click handler and hideVoiceAndShowEditText keep
     * exactly one of the two visible.
     */
    private final Button mBtnVoice;
    private final Button mBtnFace;
    private final Button mBtnMultimedia;
    /**
     * Starts hidden and nothing in this class shows it, so its visibility is the caller's to
     * manage through getBtnSend.
     */
    private final Button mBtnSend;
    private final LinearLayout mForwardAndMoreFooter;
    private final LinearLayout mSubscriptionFooter;
    private final FrameLayout mEmoticonPanel;
    private final FrameLayout mFuncPanel;

    public XhsEmoticonsKeyBoard(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mDefaultFooter = new LinearLayout(context);
        mDefaultFooter.setOrientation(HORIZONTAL);
        mLlExchangeMenu = new LinearLayout(context);
        mLlExchangeMenu.setVisibility(GONE);
        mBtnExchangeMenu = button(context, "☰");
        mLlExchangeMenu.addView(mBtnExchangeMenu);
        mDefaultFooter.addView(mLlExchangeMenu);
        mBtnVoiceOrText = button(context, "🎤");
        mDefaultFooter.addView(mBtnVoiceOrText);
        mEtChat = new EditText(context);
        // Zero width with weight 1 lets the text field take all the row width the buttons leave.
        mDefaultFooter.addView(mEtChat, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mBtnVoice = button(context, "按住 说话");
        mBtnVoice.setVisibility(GONE);
        mDefaultFooter.addView(mBtnVoice, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mBtnFace = button(context, "☺");
        mDefaultFooter.addView(mBtnFace);
        mBtnMultimedia = button(context, "+");
        mDefaultFooter.addView(mBtnMultimedia);
        mBtnSend = button(context, "发送");
        mBtnSend.setVisibility(GONE);
        mDefaultFooter.addView(mBtnSend);
        addView(mDefaultFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mForwardAndMoreFooter = new LinearLayout(context);
        mForwardAndMoreFooter.setVisibility(GONE);
        Button share = button(context, "转发");
        // These ids let the owner reach the selection-mode buttons with findViewById and attach
        // listeners.
        share.setId(R.id.button_footer_share);
        mForwardAndMoreFooter.addView(share, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button delete = button(context, "删除");
        delete.setId(R.id.button_footer_delete);
        mForwardAndMoreFooter.addView(delete, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(mForwardAndMoreFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSubscriptionFooter = new LinearLayout(context);
        mSubscriptionFooter.setVisibility(GONE);
        Button exchange = button(context, "⌨");
        exchange.setId(R.id.layout_exchange);
        mSubscriptionFooter.addView(exchange);
        // the number's menu bar, whose items SubscriptionMenu puts in layout_custommenu
        LinearLayout menuBar = new LinearLayout(context);
        // The bar and its items row carry different ids, layout_customemenu and layout_custommenu;
        // lookups must use the right one.
        menuBar.setId(R.id.layout_customemenu);
        LinearLayout menuItems = new LinearLayout(context);
        menuItems.setId(R.id.layout_custommenu);
        menuBar.addView(menuItems, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSubscriptionFooter.addView(menuBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(mSubscriptionFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mEmoticonPanel = new FrameLayout(context);
        mEmoticonPanel.setVisibility(GONE);
        addView(mEmoticonPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFuncPanel = new FrameLayout(context);
        mFuncPanel.setVisibility(GONE);
        addView(mFuncPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBtnVoiceOrText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In voice mode this switches back to typing. Otherwise it closes panels and
                // keyboard first, so no panel stays open in voice mode.
                if (mBtnVoice.getVisibility() == VISIBLE) {
                    hideVoiceAndShowEditText();
                } else {
                    reset();
                    mEtChat.setVisibility(GONE);
                    mBtnVoice.setVisibility(VISIBLE);
                }
            }
        });
        mBtnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(mEmoticonPanel, mFuncPanel);
            }
        });
        mBtnMultimedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(mFuncPanel, mEmoticonPanel);
            }
        });
    }

    private static Button button(Context context, String text) {
        Button b = new Button(context);
        b.setText(text);
        return b;
    }

    /**
     * Hides the other panel first, so at most one is open. Opening also closes the soft keyboard
     * and leaves voice mode, since the panel takes the keyboard's place beside the text field.
     * Closing a panel does not bring the keyboard back.
     */
    private void togglePanel(View show, View other) {
        other.setVisibility(GONE);
        if (show.getVisibility() == VISIBLE) {
            show.setVisibility(GONE);
        } else {
            hideSoftInput();
            hideVoiceAndShowEditText();
            show.setVisibility(VISIBLE);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; hiding is then skipped.
        if (imm != null)
            imm.hideSoftInputFromWindow(mEtChat.getWindowToken(), 0);
    }

    /** Closes both panels and the soft keyboard. */
    public void reset() {
        hideSoftInput();
        mEmoticonPanel.setVisibility(GONE);
        mFuncPanel.setVisibility(GONE);
    }

    public boolean isPanelShown() {
        // True while either panel is open, whatever the input mode.
        return mEmoticonPanel.getVisibility() == VISIBLE || mFuncPanel.getVisibility() == VISIBLE;
    }

    public void hideVoiceAndShowEditText() {
        mBtnVoice.setVisibility(GONE);
        mEtChat.setVisibility(VISIBLE);
    }

    public void addEmoticonView(View view) {
        // Replaces any earlier view, so each panel holds at most one child.
        mEmoticonPanel.removeAllViews();
        mEmoticonPanel.addView(view);
    }

    public void addFuncView(View view) {
        mFuncPanel.removeAllViews();
        mFuncPanel.addView(view);
    }

    /** In full screen the back key first closes an open panel; true when it did. */
    public boolean dispatchKeyEventInFullScreen(KeyEvent event) {
        // Only the back key-down is consumed, and only while a panel is open; the matching key-up
        // returns false.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && isPanelShown()) {
            reset();
            return true;
        }
        return false;
    }

    public EditText getEtChat() {
        return mEtChat;
    }

    public Button getBtnSend() {
        return mBtnSend;
    }

    public Button getBtnMultimedia() {
        return mBtnMultimedia;
    }

    public Button getBtnVoice() {
        return mBtnVoice;
    }

    public View getDefaultFooter() {
        return mDefaultFooter;
    }

    /**
     * Footers are returned as plain Views; showing or hiding them is left entirely to the caller.
     */
    public View getForwardAndMoreFooter() {
        return mForwardAndMoreFooter;
    }

    public View getSubscriptionFooter() {
        return mSubscriptionFooter;
    }

    public View getLlExchangeMenu() {
        return mLlExchangeMenu;
    }

    public Button getBtnExchangeMenu() {
        return mBtnExchangeMenu;
    }
}
