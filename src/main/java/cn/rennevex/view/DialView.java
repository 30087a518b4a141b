/*
 * Builds a phone keypad in one of two modes chosen in the constructor: number mode shows an input
 * field that key presses append to, and tool mode shows a tool row with add, call and delete
 * buttons instead. Digit, star and hash buttons all share onClickListener, which maps the pressed
 * button to its character and passes it to input. input updates the field in number mode and then
 * reports the key to the IDialCallback, which also receives the tool row's presses.
 */
package cn.rennevex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import cn.rennevex.R;
import cn.rennevex.util.Util;

public class DialView extends LinearLayout {
    /**
     * Callback for the owner: OnKeyPressed gets each accepted key character, OnDelPressed the
     * delete button, and OnSelected true for call or false for add.
     */
    public interface IDialCallback {
        void OnKeyPressed(String key);

        void OnDelPressed();

        void OnSelected(boolean ok);
    }

    LayoutInflater m_Inflater;
    /**
     * Set only in number mode; input reads it only when m_IsNumDial is true, so tool mode never
     * touches it.
     */
    EditText m_NumInputView;
    Boolean m_IsNumDial;
    private final IDialCallback callback;

    public DialView(Context context, boolean isCall, IDialCallback callback) {
        super(context);
        this.callback = callback;
        this.setOrientation(VERTICAL);
        // The mode is fixed here; InitDialNum and InitDialTool both inflate the same main_dial
        // layout and differ in which parts they show and wire.
        m_IsNumDial = isCall;
        if (m_IsNumDial) InitDialNum();
        else InitDialTool();
    }

