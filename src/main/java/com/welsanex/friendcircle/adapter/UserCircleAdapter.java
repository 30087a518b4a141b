/*
 * Feeds a ListView with a user's circle posts, picking one of five row types per item.
 * getItemViewType maps each message's type string, and for images its picture count, to a row
 * type. getView then inflates or reuses a row of that type, keeps its child views in a holder
 * stored as the view's tag, and fills in dates, text, images and click handlers. Rows of the "New"
 * type instead open a dialog that starts one of three posting screens. The list is shared by
 * reference, and setData only swaps that reference; the rows redraw once notifyDataSetChanged is
 * called.
 */
package com.welsanex.friendcircle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.util.UrlUtility;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.express.ExpressUtil;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.views.AddImageContentActivity;
import com.welsanex.friendcircle.views.AddLinkContentActivity;
import com.welsanex.friendcircle.views.AddTextContentActivity;
import com.welsanex.friendcircle.views.MessageDetailActivity;
import com.welsanex.friendcircle.views.PhotoPreviewActivity;
import com.welsanex.friendcircle.views.component.MultiImageLayout;

import java.util.ArrayList;
import java.util.List;

public class UserCircleAdapter extends BaseAdapter {
    /**
     * These ids double as indexes into the ListView's recycle pools, so they must stay in 0 to
     * getViewTypeCount() - 1. ITEM_TYPE_MULTI_IMG never comes from a type string; it is derived
     * from the number of images.
     */
    public static final int ITEM_TYPE_TEXT = 0;
    public static final int ITEM_TYPE_URL = 1;
    public static final int ITEM_TYPE_SINGLE_IMG = 2;
    public static final int ITEM_TYPE_MULTI_IMG = 3;
    public static final int ITEM_TYPE_NEW = 4;

    private Context context;
    /**
     * getCount, getItem, getItemViewType and getView all read this list directly, so it must be
     * non-null and every entry must return a non-null getMessage().
     */
    private List<MessageDetail> data;
    private LayoutInflater inflater;

    public List<MessageDetail> getData() {
        return data;
    }

    public void setData(List<MessageDetail> data) {
        this.data = data;
    }

