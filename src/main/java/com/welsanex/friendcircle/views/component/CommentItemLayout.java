/*
 * Builds a single comment row from a CommentDetail by inflating comment_item into itself and
 * filling in the name, the optional reply target and the content. A comment with no ResponseTo
 * shows "name:". A reply shows the name alone and reveals the reply layout with "targetName:". The
 * content text is passed through ExpressUtil to get spannable text.
 */
package com.welsanex.friendcircle.views.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;

import com.welsanex.friendcircle.bean.CommentDetail;
import com.welsanex.friendcircle.express.ExpressUtil;

public class CommentItemLayout extends LinearLayout {
    public CommentItemLayout(Context context, CommentDetail commentDetail) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.comment_item, this, true);

        TextView userNameView = (TextView)findViewById(R.id.userName);
        TextView contentView = (TextView)findViewById(R.id.commentContent);
        TextView replyToView = (TextView)findViewById(R.id.replyTo);
        View replyLayoutView = findViewById(R.id.replyLayout);

        String responseTo = commentDetail.getComment().getResponseTo();
        String userName = commentDetail.getUserName();
        // A null and an empty ResponseTo are treated alike, as a plain comment; only the no-reply
        // branch appends the colon to the commenter's name.
        if (responseTo == null || responseTo.isEmpty()) {
            userNameView.setText(userName + ":");
        }
        else {
            replyLayoutView.setVisibility(VISIBLE);

            userNameView.setText(userName);
            replyLayoutView.setVisibility(VISIBLE);
            replyToView.setText(commentDetail.getResponseToUserName() + ":");
        }


        contentView.setText(ExpressUtil.getSpannableString(context, commentDetail.getComment().getContent()));
    }
}
