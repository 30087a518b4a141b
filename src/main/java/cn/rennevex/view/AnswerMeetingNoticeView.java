package cn.rennevex.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.rennevex.model.MeetingNotice;
import cn.rennevex.util.Util;

/**
 * The panel for replying to a meeting notice: a text field, a send button that posts the text to
 * the notice's conversation as a notice comment, and a close button. Both buttons end with the
 * close callback set through CloseView.
 */
public class AnswerMeetingNoticeView extends LinearLayout {
    public interface ICloseCallback {
        void OnClose();
    }

    private final MeetingNotice m_MeetingNotice;
    private final EditText m_Text;
    private ICloseCallback m_CloseCallback;

    public AnswerMeetingNoticeView(MeetingNotice notice) {
        super(Util.getContext());
        m_MeetingNotice = notice;
        setOrientation(VERTICAL);
        m_Text = new EditText(getContext());
        m_Text.setHint("回复内容");
        addView(m_Text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(getContext());
        Button send = new Button(getContext());
        send.setText("发送");
        Button close = new Button(getContext());
        close.setText("关闭");
        buttons.addView(send);
        buttons.addView(close);
        addView(buttons);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = m_Text.getText().toString().trim();
                if (text.length() == 0)
                    return;
                m_MeetingNotice.Conversation.SendNoticeText(text);
                close();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void close() {
        if (m_CloseCallback != null)
            m_CloseCallback.OnClose();
    }

    public void CloseView(ICloseCallback callback) {
        m_CloseCallback = callback;
    }
}