    public UserCircleAdapter(Context context, List<MessageDetail> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the five ITEM_TYPE_ values 0 to 4; a type id at or above this count falls
        // outside the list's recycler pools.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks a type string that matched none of the cases below.
        int viewType = -1;
        String type = data.get(position).getMessage().getType();
        // Switching on a String throws NullPointerException if getType() returns null. Matching is
        // case-sensitive, so "text" falls through to the default.
        switch (type) {
            case "Text":
                viewType = ITEM_TYPE_TEXT;
                break;
            case "Link":
                viewType = ITEM_TYPE_URL;
                break;
            case "Image":
                viewType = ITEM_TYPE_SINGLE_IMG;
                break;
            case "New":
                viewType = ITEM_TYPE_NEW;
                break;
        }
        // Unknown message types are shown as text
        switch (viewType) {
            case ITEM_TYPE_TEXT:
                return ITEM_TYPE_TEXT;
            case ITEM_TYPE_URL:
                return ITEM_TYPE_URL;
            case ITEM_TYPE_SINGLE_IMG:
                // An "Image" message with 3 pictures gives ITEM_TYPE_MULTI_IMG, while one with 1
                // or 0 gives ITEM_TYPE_SINGLE_IMG; getImages() must not be null here.
                return data.get(position).getMessage().getImages().size() > 1 ?
                        ITEM_TYPE_MULTI_IMG : ITEM_TYPE_SINGLE_IMG;
            case ITEM_TYPE_NEW:
                return ITEM_TYPE_NEW;
            default:
                return ITEM_TYPE_TEXT;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only the holder for this row's type gets set; the other three stay null and are never
        // read for this row.
        ViewHolder textViewHolder = null;
        LinkViewHolder urlViewHolder = null;
        ImageViewHolder imgViewHolder = null;
        NewViewHolder newsViewHolder = null;

        int type = getItemViewType(position);

        // A fresh row is inflated with attachToRoot false so the ListView can add it itself. The
        // holder is stored as the tag so later reuse of the row skips the findViewById lookups.
        if (convertView == null) {
            switch (type) {
                case ITEM_TYPE_TEXT:
                    convertView = inflater.inflate(R.layout.user_circle_item_text, parent, false);
                    textViewHolder = new ViewHolder(convertView);
                    convertView.setTag(textViewHolder);
                    break;
                case ITEM_TYPE_URL:
                    convertView = inflater.inflate(R.layout.user_circle_item_link, parent, false);
                    urlViewHolder = new LinkViewHolder(convertView);
                    convertView.setTag(urlViewHolder);
                    break;
                case ITEM_TYPE_SINGLE_IMG:
                case ITEM_TYPE_MULTI_IMG:
                    convertView = inflater.inflate(R.layout.user_circle_item_image, parent, false);
                    imgViewHolder = new ImageViewHolder(convertView);
                    convertView.setTag(imgViewHolder);
                    break;
                case ITEM_TYPE_NEW:
                    convertView = inflater.inflate(R.layout.user_circle_item_new, parent, false);
                    newsViewHolder = new NewViewHolder(convertView);
                    convertView.setTag(newsViewHolder);
                    break;
            }
        }
        else {
            // The cast holds because the ListView only hands back a recycled view created for the
            // same view type. Single and multi image rows both use ImageViewHolder.
            switch (type) {
                case ITEM_TYPE_TEXT:
                    textViewHolder = (ViewHolder) convertView.getTag();
                    break;
                case ITEM_TYPE_URL:
                    urlViewHolder = (LinkViewHolder) convertView.getTag();
                    break;
                case ITEM_TYPE_SINGLE_IMG:
                case ITEM_TYPE_MULTI_IMG:
                    imgViewHolder = (ImageViewHolder) convertView.getTag();
                    break;
                case ITEM_TYPE_NEW:
                    newsViewHolder = (NewViewHolder) convertView.getTag();
                    break;
            }
        }

        final MessageDetail messageDetail = data.get(position);
        // A displayTime of zero or less hides the day, month and top divider for the row.
        long displayTime = messageDetail.getDisplayTime();
        String contentText = messageDetail.getMessage().getContent();

        switch (type) {
            case ITEM_TYPE_TEXT:
                // Reset to GONE first because a recycled row may still show the date of the item
                // it displayed before.
                textViewHolder.day.setVisibility(View.GONE);
                textViewHolder.month.setVisibility(View.GONE);
                textViewHolder.topDivider.setVisibility(View.GONE);

                if (displayTime > 0) {
                    textViewHolder.day.setVisibility(View.VISIBLE);
                    textViewHolder.month.setVisibility(View.VISIBLE);
                    textViewHolder.topDivider.setVisibility(View.VISIBLE);

                    String day = CommonUtil.getDateFromTimeMillis(displayTime, CommonUtil.DATE_TYPE_DAY);
                    String month = CommonUtil.getDateFromTimeMillis(displayTime, CommonUtil.DATE_TYPE_MONTH);

                    textViewHolder.day.setText(day);
                    textViewHolder.month.setText(month);
                }
                textViewHolder.textContent.setText(ExpressUtil.getSpannableString(context, contentText));
                // A new listener is set on every bind so it captures this position's
                // messageDetail, not the one the recycled row last showed. The detail screen
                // receives the message id under the extra "MessageId".
                textViewHolder.textContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MessageDetailActivity.class);
                        intent.putExtra("MessageId", messageDetail.getMessage().getMessageId());
                        context.startActivity(intent);
                    }
                });
                break;
            case ITEM_TYPE_URL:
                urlViewHolder.day.setVisibility(View.GONE);
                urlViewHolder.month.setVisibility(View.GONE);
                urlViewHolder.topDivider.setVisibility(View.GONE);

                if (displayTime > 0) {
                    urlViewHolder.day.setVisibility(View.VISIBLE);
                    urlViewHolder.month.setVisibility(View.VISIBLE);
                    urlViewHolder.topDivider.setVisibility(View.VISIBLE);

                    String day = CommonUtil.getDateFromTimeMillis(displayTime, CommonUtil.DATE_TYPE_DAY);
                    String month = CommonUtil.getDateFromTimeMillis(displayTime, CommonUtil.DATE_TYPE_MONTH);

                    urlViewHolder.day.setText(day);
                    urlViewHolder.month.setText(month);
                }
                // Hidden first and shown only for non-empty content, so an empty caption takes no
                // space; a null content would throw on isEmpty().
                urlViewHolder.textContent.setVisibility(View.GONE);
                if (!contentText.isEmpty()) {
                    urlViewHolder.textContent.setVisibility(View.VISIBLE);
                    urlViewHolder.textContent.setText(ExpressUtil.getSpannableString(context, contentText));
                }

                urlViewHolder.urlTitle.setText(messageDetail.getMessage().getTitle());

                String iconUrl = messageDetail.getMessage().getPictureUrl();

                // The placeholder is set on every bind so a reused row doesn't keep the previous
                // link's icon when this message has no picture URL.
                urlViewHolder.urlIcon.setImageResource(R.drawable.ecm_friend_circle_link_img);
                if (iconUrl != null && !iconUrl.isEmpty()) {
                    urlViewHolder.urlIcon.setImageURI(Uri.parse(iconUrl));
                }

                // Tapping the link block opens WebBrowseActivity with the message URL under the
                // extra "url".
                urlViewHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebBrowseActivity.class);
                        UrlUtility.HandleVariables(messageDetail.getMessage().getUrl());
                        intent.putExtra("url", messageDetail.getMessage().getUrl());
                        context.startActivity(intent);
                    }
                });
                break;
            case ITEM_TYPE_SINGLE_IMG:
            case ITEM_TYPE_MULTI_IMG:
                imgViewHolder.day.setVisibility(View.GONE);
                imgViewHolder.month.setVisibility(View.GONE);
                imgViewHolder.topDivider.setVisibility(View.GONE);

                if (displayTime > 0) {
                    imgViewHolder.day.setVisibility(View.VISIBLE);
                    imgViewHolder.month.setVisibility(View.VISIBLE);
                    imgViewHolder.topDivider.setVisibility(View.VISIBLE);

                    String day = CommonUtil.getDateFromTimeMillis(displayTime, CommonUtil.DATE_TYPE_DAY);
                    String month = CommonUtil.getDateFromTimeMillis(displayTime, CommonUtil.DATE_TYPE_MONTH);

                    imgViewHolder.day.setText(day);
                    imgViewHolder.month.setText(month);
                }

                imgViewHolder.textContent.setText(ExpressUtil.getSpannableString(context, contentText));

                // Cleared before adding a new MultiImageLayout; without this, a reused row would
                // stack the previous item's images under the new ones.
                imgViewHolder.imageLayout.removeAllViews();

                MultiImageLayout imageLayout = new MultiImageLayout(context, messageDetail.getMessage().getImages());
                imgViewHolder.imageLayout.addView(imageLayout);

                // Shows the total number of pictures, e.g. 4 images give "共4张".
                imgViewHolder.imgCount.setText("共" + messageDetail.getMessage().getImages().size() + "张");

                // Tapping anywhere on the row opens the photo preview, keyed by the same
                // "MessageId" extra as the detail screen.
                imgViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoPreviewActivity.class);
                        intent.putExtra("MessageId", messageDetail.getMessage().getMessageId());
                        context.startActivity(intent);
                    }
                });
                break;
            case ITEM_TYPE_NEW:
                // A fixed label; this row type never reads displayTime.
                newsViewHolder.time.setText("今天");
                newsViewHolder.imageContent.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // A new dialog is built on each tap, so nothing is kept between taps and
                        // each dialog owns its own list adapter.
                        final Dialog dialog = new Dialog(context, R.style.dialog_no_title);
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View dialogView = inflater.inflate(R.layout.dialog_message_cellview, null);
                        ListView listView = (ListView) dialogView.findViewById(R.id.lv_message_celview);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setContentView(dialogView);

                        // The order of these labels must match the positions in the switch below:
                        // 0 starts image posting, 1 text posting and 2 link posting.
                        List<String> messageList = new ArrayList<>();
                        messageList.add("发表图片内容");
                        messageList.add("发表文字内容");
                        messageList.add("发表链接");

                        DialogAdapter dialogAdapter = new DialogAdapter(context, messageList);
                        listView.setAdapter(dialogAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // This position is the tapped dialog row and shadows getView's
                                // position. Any other value starts nothing and only closes the
                                // dialog.
                                switch (position)
                                {
                                    case 0:
                                        context.startActivity(new Intent(context,AddImageContentActivity.class));
                                        break;
                                    case 1:
                                        context.startActivity(new Intent(context,AddTextContentActivity.class));
                                        break;
                                    case 2:
                                        context.startActivity(new Intent(context,AddLinkContentActivity.class));
                                        break;
                                }
                                // The dialog closes after any tap on a row, whether or not an
                                // activity was started.
                                dialog.dismiss();
                            }

                        });
                        dialog.show();
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Base holder for text rows, also extended by the link and image holders, so the date, divider
     * and content views are looked up the same way in all three layouts. Each of those layouts
     * must contain these ids; findViewById returns null for a missing id, and binding would then
     * throw.
     */
    static class ViewHolder {
        View topDivider;
        TextView day;
        TextView month;
        TextView textContent;
        View container;

        ViewHolder(View itemView){
            day = (TextView) itemView.findViewById(R.id.day);
            month = (TextView) itemView.findViewById(R.id.month);
            textContent = (TextView) itemView.findViewById(R.id.textContent);
            container = itemView.findViewById(R.id.container);
            topDivider = itemView.findViewById(R.id.topDivider);
        }
    }

    /**
     * Adds the link icon, title and clickable link block on top of the shared date and content
     * views.
     */
    static class LinkViewHolder extends ViewHolder{
        SimpleDraweeView urlIcon;
        TextView urlTitle;
        View linkLayout;

        LinkViewHolder(View itemView) {
            super(itemView);
            urlIcon = (SimpleDraweeView) itemView.findViewById(R.id.linkIcon);
            urlTitle = (TextView) itemView.findViewById(R.id.linkTitle);
            linkLayout = itemView.findViewById(R.id.linkLayout);
        }
    }

    /**
     * imageLayout is a container that receives a newly built MultiImageLayout on every bind;
     * imgCount shows the picture total.
     */
    static class ImageViewHolder extends ViewHolder {

        TextView imgCount;
        FrameLayout imageLayout;

        ImageViewHolder(View itemView) {
            super(itemView);
            imgCount = (TextView) itemView.findViewById(R.id.imgCount);
            imageLayout = (FrameLayout) itemView.findViewById(R.id.imageLayout);
        }
    }

    /**
     * Stands apart from ViewHolder because the posting row has no date, divider or content views,
     * only a time label and a tappable image.
     */
    static class NewViewHolder {
        TextView time;
        ImageView imageContent;

        NewViewHolder(View itemView)
        {
            time = (TextView) itemView.findViewById(R.id.time);
            imageContent =  (ImageView)itemView.findViewById(R.id.imageContent);
        }
    }
}
