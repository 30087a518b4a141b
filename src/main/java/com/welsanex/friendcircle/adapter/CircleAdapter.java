/*
 * Backs a list view of a friends'-circle feed in which each MessageDetail becomes one of four row
 * layouts: plain text, link preview, one image, or up to nine images. Each row's child views are
 * cached in a view holder stored as the row's tag and reused when the row is recycled. Row taps
 * open a user page, the photo viewer or a web page, or they start like, comment and delete
 * requests through App.getFriendsOperation(). On a Success result, those requests change the
 * shared data list or the item's likes or comments, and notifyDataSetChanged then rebinds every
 * visible row. One comment panel is built in the constructor, attached to the activity's rootView
 * when a comment starts, and detached when its edit text loses focus. Keyboard callbacks keep the
 * emoji pager hidden while the keyboard is open, and the checkbox hides the keyboard when the
 * pager opens.
 */
package com.welsanex.friendcircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.util.Util;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.bean.CommentDetail;
import com.welsanex.friendcircle.bean.CommentInfo;
import com.welsanex.friendcircle.bean.DeleteMessageInfo;
import com.welsanex.friendcircle.bean.Emoji;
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
import com.welsanex.friendcircle.global.SoftKeyboardStateHelper;
import com.welsanex.friendcircle.views.UserCircleActivity;
import com.welsanex.friendcircle.views.component.CommentItemLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import me.iwf.photopicker.PhotoPagerActivity;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implementing SoftKeyboardStateListener lets the helper registered in the constructor report
 * keyboard changes straight to this adapter.
 */
public class CircleAdapter extends BaseAdapter implements SoftKeyboardStateHelper.SoftKeyboardStateListener {
    /**
     * The hosting activity is used for inflating, starting activities, system services,
     * runOnUiThread and finding rootView in its decor view.
     */
    private Activity context;
    /**
     * getCount, getItem and getItemViewType read this list by position, and a successful message
     * delete removes from it directly.
     */
    private List<MessageDetail> data;
    private LayoutInflater inflater;
    /**
     * A single comment panel is shared by every row, so each comment tap rewrites its hint and its
     * send button listener before the panel is used.
     */
    private ExpressWithEditLayout express;

    public List<MessageDetail> getData() {
        return data;
    }

    /**
     * Only the reference is swapped here; the list does not redraw until the caller also calls
     * notifyDataSetChanged.
     */
    public void setData(List<MessageDetail> data) {
        this.data = data;
    }

    /**
     * Holds the views that all four row layouts share, so every layout carries these ids. Because
     * the holder travels with a recycled row, getView must reset every field it touches.
     */
    static class ViewHolder {
        public ViewHolder(View convertView) {
            avatar = (ImageView) convertView.findViewById(R.id.avatar);
            name = (TextView) convertView.findViewById(R.id.name);
            textContent = (TextView) convertView.findViewById(R.id.textContent);
            // Kept as a plain View because only its visibility is ever changed.
            likeLayout = convertView.findViewById(R.id.likeLayout);
            likeList = (TextView) convertView.findViewById(R.id.likeList);
            commentList = (LinearLayout) convertView.findViewById(R.id.commentListLayout);
            like = (ToggleButton) convertView.findViewById(R.id.like);
            comment = (ImageButton) convertView.findViewById(R.id.comment);
            time = (TextView) convertView.findViewById(R.id.time);
            // Kept as a plain View because only its visibility and click listener are set.
            deleteButton = convertView.findViewById(R.id.delete);
        }

        ImageView avatar;
        TextView name;
        TextView textContent;

        View likeLayout;
        TextView likeList;

        LinearLayout commentList;

        ToggleButton like;
        ImageButton comment;

        TextView time;

        View deleteButton;
    }

    /**
     * Adds the link preview views of the link row layout to the shared fields.
     */
    static class LinkViewHolder extends ViewHolder {
        LinkViewHolder(View convertView) {
            super(convertView);
            linkIcon = (SimpleDraweeView) convertView.findViewById(R.id.linkIcon);
            linkTitle = (TextView) convertView.findViewById(R.id.linkTitle);
            linkLayout = convertView.findViewById(R.id.linkLayout);
        }

        SimpleDraweeView linkIcon;
        TextView linkTitle;
        View linkLayout;
    }

