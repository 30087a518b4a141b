/*
 * Shows one friend-circle post with its likes and comments, and lets the user like it, comment,
 * reply, delete the post or delete their own comments. onCreate reads the MessageId extra, posts
 * any cached GetMessageResult to TextMessageHandler, then requests fresh detail over Retrofit and
 * posts that result the same way. The handler fills the views on the main thread, adds a link or
 * image fragment, and wires listeners whose network callbacks change the result's likes and
 * comments lists and then rebuild the rows through buildLikesLayout and buildCommentsLayout. The
 * replyTo field is shared state: intent extras or a tap on someone else's comment set it, and the
 * comment button or a successful send clears it.
 */
package com.welsanex.friendcircle.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.bean.CommentDetail;
import com.welsanex.friendcircle.bean.CommentInfo;
import com.welsanex.friendcircle.bean.DeleteMessageInfo;
import com.welsanex.friendcircle.bean.Emoji;
import com.welsanex.friendcircle.bean.GetMessageInfo;
import com.welsanex.friendcircle.bean.GetMessageResult;
import com.welsanex.friendcircle.bean.LikeInfo;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.bean.ReplyBean;
import com.welsanex.friendcircle.bean.Result;
import com.welsanex.friendcircle.express.ExpressUtil;
import com.welsanex.friendcircle.express.ExpressWithEditLayout;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.views.component.CommentItemLayoutWithHead;
import com.welsanex.friendcircle.views.component.ImageFragment;
import com.welsanex.friendcircle.views.component.LinkFragment;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MessageDetailActivity extends BaseActivity{

    SimpleDraweeView avatar;
    TextView name;
    EmojiconTextView textContent;
    TextView time;
    TextView delete;

    ImageButton comment;

    ToggleButton like;

    LinearLayout likeLayout;
    LinearLayout commentListLayout;
    LinearLayout commentLayout;

    ExpressWithEditLayout express;
    LinearLayout likeIcon;

    InputMethodManager imm;

    /**
     * Null means a send is a plain comment on the post; otherwise the send handler copies its
     * account and user name into the outgoing comment as the reply target.
     */
    private ReplyBean replyTo = null;

    /**
     * Every view update goes through this handler, both for the cached result and for the server
     * result, so it may run twice for one page.
     */
    private TextMessageHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_message_detail);

        avatar = (SimpleDraweeView)findViewById(R.id.avatar);
        name = (TextView)findViewById(R.id.name);
        textContent = (EmojiconTextView)findViewById(R.id.textContent);
        time = (TextView)findViewById(R.id.time);

        delete = (TextView)findViewById(R.id.delete);
        comment = (ImageButton) findViewById(R.id.comment);
        like = (ToggleButton) findViewById(R.id.like);
        likeLayout = (LinearLayout) findViewById(R.id.likeLayout);
        commentListLayout = (LinearLayout)findViewById(R.id.commentListLayout);
        commentLayout = (LinearLayout)findViewById(R.id.commentLayout);

        express = (ExpressWithEditLayout) findViewById(R.id.express);

        likeIcon = (LinearLayout) findViewById(R.id.likeIcon);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mHandler = new TextMessageHandler(this);
        // The same id builds both the request and the cache key below, so the cached and fresh
        // results describe the same post.
        final String messageId = getIntent().getStringExtra("MessageId");

        GetMessageInfo getMessageInfo = new GetMessageInfo();
        getMessageInfo.setMessageId(messageId);
        getMessageInfo.setAccount(CommonUtil.getUserAccount());

        // Show the cached detail first, then refresh from the server
        final String MessageDetailCacheKey = "GetMessageDetail" + messageId;
        final GetMessageResult cache = (GetMessageResult) mCache.getAsObject(MessageDetailCacheKey);
        if (cache != null) {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Result", cache);
            msg.setData(bundle);
            // arg1 1 marks a Bundle carrying a "Result"; the handler acts only on that value.
            msg.arg1=1;
            mHandler.sendMessage(msg);
        }

        setTitieText("发表文字");

        final String from = getIntent().getStringExtra("From");
        final String fromUserName = getIntent().getStringExtra("FromUserName");

        // Both extras must be present to start in reply mode; NotifyMessageActivity sends them for
        // every entry that is not a like.
        if (from != null && fromUserName != null) {
            this.replyTo  = new ReplyBean(from, fromUserName);
            express.getEditText().setHint("回复" + fromUserName);
            // 显示键盘
            imm.showSoftInput(express.getEditText(), InputMethodManager.SHOW_IMPLICIT);
        }

        // The callbacks do not touch views themselves; they hand the result to mHandler, which
        // builds the page from it.
        App.getMessageQuery().GetMessageDetail(getMessageInfo).enqueue(new Callback<GetMessageResult>() {


            @Override
            public void onResponse(Response<GetMessageResult> response, Retrofit retrofit) {
                // With no body nothing is posted, so a cached display, if there was one, stays on
                // screen.
                if (response.body() == null){
                    return;
                }

                Message msg = mHandler.obtainMessage();
                Bundle data = new Bundle();

                GetMessageResult result = response.body();

                data.putSerializable("Result", result);
                msg.setData(data);
                msg.arg1=1;
                mHandler.sendMessage(msg);
                // Only a status 0 result overwrites the cache, so a failed request never clears
                // it.
                if (result != null && result.getStatus() == Constants.ResultType.Success) {
                    mCache.put(MessageDetailCacheKey, result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Message msg = mHandler.obtainMessage();
                // arg1 2 has no branch in handleMessage, so a failed request leaves the current
                // views as they are.
                msg.arg1=2;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * A static nested class holds the activity only through a WeakReference, so queued messages do
     * not keep a finished activity strongly reachable.
     */
    static class TextMessageHandler extends Handler {

        private WeakReference<MessageDetailActivity> weakReference;
        public TextMessageHandler(MessageDetailActivity messageDetailActivity) {
            weakReference = new WeakReference<MessageDetailActivity>(messageDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final MessageDetailActivity activity  = weakReference.get();

            // When both the cache and the server deliver a result, this block runs again:
            // listeners are replaced, the fragment is swapped, and the rows are rebuilt from the
            // newer lists.
            if (msg.arg1 == 1) {
                GetMessageResult result = (GetMessageResult) msg.getData().getSerializable("Result");
                if (result == null) { return; }
                // Any other status shows the server's message in a long toast (the else branch at
                // the end) and leaves the views unchanged.
                if (result.getStatus() == Constants.ResultType.Success) {
                    final MessageDetail messageDetail = result.getDetail();
                    final MessageInfo messageInfo = messageDetail.getMessage();

                    CommonUtil.setAvatarView(activity.avatar,messageInfo.getAccount(),CommonUtil.RESOLUTION_132);
                    activity.name.setText(messageDetail.getUserName());

                    if (messageInfo.getContent() != null) {
                        activity.textContent.setVisibility(View.VISIBLE);
                        activity.textContent.setText(ExpressUtil.getSpannableString(activity, messageInfo.getContent()));
                    }
                    // The stored time is in seconds; multiplying by a long 1000L gives
                    // milliseconds without int overflow, e.g. 1,500,000,000 becomes
                    // 1,500,000,000,000 ms.
                    DateTime dt = new DateTime(messageInfo.getTime() * 1000L);
                    // A post from the current year drops the year from the pattern; any other year
                    // keeps it.
                    String timeFormat = dt.getYear() == DateTime.now().getYear() ? "MM月dd HH:mm" : "yyyy年MM月dd HH:mm";
                    activity.time.setText(dt.toString(timeFormat));

                    final List<LikeInfo> likes = messageDetail.getLikes();
                    final List<CommentDetail> comments = messageDetail.getComments();

                    // The likes and comments lists are held by the listeners below and changed in
                    // place, so every later rebuild starts from these same objects.
                    buildLikesLayout(activity, likes, comments);
                    buildCommentsLayout(activity, likes, comments);

                    final CheckBox checkBox = activity.express.getCheckBox();
                    final EditText editText =  activity.express.getEditText();
                    final ViewPager viewPager = activity.express.getViewPager();
                    activity.express.getFocusEdit();
                    final Button sendButton = activity.express.getSendButton();
                    FragmentTransaction transaction =  activity.getSupportFragmentManager().beginTransaction();


                    // "Link" gets a LinkFragment with Url, PictureUrl and Title arguments, "Image"
                    // gets an ImageFragment; any other type adds no fragment and only the text
                    // shows.
                    String type = result.getDetail().getMessage().getType();
                    if ("Link".equals(type)) {
                        LinkFragment linkFragment = new LinkFragment();
                        Bundle bundle = new Bundle();
                        final String url = messageInfo.getUrl();
                        final String pictureUrl = messageInfo.getPictureUrl();
                        final String title = messageInfo.getTitle();

                        bundle.putString("Url", url);
                        bundle.putString("PictureUrl", pictureUrl);
                        bundle.putString("Title", title);

                        linkFragment.setArguments(bundle);
                        // commitAllowingStateLoss lets the replace go through even if the handler
                        // runs after the activity has saved its state, where commit would throw.
                        transaction.replace(R.id.fragmentContent,linkFragment).commitAllowingStateLoss();


                    } else if ("Image".equals(type)) {
                        ImageFragment imageFragment = new ImageFragment();
                        Bundle bundle = new Bundle();
                        // The cast requires getImages to return an ArrayList; another List type
                        // throws ClassCastException here.
                        bundle.putStringArrayList("Images", (ArrayList<String>) messageInfo.getImages());
                        imageFragment.setArguments(bundle);
                        transaction.replace(R.id.fragmentContent,imageFragment).commitAllowingStateLoss();

                    }



                    // Checking the box swaps the keyboard for the emoji pager; unchecking hides
                    // the pager and asks for the keyboard again.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                viewPager.setVisibility(View.VISIBLE);

                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                                DisplayMetrics dm = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                // The pager height is 125 dp converted to pixels for this screen,
                                // e.g. 250 px at a density of 2.0.
                                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, dm);
                                viewPager.setLayoutParams(layoutParams);

                            } else {
                                viewPager.setVisibility(View.GONE);
                                activity.imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    });
                    // The comment button drops any reply target, so the next send is a plain
                    // comment on the post.
                    activity.comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.replyTo = null;
                            activity.express.getEditText().setHint("评论");
                            activity.imm.showSoftInput(activity.express.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                        }
                    });

                    // The ToggleButton has already flipped its checked state when onClick runs, so
                    // unchecked here means the user has just withdrawn a like.
                    activity.like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final LikeInfo likeInfo = new LikeInfo();
                            likeInfo.setFromName(CommonUtil.getUserName());
                            likeInfo.setFrom(CommonUtil.getUserAccount());
                            likeInfo.setMessageId(messageInfo.getMessageId());

                            ToggleButton likeButton = (ToggleButton) v;

                            // The LikeInfo above is built from the current account for both
                            // branches; the checked state alone decides whether CancelLike or Like
                            // is called.
                            if (! likeButton.isChecked()) {
                                App.getFriendsOperation().CancelLike(likeInfo).enqueue(new retrofit.Callback<Result>() {
                                    @Override
                                    public void onResponse(Response<Result> response, Retrofit retrofit) {
                                        if (response.body() == null) {
                                            return;
                                        }
                                        if (response.body().getStatus() == Constants.ResultType.Success) {
                                            // List.remove(Object) drops the first entry equal to
                                            // likeInfo by equals; the rebuild then sets the toggle
                                            // from whatever likes remain.
                                            likes.remove(likeInfo);
                                            buildLikesLayout(activity, likes, comments);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        // Rebuilding after a failure resets the toggle from the
                                        // unchanged list, undoing the flip the click made; a null
                                        // body returns early and leaves the flipped state in
                                        // place.
                                        buildLikesLayout(activity, likes, comments);
                                    }
                                });

                            } else {
                                App.getFriendsOperation().Like(likeInfo).enqueue(new retrofit.Callback<Result>() {
                                    @Override
                                    public void onResponse(Response<Result> response, Retrofit retrofit) {
                                        if (response.body() == null) {
                                            return;
                                        }
                                        if (response.body().getStatus() == Constants.ResultType.Success) {
                                            likes.add(likeInfo);
                                            buildLikesLayout(activity, likes, comments);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        buildLikesLayout(activity, likes, comments);
                                    }
                                });

                            }
                        }
                    });

                    //删除
                    activity.delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The post is deleted only after the positive button of this dialog;
                            // the negative button just dismisses it.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity) .setMessage("确定要删除这条消息吗?");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The delete request carries the message id, the index from
                                    // the detail and the current account.
                                    DeleteMessageInfo info = new DeleteMessageInfo();
                                    info.setMessageId(messageInfo.getMessageId());
                                    info.setMessageIndex(messageDetail.getMessageIndex());
                                    info.setFrom(CommonUtil.getUserAccount());
                                    App.getFriendsOperation().DeleteMessage(info).enqueue(new retrofit.Callback<Result>() {
                                        @Override
                                        public void onResponse(Response<Result> response, Retrofit retrofit) {
                                            // The page closes once the server reports status 0.
                                            if (response.body() != null && response.body().getStatus() == Constants.ResultType.Success) {
                                                activity.finish();
                                            }
                                        }
                                        @Override
                                        public void onFailure(Throwable t) {

                                        }
                                    });
                                }
                            });

                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        }
                    });

                    activity.express.setOnExpressClickListener(new ExpressWithEditLayout.OnExpressClickListener() {
                        @Override
                        public void onExpressClick(Emoji value) {
                            // An emoji whose desc equals "删除" acts as backspace by sending a
                            // KEYCODE_DEL key-down to the edit field; every other emoji inserts
                            // its desc text.
                            if (value.getDesc().equals("删除")) {
                                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);

                            } else {

                                // The text goes in at the selection start, so with a range
                                // selected it lands before the range rather than replacing it.
                                editText.getText().insert(editText.getSelectionStart(), value.getDesc());
                            }
                        }
                    });

                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String content = editText.getText().toString();
                            // Empty input and text that CommonUtil.isLimitSendText rejects both
                            // return before any request, leaving the button enabled.
                            if (content.isEmpty()) {
                                return;
                            }
                            if (CommonUtil.isLimitSendText(content)){
                                return;
                            }

                            // The button stays disabled while AddComment is pending and both
                            // callbacks enable it again, so one tap sends at most one request.
                            sendButton.setEnabled(false);
                            sendButton.setText("发送中");
                            CommentInfo comment = new CommentInfo();
                            comment.setFrom(CommonUtil.getUserAccount());
                            comment.setMessageId(messageInfo.getMessageId());
                            comment.setContent(content);
                            // The comment id is generated here as a random UUID; deleting the
                            // comment later sends this same id.
                            comment.setCommentId(UUID.randomUUID().toString());
                            // Time is stored in whole seconds, matching the multiply by 1000 used
                            // when a time is shown.
                            comment.setTime(System.currentTimeMillis()/DateUtils.SECOND_IN_MILLIS);

                            final CommentDetail commentDetail = new CommentDetail();
                            commentDetail.setUserName(CommonUtil.getUserName());
                            commentDetail.setComment(comment);


                            // The reply target is read when Send is tapped, so the last comment
                            // tapped, or the comment button, decides it.
                            if (activity.replyTo != null) {
                                comment.setResponseTo(activity.replyTo.getReplyTo());
                                commentDetail.setResponseToUserName(activity.replyTo.getReplyToUserName());
                            }

                            App.getFriendsOperation().AddComment(comment).enqueue(new retrofit.Callback<Result>() {
                                @Override
                                public void onResponse(Response<Result> response, Retrofit retrofit) {
                                    // On a status 0 response, the comment is appended locally, the reply
                                    // target is reset, the field is cleared and the keyboard is
                                    // hidden.
                                    sendButton.setEnabled(true);
                                    sendButton.setText("发送");
                                    // The button is restored before the status check, so a
                                    // rejected comment keeps its text in the field for another
                                    // try.
                                    if (response.body() == null || response.body().getStatus() != Constants.ResultType.Success) {
                                        return;
                                    }
                                    activity.replyTo = null;
                                    // The new comment is appended to the local list and drawn from
                                    // it; the detail is not fetched again.
                                    comments.add(commentDetail);
                                    buildCommentsLayout(activity, likes, comments);
                                    activity.express.getEditText().setText("");
                                    activity.express.getEditText().setHint("评论");
                                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(activity.express.getEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    t.printStackTrace();
                                    sendButton.setEnabled(true);
                                    sendButton.setText("发送");
                                }
                            });
                        }
                    });

                } else {
                    Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }



        /**
         * Sets visibility from the list sizes: the like row and icon follow likes, the comment
         * list follows comments, and the outer container hides only when both are empty. For
         * example, 0 likes and 2 comments hide the like row and icon but show the list and the
         * container.
         */
        private void checkCommentAndLikes(MessageDetailActivity activity, List<LikeInfo> likes, List<CommentDetail> comments) {
            if (! likes.isEmpty()){
                activity.likeLayout.setVisibility(View.VISIBLE);
                activity.likeIcon.setVisibility(View.VISIBLE);
            } else {
                activity.likeLayout.setVisibility(View.GONE);
                activity.likeIcon.setVisibility(View.GONE);
            }
            if (! comments.isEmpty()){
                activity.commentListLayout.setVisibility(View.VISIBLE);
            } else {
                activity.commentListLayout.setVisibility(View.GONE);
            }

            if (comments.isEmpty() && likes.isEmpty()) {
                activity.commentLayout.setVisibility(View.GONE);
            } else {
                activity.commentLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clears the like row and inflates one avatar per like, so calling it after every change
         * keeps the row in step with the list. The toggle ends checked exactly when some like
         * comes from the current account, and an empty list leaves it unchecked.
         */
        private void buildLikesLayout(final MessageDetailActivity activity, final List<LikeInfo> likes, final List<CommentDetail> comments) {
            checkCommentAndLikes(activity, likes, comments);
            activity.likeLayout.removeAllViews();
            boolean check = false;
            for (LikeInfo like : likes) {
                final SimpleDraweeView image = (SimpleDraweeView) activity.getLayoutInflater().inflate(R.layout.like_head_item, activity.likeLayout, false);
                CommonUtil.setAvatarView(image, like.getFrom(), CommonUtil.RESOLUTION_132);
                activity.likeLayout.addView(image);

                if (like.getFrom().equals(CommonUtil.getUserAccount())) {
                    check = true;
                }

            }
            // The like button is checked when the current user is among the likers
            activity.like.setChecked(check);
        }

        /**
         * Clears the comment list and adds one CommentItemLayoutWithHead per comment with its
         * index. Rows whose author is the current account get a delete dialog; all other rows set
         * the reply target. A rebuild follows each successful add or delete, so the captured
         * indices always match the list just drawn.
         */
        private void buildCommentsLayout(final MessageDetailActivity activity, final List<LikeInfo> likes, final List<CommentDetail> comments) {
            checkCommentAndLikes(activity, likes, comments);



            activity.commentListLayout.removeAllViews();

            for (int i = 0; i<comments.size(); i++) {
                final CommentItemLayoutWithHead commentLayout = new CommentItemLayoutWithHead(activity, comments.get(i), i);

                // Each row's listeners keep this index and look the comment up again through
                // comments.get when clicked.
                final int finalI = i;

                // Own comments can be deleted, others' comments can be replied to
                if (comments.get(i).getComment().getFrom().equals(CommonUtil.getUserAccount())) {
                    commentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(activity)
                                    .setMessage("删除我的评论?")
                                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // DeleteComment is sent the comment's own id; the row
                                            // is removed from the list only after a Success
                                            // status.
                                            App.getFriendsOperation().DeleteComment(comments.get(finalI).getComment().getCommentId())
                                                    .enqueue(new retrofit.Callback<Result>() {
                                                        @Override
                                                        public void onResponse(Response<Result> response, Retrofit retrofit) {
                                                            if (response.body() == null) {
                                                                return;
                                                            }
                                                            if (response.body().getStatus() == Constants.ResultType.Success) {
                                                                // Removal is by element, through
                                                                // List.remove(Object), using the element currently
                                                                // at this row's index.
                                                                comments.remove(comments.get(finalI));
                                                                buildCommentsLayout(activity, likes, comments);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable t) {

                                                        }
                                                    });
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    });
                } else {
                    commentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reply target takes the comment author's account and user name;
                            // the hint and keyboard show that the next send is a reply.
                            activity.replyTo = new ReplyBean(comments.get(finalI).getComment().getFrom(), comments.get(finalI).getUserName());
                            activity.express.getEditText().setHint("回复"+comments.get(finalI).getUserName());
                            activity.imm.showSoftInput(activity.express.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }


                activity.commentListLayout.addView(commentLayout);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed without any action; every other item goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
