/*
 * Builds a comment row that also shows the commenter's avatar, the comment time and a leading
 * icon. The reply and content logic is the same as CommentItemLayout. position is the row's index
 * among its siblings, and only index 0 shows the icon.
 */
package com.welsanex.friendcircle.views.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.bean.CommentDetail;
import com.welsanex.friendcircle.express.ExpressUtil;
import com.welsanex.friendcircle.global.CommonUtil;

import org.joda.time.DateTime;

public class CommentItemLayoutWithHead extends LinearLayout {

    public CommentItemLayoutWithHead(Context context, CommentDetail commentDetail, int position) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.comment_item_with_head, this, true);
        ImageView icon = (ImageView)findViewById(R.id.icon);
        if (position == 0) {
            icon.setVisibility(VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows after the first stay
            // aligned with the first one.
            icon.setVisibility(INVISIBLE);
        }

        SimpleDraweeView avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        TextView userNameView = (TextView)findViewById(R.id.userName);
        TextView contentView = (TextView)findViewById(R.id.commentContent);
        TextView replyToView = (TextView)findViewById(R.id.replyTo);
        View replyLayoutView = findViewById(R.id.replyLayout);
        TextView timeView = (TextView) findViewById(R.id.time);

        // Comment times are in seconds, so they are multiplied by 1000L; the long literal keeps
        // the multiplication in long arithmetic.
        DateTime dateTime = new DateTime(commentDetail.getComment().getTime() * 1000L);
        // The year is dropped for comments from the current calendar year. A comment from this
        // year gets "MM月dd HH:mm", one from any earlier year gets the "yyyy年..." form.
        timeView.setText(dateTime.toString(dateTime.getYear() == DateTime.now().getYear() ? "MM月dd HH:mm" : "yyyy年MM月dd HH:mm"));


        // The avatar is looked up by the comment's From account, not by the display name.
        CommonUtil.setAvatarView(avatar, commentDetail.getComment().getFrom(), 64);

        String responseTo = commentDetail.getComment().getResponseTo();
        String userName = commentDetail.getUserName();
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