    /**
     * Adds the single image cell of the one-image row layout.
     */
    static class SingleImgViewHolder extends ViewHolder {
        SingleImgViewHolder(View convertView) {
            super(convertView);
            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.imageContent);
        }

        SimpleDraweeView imageContent;
    }

    /**
     * Collects img1 to img9 in order, so index i in imageViews is the cell for the message's i-th
     * image.
     */
    static class MultiImgViewHolder extends ViewHolder {
        MultiImgViewHolder(View convertView) {
            super(convertView);
            SimpleDraweeView imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img1);
            imageViews.add(imageContent);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img2);
            imageViews.add(imageContent);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img3);
            imageViews.add(imageContent);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img4);
            imageViews.add(imageContent);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img5);
            imageViews.add(imageContent);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img6);
            imageViews.add(imageContent);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img7);
            imageViews.add(imageContent);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img8);
            imageViews.add(imageContent);

            imageContent = (SimpleDraweeView) convertView.findViewById(R.id.img9);
            imageViews.add(imageContent);
        }

        /**
         * Field initializers run after super() and before the rest of the constructor body, so
         * this list exists by the time the nine cells are added.
         */
        List<SimpleDraweeView> imageViews = new ArrayList<>();
    }

    /**
     * Builds the shared comment panel and wires its listeners once. Nothing is attached to the
     * window here; attaching happens on a comment tap.
     */
    public CircleAdapter(final Activity context, List<MessageDetail> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;


        // ALIGN_PARENT_BOTTOM pins the panel to the bottom of rootView, which is cast to
        // RelativeLayout whenever the panel is added or removed.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        express = new ExpressWithEditLayout(context);
        express.setLayoutParams(layoutParams);

        // The helper watches the decor view and reports keyboard show and hide to
        // onSoftKeyboardOpened and onSoftKeyboardClosed below.
        final SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(context.getWindow().getDecorView());
        helper.addSoftKeyboardStateListener(this);

        express.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus loss of the edit text detaches the panel from rootView, and the parent
                // check skips removal when the panel is not attached. Moving focus to the panel's
                // focus-edit view, as the send success path and onSoftKeyboardClosed do, is
                // therefore what closes it.
                if (!hasFocus)
                    if (express.getParent() != null)
                        ((RelativeLayout) context.getWindow().getDecorView().findViewById(R.id.rootView)).removeView(express);

            }
        });

        express.setOnExpressClickListener(new ExpressWithEditLayout.OnExpressClickListener() {
            @Override
            public void onExpressClick(Emoji expressEntity) {
                // An emoji whose description matches the delete label acts as backspace: a
                // synthetic KEYCODE_DEL down event goes to the edit text, so it deletes as a key
                // press would. Any other emoji inserts its description as plain text at the
                // cursor.
                if (expressEntity.getDesc().equals("删除")) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    express.getEditText().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                } else {
                    express.getEditText().getText().insert(express.getEditText().getSelectionStart(), expressEntity.getDesc());
                }
            }
        });
        // The checkbox switches between the emoji pager and the keyboard. Checked shows the pager
        // and hides the keyboard, and closeSoftKeyBoard also fixes the pager height. Unchecked
        // hides the pager and asks for the keyboard on the edit text.
        express.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPager pager = express.getViewPager();
                if (isChecked) {
                    pager.setVisibility(View.VISIBLE);
                    closeSoftKeyBoard(pager, context);
                } else {
                    pager.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT is only a request, and the input method may decline to show
                    // the keyboard.
                    imm.showSoftInput(express.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Hides the keyboard using the window token of the activity (after a comment is sent the panel
     * has taken its focused views away, so no view need hold the focus). Then it fixes the emoji
     * pager height at 125dp, which is 250px at density 2.0 and 375px at density 3.0.
     */
    private void closeSoftKeyBoard(ViewPager pager, Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
        imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        ViewGroup.LayoutParams params = pager.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // applyDimension multiplies 125dp by the screen density, and the int cast truncates. For
        // example, at 2.625 this gives 328.125, which becomes 328 pixels.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, dm);
        params.height = (int) px;
        pager.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        // Reads data directly, so the list must be non-null whenever the list view asks for the
        // count.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier item is removed.
        return position;
    }

    /**
     * These values are view-type indices and must stay within 0 to getViewTypeCount()-1, because
     * ListView keeps one recycle pool per index.
     */
    public static final int ITEM_TYPE_TEXT = 0;
    public static final int ITEM_TYPE_URL = 1;
    public static final int ITEM_TYPE_SINGLE_IMG = 2;
    public static final int ITEM_TYPE_MULTI_IMG = 3;

    @Override
    public int getViewTypeCount() {
        // Matches the four ITEM_TYPE constants, so each layout gets its own recycle pool and a
        // recycled row always has the expected holder class.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The message type picks the layout. "Link" gives the link row and "Text" or any unknown
        // type gives the text row. "Image" gives the multi row for two or more images and the
        // single row for exactly one. An image message with zero images breaks out to the final
        // return and shows as text, e.g. 3 images gives 3 and 0 images gives 0.
        switch (data.get(position).getMessage().getType()) {
            case "Text":
                return ITEM_TYPE_TEXT;
            case "Link":
                return ITEM_TYPE_URL;
            case "Image":
                if (data.get(position).getMessage().getImages().size() > 1)
                    return ITEM_TYPE_MULTI_IMG;
                if (data.get(position).getMessage().getImages().size() == 1)
                    return ITEM_TYPE_SINGLE_IMG;
                break;
        }
        return ITEM_TYPE_TEXT;
    }

    /**
     * Inflates a new row or reuses convertView, then binds it by type. ListView only passes back a
     * convertView that was made for the same view type, which is why casting its tag to the type's
     * holder class holds.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageDetail item = data.get(position);
        // One avatar listener per bind captures this item, so a recycled row opens the user page
        // of its current message.
        AvatarOnClickListener avatarOnClickListener = new AvatarOnClickListener(item);
        final MessageInfo messageInfo = item.getMessage();
        final ViewHolder textViewHolder;
        final LinkViewHolder linkViewHolder;
        final SingleImgViewHolder singleImgViewHolder;
        final MultiImgViewHolder multiImgViewHolder;

        View rowView = convertView;

        // A fresh row is inflated with attachToRoot false because ListView attaches it itself, and
        // the matching holder is stored as its tag.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case ITEM_TYPE_TEXT:
                    rowView = inflater.inflate(R.layout.circle_item_type_text, parent, false);
                    textViewHolder = new ViewHolder(rowView);
                    rowView.setTag(textViewHolder);
                    break;
                case ITEM_TYPE_URL:
                    rowView = inflater.inflate(R.layout.circle_item_type_link, parent, false);
                    linkViewHolder = new LinkViewHolder(rowView);
                    rowView.setTag(linkViewHolder);
                    break;
                case ITEM_TYPE_SINGLE_IMG:
                    rowView = inflater.inflate(R.layout.circle_item_type_single_img, parent, false);
                    singleImgViewHolder = new SingleImgViewHolder(rowView);
                    rowView.setTag(singleImgViewHolder);
                    break;
                case ITEM_TYPE_MULTI_IMG:
                    rowView = inflater.inflate(R.layout.circle_item_type_multi_img, parent, false);
                    multiImgViewHolder = new MultiImgViewHolder(rowView);
                    rowView.setTag(multiImgViewHolder);
                    break;
            }

        } else {
            switch (getItemViewType(position)) {
                case ITEM_TYPE_TEXT:
                    textViewHolder = (ViewHolder) rowView.getTag();
                    break;
                case ITEM_TYPE_URL:
                    linkViewHolder = (LinkViewHolder) rowView.getTag();
                    break;
                case ITEM_TYPE_SINGLE_IMG:
                    singleImgViewHolder = (SingleImgViewHolder) rowView.getTag();
                    break;
                case ITEM_TYPE_MULTI_IMG:
                    multiImgViewHolder = (MultiImgViewHolder) rowView.getTag();
                    break;
            }
        }

        // Every branch sets all shared views again, because a recycled row still shows the
        // previous item's text, likes, comments and listeners.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_TEXT: {
                ViewHolder viewHolder = (ViewHolder) rowView.getTag();
                if (viewHolder != null) {
                    // GONE takes the text view out of the layout, so a post with no body text
                    // leaves no empty line.
                    if (messageInfo.getContent().isEmpty()) {
                        viewHolder.textContent.setVisibility(View.GONE);
                    } else {
                        viewHolder.textContent.setVisibility(View.VISIBLE);
                    }

                    CommonUtil.setAvatarView(viewHolder.avatar, messageInfo.getAccount(), CommonUtil.RESOLUTION_132);
                    viewHolder.avatar.setOnClickListener(avatarOnClickListener);
                    viewHolder.name.setText(item.getUserName());
                    // A null ReplyBean makes this a top-level comment, which uses the plain
                    // comment hint.
                    viewHolder.comment.setOnClickListener(new OnCommentClickListener(position, viewHolder, messageInfo, item, null));
                    // The like, comment and delete helpers each reset their views before filling
                    // them, which recycled rows need.
                    initLikeLayout(viewHolder, item, messageInfo);

                    initCommentLayout(position, viewHolder, item);

                    initDeleteButton(viewHolder, item, messageInfo);
                    viewHolder.textContent.setText(ExpressUtil.getSpannableString(context, messageInfo.getContent()));
                    viewHolder.time.setText(CommonUtil.getFormatTime(data.get(position).getMessage().getTime()));
                }
                break;
            }
            case ITEM_TYPE_URL: {
                LinkViewHolder viewHolder = (LinkViewHolder) rowView.getTag();
                if (viewHolder != null) {
                    if (messageInfo.getContent().isEmpty()) {
                        viewHolder.textContent.setVisibility(View.GONE);
                    } else {
                        viewHolder.textContent.setVisibility(View.VISIBLE);
                    }

                    CommonUtil.setAvatarView(viewHolder.avatar, messageInfo.getAccount(), CommonUtil.RESOLUTION_132);
                    viewHolder.avatar.setOnClickListener(avatarOnClickListener);
                    // The default link drawable is set first, so a recycled row never keeps the
                    // previous post's picture when this post has no picture URL.
                    viewHolder.linkIcon.setImageResource(R.drawable.ecm_friend_circle_link_img);
                    String url = messageInfo.getPictureUrl();
                    if (url != null && !url.isEmpty()) {
                        Uri uri = Uri.parse(url);
                        viewHolder.linkIcon.setImageURI(uri);
                    }
                    viewHolder.linkTitle.setText(messageInfo.getTitle());
                    viewHolder.name.setText(item.getUserName());

                    viewHolder.comment.setOnClickListener(new OnCommentClickListener(position, viewHolder, messageInfo, item, null));
                    initLikeLayout(viewHolder, item, messageInfo);

                    initCommentLayout(position, viewHolder, item);

                    initDeleteButton(viewHolder, item, messageInfo);


                    // Tapping the preview opens WebBrowseActivity with the message URL under the
                    // "url" extra.
                    viewHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebBrowseActivity.class);
                            intent.putExtra("url", messageInfo.getUrl());
                            context.startActivity(intent);
                        }
                    });

                    viewHolder.textContent.setText(ExpressUtil.getSpannableString(context, messageInfo.getContent()));
                    viewHolder.time.setText(CommonUtil.getFormatTime(data.get(position).getMessage().getTime()));
                }
                break;
            }
            case ITEM_TYPE_SINGLE_IMG: {
                SingleImgViewHolder viewHolder = (SingleImgViewHolder) rowView.getTag();
                if (viewHolder != null) {
                    if (messageInfo.getContent().isEmpty()) {
                        viewHolder.textContent.setVisibility(View.GONE);
                    } else {
                        viewHolder.textContent.setVisibility(View.VISIBLE);
                    }
                    // Index 0 is present because this layout is only chosen when the message has
                    // exactly one image. The URLs are the image root plus the stored path plus a
                    // suffix, e.g. path "a/b" gives root+"a/b_thumb.jpg" for the cell and
                    // root+"a/b.jpg" for the viewer.
                    String path = messageInfo.getImages().get(0);
                    String url = App.GetImageRootUrl() + path + "_thumb.jpg";
                    Uri uri = Uri.parse(url);
                    List<String> urls = messageInfo.getImages();
                    ArrayList<String> fullPhotoPaths = new ArrayList<>();
                    for (String p : urls) {
                        fullPhotoPaths.add(App.GetImageRootUrl() + p + ".jpg");
                    }
                    CommonUtil.setAvatarView(viewHolder.avatar, messageInfo.getAccount(), CommonUtil.RESOLUTION_132);
                    viewHolder.avatar.setOnClickListener(avatarOnClickListener);
                    viewHolder.imageContent.setImageURI(uri);
                    // The viewer opens at index 0 of the full-size URL list.
                    viewHolder.imageContent.setOnClickListener(new ImageOnClickListener(0, fullPhotoPaths));
                    viewHolder.name.setText(item.getUserName());

                    viewHolder.comment.setOnClickListener(new OnCommentClickListener(position, viewHolder, messageInfo, item, null));
                    initLikeLayout(viewHolder, item, messageInfo);

                    initCommentLayout(position, viewHolder, item);
                    initDeleteButton(viewHolder, item, messageInfo);

                    viewHolder.textContent.setText(ExpressUtil.getSpannableString(context, messageInfo.getContent()));
                    viewHolder.time.setText(CommonUtil.getFormatTime(data.get(position).getMessage().getTime()));
                }
                break;
            }
            case ITEM_TYPE_MULTI_IMG: {
                MultiImgViewHolder viewHolder = (MultiImgViewHolder) rowView.getTag();
                if (viewHolder != null) {
                    if (messageInfo.getContent().isEmpty()) {
                        viewHolder.textContent.setVisibility(View.GONE);
                    } else {
                        viewHolder.textContent.setVisibility(View.VISIBLE);
                    }

                    CommonUtil.setAvatarView(viewHolder.avatar, messageInfo.getAccount(), CommonUtil.RESOLUTION_132);
                    viewHolder.avatar.setOnClickListener(avatarOnClickListener);
                    viewHolder.name.setText(item.getUserName());

                    viewHolder.comment.setOnClickListener(new OnCommentClickListener(position, viewHolder, messageInfo, item, null));
                    initLikeLayout(viewHolder, item, messageInfo);

                    initCommentLayout(position, viewHolder, item);

                    initDeleteButton(viewHolder, item, messageInfo);

                    viewHolder.textContent.setText(ExpressUtil.getSpannableString(context, messageInfo.getContent()));
                    viewHolder.time.setText(CommonUtil.getFormatTime(data.get(position).getMessage().getTime()));

                    // Builds parallel thumbnail and full-size lists in image order, so index i
                    // matches both cell i and viewer page i.
                    Iterator<String> it = messageInfo.getImages().iterator();
                    List<String> fullPhotoPaths = new ArrayList<>();
                    List<String> thumbPhotoPaths = new ArrayList<>();
                    while (it.hasNext()) {
                        String image = it.next();
                        String thumbPath = App.GetImageRootUrl() + image + "_thumb.jpg";
                        fullPhotoPaths.add(App.GetImageRootUrl() + image + ".jpg");
                        thumbPhotoPaths.add(thumbPath);
                    }
                    // at most nine image views are available; cells beyond the image count stay hidden
                    for (SimpleDraweeView imageView : viewHolder.imageViews) {
                        imageView.setVisibility(View.GONE);
                    }
                    // The i <= 8 bound caps the loop at the nine cells. With 12 images only cells
                    // 0 to 8 show, yet each cell passes the whole 12-entry full-size list, so the
                    // viewer can page past the ninth image. The cast holds because fullPhotoPaths
                    // was created as an ArrayList.
                    for (int i = 0; i < fullPhotoPaths.size() && i <= 8; ++i) {
                        viewHolder.imageViews.get(i).setVisibility(View.VISIBLE);
                        viewHolder.imageViews.get(i).setOnClickListener(new ImageOnClickListener(i, (ArrayList<String>) fullPhotoPaths));
                        Uri uri = Uri.parse(thumbPhotoPaths.get(i));
                        viewHolder.imageViews.get(i).setImageURI(uri);
                    }
                }
                break;
            }
        }

        return rowView;
    }

    /**
     * Opens UserCircleActivity for the post's author, passing the account as "UserAccount" and the
     * display name as "UserName".
     */
    class AvatarOnClickListener implements View.OnClickListener {
        private MessageDetail item;

        public AvatarOnClickListener(MessageDetail item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, UserCircleActivity.class);
            intent.putExtra("UserAccount", item.getMessage().getAccount());
            intent.putExtra("UserName", item.getUserName());
            context.startActivity(intent);
        }
    }

    /**
     * Opens PhotoPagerActivity on the tapped image, with extras "hasDel" false, "current_item" as
     * the tapped index and "photos" as the full-size URL list.
     */
    class ImageOnClickListener implements View.OnClickListener {
        private int position;
        private ArrayList<String> photoPaths;

        public ImageOnClickListener(int position, ArrayList<String> photoPaths) {
            this.position = position;
            this.photoPaths = photoPaths;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PhotoPagerActivity.class);
            intent.putExtra("hasDel", false);
            intent.putExtra("current_item", position);

            intent.putExtra("photos", photoPaths);

            context.startActivity(intent);
        }
    }

    /**
     * Opens the shared panel for one message. A null replyTo starts a new comment; otherwise the
     * comment is a reply to replyTo's author. viewHolder and messageDetail are captured at bind
     * time and used when the send succeeds.
     */
    class OnCommentClickListener implements View.OnClickListener {
        private int position;
        private ViewHolder viewHolder;
        private MessageInfo messageInfo;
        private MessageDetail messageDetail;
        private ReplyBean replyTo;

        public OnCommentClickListener(int position, ViewHolder viewHolder, MessageInfo messageInfo,
                                      MessageDetail messageDetail, ReplyBean replyTo) {
            this.position = position;
            this.viewHolder = viewHolder;
            this.messageInfo = messageInfo;
            this.messageDetail = messageDetail;
            this.replyTo = replyTo;
        }

        @Override
        public void onClick(View v) {
            // Focus is parked on the focus-edit view before attaching. After the panel is added,
            // the cleared edit text takes focus, and its later loss of focus detaches the panel
            // through the constructor's listener.
            express.getFocusEdit().requestFocus();
            ((RelativeLayout) context.getWindow().getDecorView().findViewById(R.id.rootView)).addView(express);
            express.getEditText().setText("");
            express.getEditText().requestFocus();
            // A reply shows a hint naming the replied-to user. A ReplyBean with an empty
            // getReplyTo() falls back to the plain comment hint, the same as null.
            if (replyTo != null && !replyTo.getReplyTo().isEmpty()) {
                express.getEditText().setHint("回复" + replyTo.getReplyToUserName() + ":");
            } else {
                express.getEditText().setHint("评论");
            }
            // The send listener is replaced on every open, so a send always goes to the message
            // and reply target of the last tapped row or comment.
            express.getSendButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String edit = express.getEditText().getText().toString();
                    // Empty text sends nothing and closes the keyboard and pager. Text that
                    // CommonUtil.isLimitSendText rejects sends nothing and leaves the panel open
                    // for editing.
                    if (edit.isEmpty()) {
                        closeExpress();
                        return;
                    }
                    if (CommonUtil.isLimitSendText(edit)) {
                        return;
                    }
                    // The button stays disabled, with its sending label, until onResponse or
                    // onFailure restores it, which blocks a second send of the same comment.
                    express.getSendButton().setEnabled(false);
                    express.getSendButton().setText("发送中");
                    final CommentInfo commentInfo = new CommentInfo();
                    commentInfo.setFrom(CommonUtil.getUserAccount());
                    commentInfo.setMessageId(messageInfo.getMessageId());
                    commentInfo.setContent(edit);
                    // The comment id is a client-made random UUID. The comment-delete path later
                    // sends this id to DeleteComment for a comment added locally.
                    commentInfo.setCommentId(UUID.randomUUID().toString());
                    final CommentDetail commentDetail = new CommentDetail();
                    commentDetail.setUserName(CommonUtil.getUserName());
                    commentDetail.setComment(commentInfo);
                    // The reply fields are filled only for a real reply, mirroring the hint choice
                    // above.
                    if (replyTo != null && !replyTo.getReplyTo().isEmpty()) {
                        commentInfo.setResponseTo(replyTo.getReplyTo());
                        commentDetail.setResponseToUserName(replyTo.getReplyToUserName());
                    }
                    // A null body only restores the button. Success appends the new CommentDetail
                    // to this message's comment list locally instead of reloading the feed, and
                    // any other status shows the server's message in a toast.
                    App.getFriendsOperation().AddComment(commentInfo).enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Response<Result> response, Retrofit retrofit) {
                            express.getSendButton().setEnabled(true);
                            express.getSendButton().setText("发送");
                            if (response.body() == null) return;
                            final Result result = response.body();
                            if (result.getStatus() == Constants.ResultType.Success) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After appending, the row is rebuilt by
                                        // notifyDataSetChanged. The text is cleared, and moving
                                        // focus to the focus-edit view detaches the panel through
                                        // the focus listener. The keyboard is then hidden.
                                        if (viewHolder.commentList != null) {
                                            messageDetail.getComments().add(commentDetail);
                                            notifyDataSetChanged();
                                            express.getEditText().setText("");
                                            express.getFocusEdit().requestFocus();
                                            closeSoftKeyBoard(express.getViewPager(), context);
                                        }
                                    }
                                });
                            } else {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            t.printStackTrace();
                            express.getSendButton().setEnabled(true);
                            express.getSendButton().setText("发送");
                        }
                    });
                }
            });
            // Asks for the keyboard on the edit text once the panel is attached and focused.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(express.getEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Confirms, then asks the server to delete the message, sending its id, the current account
     * and the item's message index.
     */
    class OnDeleteButtonClickListener implements View.OnClickListener {
        MessageDetail messageDetail;
        MessageInfo messageInfo;

        public OnDeleteButtonClickListener(MessageDetail messageDetail, MessageInfo messageInfo) {
            this.messageDetail = messageDetail;
            this.messageInfo = messageInfo;
        }

        @Override
        public void onClick(View v) {
            Util.Alerts(context, "确认删除这条消息吗?", "删除", new Util.FinishDelegate() {
                @Override
                public void OnFinish(Util.FinishResult result) {
                    // Only a YES result from the confirmation dialog sends the request.
                    if (result == Util.FinishResult.YES) {
                        final DeleteMessageInfo deleteMessageInfo = new DeleteMessageInfo();
                        deleteMessageInfo.setMessageId(messageInfo.getMessageId());
                        deleteMessageInfo.setFrom(CommonUtil.getUserAccount());
                        deleteMessageInfo.setMessageIndex(messageDetail.getMessageIndex());
                        App.getFriendsOperation().DeleteMessage(deleteMessageInfo).enqueue(new Callback<Result>() {

                            @Override
                            public void onResponse(Response<Result> response, Retrofit retrofit) {
                                final Result result = response.body();
                                if (result == null) return;
                                if (result.getStatus() == Constants.ResultType.Success) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // List.remove(Object) matches by equals and shifts
                                            // later items up, so the position-based ids of later
                                            // rows change.
                                            data.remove(messageDetail);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                t.printStackTrace();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Delete is offered only on the current user's own posts. Visibility is set in both branches
     * because a recycled row may have come from a post with the other owner.
     */
    private void initDeleteButton(ViewHolder viewHolder, MessageDetail item, MessageInfo messageInfo) {
        if (!messageInfo.getAccount().equals(CommonUtil.getUserAccount())) {
            viewHolder.deleteButton.setVisibility(View.GONE);
            return;
        }

        viewHolder.deleteButton.setVisibility(View.VISIBLE);

        viewHolder.deleteButton.setOnClickListener(new OnDeleteButtonClickListener(item, messageInfo));
    }

    /**
     * Rebuilds the comment views from scratch. Tapping your own comment offers to delete it;
     * tapping anyone else's starts a reply to its author. With a null comment list the layout is
     * left empty.
     */
    private void initCommentLayout(final int position, final ViewHolder viewHolder, final MessageDetail item) {
        List<CommentDetail> commentDetails = item.getComments();

        // Clearing first matters, because a recycled row still holds the previous item's comment
        // views.
        viewHolder.commentList.removeAllViews();
        if (commentDetails == null) return;
        for (final CommentDetail commentDetail : commentDetails) {
            CommentItemLayout commentItemLayout = new CommentItemLayout(context, commentDetail);
            // Every comment gets a reply listener aimed at its author, but the listener is
            // attached only to comments written by others.
            final OnCommentClickListener listener = new OnCommentClickListener(position, viewHolder, item.getMessage(), item, new ReplyBean(commentDetail.getComment().getFrom(), commentDetail.getUserName()));
            if (commentDetail.getComment().getFrom().equals(CommonUtil.getUserAccount())) {
                // own comments can be deleted instead of replied to
                commentItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.Alerts(context, "删除我的评论?", "删除", new Util.FinishDelegate() {
                            @Override
                            public void OnFinish(Util.FinishResult result) {
                                if (result == Util.FinishResult.YES) {
                                    // Deletion is by comment id. On Success the comment is removed
                                    // from the same list that the rows read, and
                                    // notifyDataSetChanged rebuilds this layout without it. Other
                                    // statuses and failures leave the list as it was.
                                    App.getFriendsOperation().DeleteComment(commentDetail.getComment().getCommentId()).enqueue(new Callback<Result>() {
                                        @Override
                                        public void onResponse(Response<Result> response, Retrofit retrofit) {
                                            if (response.body() == null) return;

                                            if (response.body().getStatus() == Constants.ResultType.Success) {
                                                commentDetails.remove(commentDetail);
                                                notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });

            } else {
                commentItemLayout.setOnClickListener(listener);
            }
            viewHolder.commentList.addView(commentItemLayout);
        }
    }

    /**
     * Resets the toggle, layout visibility and text first, so a recycled row starts clean. A
     * non-empty likes list then shows the layout, checks the toggle if the current account is
     * among the likers, and joins the liker names with commas.
     */
    private void initLikeLayout(final ViewHolder viewHolder, final MessageDetail messageDetail, final MessageInfo messageInfo) {
        viewHolder.like.setChecked(false);
        viewHolder.likeLayout.setVisibility(View.GONE);
        List<LikeInfo> likes = messageDetail.getLikes();
        String likeListText = "";
        viewHolder.likeList.setText(likeListText);
        if (likes != null && !likes.isEmpty()) {
            viewHolder.likeLayout.setVisibility(View.VISIBLE);
            for (LikeInfo li : likes) {
                if (li.getFrom().equals(CommonUtil.getUserAccount())) {
                    viewHolder.like.setChecked(true);
                }
                // Each name gets a trailing comma, and the last one is cut off below, e.g. likers
                // A and B build "A,B," and show "A,B".
                likeListText += li.getFromName() + ",";
            }
            if (!likeListText.isEmpty()) {
                viewHolder.likeList.setText(likeListText.substring(0, likeListText.length() - 1));
            }
        }
        viewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LikeInfo likeInfo = new LikeInfo();
                likeInfo.setMessageId(messageInfo.getMessageId());
                likeInfo.setFrom(CommonUtil.getUserAccount());
                // The toggle has already flipped when onClick runs. Checked therefore means the
                // user just liked, and unchecked means they just removed their like.
                boolean checked = ((ToggleButton) v).isChecked();
                if (checked) {
                    // The likes list changes only after a Success response. A failed status or a
                    // network failure calls notifyDataSetChanged, which rebinds the row from the
                    // unchanged likes and so turns the toggle back.
                    App.getFriendsOperation().Like(likeInfo).enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Response<Result> response, Retrofit retrofit) {
                            if (response.body() == null) return;
                            Result result = response.body();
                            if (result.getStatus() == Constants.ResultType.Success) {
                                // 添加到点赞区
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHolder.likeLayout.setVisibility(View.VISIBLE);
                                        // The liker name is filled from the current user so the
                                        // joined list shows it without a reload.
                                        likeInfo.setFromName(CommonUtil.getUserName());
                                        messageDetail.getLikes().add(likeInfo);
                                        notifyDataSetChanged();
                                    }
                                });
                            } else {
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            t.printStackTrace();
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } else {
                    // 取消点赞
                    App.getFriendsOperation().CancelLike(likeInfo).enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Response<Result> response, Retrofit retrofit) {
                            if (response.body() == null) return;
                            if (response.body().getStatus() != Constants.ResultType.Success) {
                                notifyDataSetChanged();
                                return;
                            }
                            // Removes only the first like from the current account, then rebinds
                            // the row.
                            for (Iterator<LikeInfo> it = messageDetail.getLikes().iterator();
                                 it.hasNext(); ) {
                                LikeInfo li = it.next();
                                if (li.getFrom().equals(CommonUtil.getUserAccount())) {
                                    it.remove();
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            t.printStackTrace();
                            notifyDataSetChanged();
                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Opening the keyboard hides the pager. If the box was checked, setChecked(false) also runs
     * the checkbox listener's unchecked branch.
     */
    @Override
    public void onSoftKeyboardOpened(int keyBoardHeight) {
        express.getViewPager().setVisibility(View.GONE);
        express.getCheckBox().setChecked(false);
    }

    /**
     * When the keyboard closes while the pager is shut, focus leaves the edit text and the focus
     * listener detaches the panel. With the pager open, the panel stays in place.
     */
    @Override
    public void onSoftKeyboardClosed() {
        if (!express.getCheckBox().isChecked()) {
            express.getEditText().clearFocus();
            express.getFocusEdit().requestFocus();
        }
    }

    /**
     * Does nothing unless the panel is on screen. It hides the pager and the keyboard, but it
     * neither removes the panel from rootView nor moves focus.
     */
    public void closeExpress() {
        if (express != null && express.isShown()) {
            express.getViewPager().setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(express.getEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