    /**
     * This field initializer runs before the constructor body, so the listener exists by the time
     * either Init method attaches it.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            // Each id maps to one character; a click from a button with any other id does nothing.
            if (btn.getId() == R.id.button_num0) {
                input("0");
            } else if (btn.getId() == R.id.button_num1) {
                input("1");
            } else if (btn.getId() == R.id.button_num2) {
                input("2");
            } else if (btn.getId() == R.id.button_num3) {
                input("3");
            } else if (btn.getId() == R.id.button_num4) {
                input("4");
            } else if (btn.getId() == R.id.button_num5) {
                input("5");
            } else if (btn.getId() == R.id.button_num6) {
                input("6");
            } else if (btn.getId() == R.id.button_num7) {
                input("7");
            } else if (btn.getId() == R.id.button_num8) {
                input("8");
            } else if (btn.getId() == R.id.button_num9) {
                input("9");
            } else if (btn.getId() == R.id.button_dial_x) {
                input("*");
            } else if (btn.getId() == R.id.button_dial_j) {
                input("#");
            }
        }
    };

    // 填充拨号盘
    private void InitDialNum() {
        m_Inflater = LayoutInflater.from(Util.getContext());
        View main_dialView = m_Inflater.inflate(R.layout.main_dial, null);
        this.addView(main_dialView);

        // Looked up through this view, which works because the inflated layout was added just
        // above; the same holds for the star and hash buttons.
        m_NumInputView = (EditText) findViewById(R.id.editText_dial_input);

        Button num0_bt = (Button) main_dialView.findViewById(R.id.button_num0);
        Button num1_bt = (Button) main_dialView.findViewById(R.id.button_num1);
        Button num2_bt = (Button) main_dialView.findViewById(R.id.button_num2);
        Button num3_bt = (Button) main_dialView.findViewById(R.id.button_num3);
        Button num4_bt = (Button) main_dialView.findViewById(R.id.button_num4);
        Button num5_bt = (Button) main_dialView.findViewById(R.id.button_num5);
        Button num6_bt = (Button) main_dialView.findViewById(R.id.button_num6);
        Button num7_bt = (Button) main_dialView.findViewById(R.id.button_num7);
        Button num8_bt = (Button) main_dialView.findViewById(R.id.button_num8);
        Button num9_bt = (Button) main_dialView.findViewById(R.id.button_num9);
        Button cn_bt = (Button) findViewById(R.id.button_dial_x);
        Button jn_bt = (Button) findViewById(R.id.button_dial_j);

        // Number mode hides the tool row and shows the number input area.
        TableRow tableRow_dial_tools = (TableRow) main_dialView.findViewById(R.id.tableRow_dial_tools);
        tableRow_dial_tools.setVisibility(GONE);
        View linearLayout_phone = main_dialView.findViewById(R.id.layout_meeting_user_call_inputNum);
        linearLayout_phone.setVisibility(VISIBLE);

        num0_bt.setOnClickListener(onClickListener);
        num1_bt.setOnClickListener(onClickListener);
        num2_bt.setOnClickListener(onClickListener);
        num3_bt.setOnClickListener(onClickListener);
        num4_bt.setOnClickListener(onClickListener);
        num5_bt.setOnClickListener(onClickListener);
        num6_bt.setOnClickListener(onClickListener);
        num7_bt.setOnClickListener(onClickListener);
        num8_bt.setOnClickListener(onClickListener);
        num9_bt.setOnClickListener(onClickListener);
        cn_bt.setOnClickListener(onClickListener);
        jn_bt.setOnClickListener(onClickListener);
    }

    // 填充拨号盘和工具栏
    private void InitDialTool() {
        m_Inflater = LayoutInflater.from(Util.getContext());
        View main_dialView = m_Inflater.inflate(R.layout.main_dial, null);
        this.addView(main_dialView);

        Button num0_bt = (Button) main_dialView.findViewById(R.id.button_num0);
        Button num1_bt = (Button) main_dialView.findViewById(R.id.button_num1);
        Button num2_bt = (Button) main_dialView.findViewById(R.id.button_num2);
        Button num3_bt = (Button) main_dialView.findViewById(R.id.button_num3);
        Button num4_bt = (Button) main_dialView.findViewById(R.id.button_num4);
        Button num5_bt = (Button) main_dialView.findViewById(R.id.button_num5);
        Button num6_bt = (Button) main_dialView.findViewById(R.id.button_num6);
        Button num7_bt = (Button) main_dialView.findViewById(R.id.button_num7);
        Button num8_bt = (Button) main_dialView.findViewById(R.id.button_num8);
        Button num9_bt = (Button) main_dialView.findViewById(R.id.button_num9);
        Button cn_bt = (Button) findViewById(R.id.button_dial_x);
        Button jn_bt = (Button) findViewById(R.id.button_dial_j);

        Button add_bt = (Button) main_dialView.findViewById(R.id.button_dial_add);
        Button call_bt = (Button) main_dialView.findViewById(R.id.button_dial_call);
        Button del_bt = (Button) main_dialView.findViewById(R.id.button_dial_del);

        // Tool mode shows the tool row; the number input area keeps the visibility the layout
        // gives it, and m_NumInputView stays null.
        TableRow tableRow_dial_tools = (TableRow) main_dialView.findViewById(R.id.tableRow_dial_tools);
        tableRow_dial_tools.setVisibility(VISIBLE);

        num0_bt.setOnClickListener(onClickListener);
        num1_bt.setOnClickListener(onClickListener);
        num2_bt.setOnClickListener(onClickListener);
        num3_bt.setOnClickListener(onClickListener);
        num4_bt.setOnClickListener(onClickListener);
        num5_bt.setOnClickListener(onClickListener);
        num6_bt.setOnClickListener(onClickListener);
        num7_bt.setOnClickListener(onClickListener);
        num8_bt.setOnClickListener(onClickListener);
        num9_bt.setOnClickListener(onClickListener);
        cn_bt.setOnClickListener(onClickListener);
        jn_bt.setOnClickListener(onClickListener);


        // Add reports OnSelected(false) and call reports OnSelected(true); the delete button only
        // notifies OnDelPressed and clears no text itself. Each press is dropped when no callback
        // was given.
        add_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(@SuppressWarnings("unused") View v) {
                if (callback != null) callback.OnSelected(false);
            }
        });
        call_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(@SuppressWarnings("unused") View v) {
                if (callback != null) callback.OnSelected(true);
            }
        });
        del_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(@SuppressWarnings("unused") View v) {
                if (callback != null) callback.OnDelPressed();
            }
        });
    }

    private void input(String text) {
        if (m_IsNumDial) {
            // In number mode the input is capped at 25 characters: with 25 already entered, a 26th
            // key returns early, so neither the field nor the callback sees it.
            String numString = m_NumInputView.getText().toString() + text;
            if (numString.length() > 25) {
                return;
            }
            m_NumInputView.setText(numString);
            int index = numString.length();
            // Puts the cursor at the end of the new text.
            m_NumInputView.setSelection(index);
        }
        // In tool mode every key reaches the callback, since no text is kept here.
        if (callback != null) callback.OnKeyPressed(text);
    }

}
