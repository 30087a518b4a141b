package com.welsanex.friendcircle.views;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rennevex.R;

import com.welsanex.friendcircle.bean.CommentDetail;
import com.welsanex.friendcircle.bean.CommentInfo;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.ReplyBean;
import com.welsanex.friendcircle.bean.Result;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.views.component.CommentItemLayoutWithHead;

import java.util.UUID;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The comments of the post passed as the "MessageDetail" extra, and a box to add one through
 * IFriendsOperation.AddComment; tapping someone else's comment makes the next one a reply to them.
 */
public class CommentActivity extends BaseActivity {
    MessageDetail detail;
    LinearLayout commentListLayout;
    EditText commentEdit;
    Button send;
    ReplyBean replyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_comment);
        setTitieText("评论");
        commentListLayout = (LinearLayout) findViewById(R.id.commentListLayout);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        send = (Button) findViewById(R.id.send);
        detail = (MessageDetail) getIntent().getSerializableExtra("MessageDetail");
        if (detail == null) {
            finish();
            return;
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        buildComments();
    }

    void buildComments() {
        commentListLayout.removeAllViews();
        for (int i = 0; i < detail.getComments().size(); i++) {
            final CommentDetail comment = detail.getComments().get(i);
            CommentItemLayoutWithHead item = new CommentItemLayoutWithHead(this, comment, i);
            if (!CommonUtil.getUserAccount().equals(comment.getComment().getFrom())) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyTo = new ReplyBean(comment.getComment().getFrom(), comment.getUserName());
                        commentEdit.setHint("回复" + comment.getUserName());
                    }
                });
            }
            commentListLayout.addView(item);
        }
    }

    void send() {
        String content = commentEdit.getText().toString();
        if (content.trim().isEmpty() || CommonUtil.isLimitSendText(content)) return;
        final CommentInfo comment = new CommentInfo();
        comment.setCommentId(UUID.randomUUID().toString());
        comment.setMessageId(detail.getMessage().getMessageId());
        comment.setFrom(CommonUtil.getUserAccount());
        comment.setContent(content);
        comment.setTime(System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS);
        final CommentDetail commentDetail = new CommentDetail();
        commentDetail.setComment(comment);
        commentDetail.setUserName(CommonUtil.getUserName());
        if (replyTo != null) {
            comment.setResponseTo(replyTo.getReplyTo());
            commentDetail.setResponseToUserName(replyTo.getReplyToUserName());
        }
        send.setEnabled(false);
        App.getFriendsOperation().AddComment(comment).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Response<Result> response, Retrofit retrofit) {
                send.setEnabled(true);
                Result result = response.body();
                if (result == null) return;
                if (result.getStatus() != Constants.ResultType.Success) {
                    Toast.makeText(CommentActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                detail.getComments().add(commentDetail);
                replyTo = null;
                commentEdit.setText("");
                commentEdit.setHint("评论");
                buildComments();
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                send.setEnabled(true);
            }
        });
    }
}
