/*
 * Shows the photos of one friend-circle message full screen in a swipeable pager, together with
 * its text, like and comment counts and a like toggle. onCreate reads the MessageId extra and
 * posts any cached detail to PhotoHandler at once. It then requests a fresh detail, posts that
 * too, and caches it on success. PhotoHandler hands each successful result to initData, which
 * fills the header, text and counts, wires the like, comment and count buttons, and installs
 * PhotoViewPagerAdapter. Tapping a photo shows or hides the action bar and the bottom bar.
 */
package com.welsanex.friendcircle.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welsanex.friendcircle.bean.GetMessageInfo;
import com.welsanex.friendcircle.bean.GetMessageResult;
import com.welsanex.friendcircle.bean.LikeInfo;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.bean.Result;
import com.welsanex.friendcircle.express.ExpressUtil;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends BaseActivity {

    ViewPager viewPager;
    TextView textContent;
    LinearLayout likeButton;
    LinearLayout commentButton;
    TextView likeCount;
    TextView commentCount;
    LinearLayout countLayout;
    RelativeLayout bottomBar;
    ToggleButton likeToggleButton;

    /**
     * Set in onCreate and read by PhotoViewPagerAdapter to inflate each page.
     */
    private LayoutInflater inflater;
    private PhotoHandler mHandler;

    /**
     * Runs initData on the thread that created it in onCreate. It holds the activity only through
     * a weak reference, so a pending message does not keep a finished activity reachable.
     */
    static class PhotoHandler extends Handler {
        WeakReference<PhotoPreviewActivity> weakReference;

        public PhotoHandler(PhotoPreviewActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoPreviewActivity activity = this.weakReference.get();
            super.handleMessage(msg);

            // An arg1 of 1 marks a detail result, whether it came from the cache or the network. A
            // missing result, a collected activity or a non-success status leave the screen as it
            // is.
            if (msg.arg1 == 1) {
                GetMessageResult result = (GetMessageResult) msg.getData().getSerializable("Result");
                if (result == null) return;
                if (activity == null) return;
                if (result.getStatus() == Constants.ResultType.Success) {
                    initData(result.getDetail(), activity);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        textContent = (TextView) findViewById(R.id.textContent);
        likeButton = (LinearLayout) findViewById(R.id.likeButton);
        commentButton = (LinearLayout) findViewById(R.id.commentButton);
        likeCount = (TextView) findViewById(R.id.likeCount);
        commentCount = (TextView) findViewById(R.id.commentCount);
        countLayout = (LinearLayout) findViewById(R.id.countLayout);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        likeToggleButton = (ToggleButton) findViewById(R.id.likeToggleButton);
        mHandler = new PhotoHandler(this);
        inflater = getLayoutInflater();
        actionBar.hide();

        // Without a MessageId nothing is requested, and the pager, text and counts stay empty.
        String messageId = getIntent().getStringExtra("MessageId");
        if (messageId == null) return;

        GetMessageInfo getMessageInfo = new GetMessageInfo();
        getMessageInfo.setAccount(CommonUtil.getUserAccount());
        getMessageInfo.setMessageId(messageId);
        // The key joins a fixed prefix with the id, so each message has its own entry; for
        // example, id 42 gives "GetMessageDetail42".
        final String MessageDetailCacheKey = "GetMessageDetail" + messageId;
        GetMessageResult cacheResult = (GetMessageResult) mCache.getAsObject(MessageDetailCacheKey);
        // A cached detail is shown right away, but the request below still runs, so the screen can
        // be filled twice: first from the cache, then from the fresh reply.
        if (cacheResult != null) {
            Message cacheMessage = mHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putSerializable("Result", cacheResult);
            cacheMessage.setData(data);
            cacheMessage.arg1 = 1;
            mHandler.sendMessage(cacheMessage);
        }
        App.getMessageQuery().GetMessageDetail(getMessageInfo).enqueue(new Callback<GetMessageResult>() {
            @Override
            public void onResponse(Response<GetMessageResult> response, Retrofit retrofit) {

                // An empty body posts nothing, which leaves any cached detail on screen.
                if (response.body() == null) return;
                // The reply goes through mHandler instead of touching views here, so initData runs
                // on the handler's thread.
                Message msg = mHandler.obtainMessage();
                msg.arg1 = 1;

                GetMessageResult result = response.body();
                Bundle data = new Bundle();
                data.putSerializable("Result", result);
                msg.setData(data);
                mHandler.sendMessage(msg);
                if (result != null && result.getStatus() == Constants.ResultType.Success) {
                    // Only a status 0 result is cached, so a failed reply keeps the earlier good
                    // detail.
                    mCache.put(MessageDetailCacheKey, result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();

            }
        });
    }


    /**
     * Called by PhotoHandler for each successful detail. It expects the message, its image list,
     * likes and comments to be non-null, because it sizes or iterates each of them without a
     * check.
     */
    private static void initData(final MessageDetail detail, final PhotoPreviewActivity activity) {
        final MessageInfo messageInfo = detail.getMessage();
        activity.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The subtitle counts from 1; for example, the third of five images shows "3/5".
                activity.actionBar.setSubtitle((position + 1) + "/" + messageInfo.getImages().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        activity.actionBar.setDisplayHomeAsUpEnabled(false);
        activity.actionBar.setDisplayShowTitleEnabled(true);
        activity.actionBar.setTitle("");
        activity.actionBar.setTitle(CommonUtil.getFormatTime(messageInfo.getTime()));
        // onPageSelected is not called for the page shown first, so the subtitle starts as "1/n"
        // here.
        activity.actionBar.setSubtitle("1" + "/" + messageInfo.getImages().size());
        activity.textContent.setText(ExpressUtil.getSpannableString(activity, messageInfo.getContent()));

        final List<LikeInfo> likes = detail.getLikes();
        // The toggle is reset here, then set to checked when any like comes from the current
        // account.
        activity.likeToggleButton.setChecked(false);
        for (LikeInfo like : likes) {
            if (like.getFrom().equals(CommonUtil.getUserAccount())) { //当前用户已经点赞
                activity.likeToggleButton.setChecked(true);
                break;
            }
        }

        // Tapping the counts opens the full detail screen for the same message id.
        activity.countLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MessageDetailActivity.class);
                intent.putExtra("MessageId", messageInfo.getMessageId());
                activity.startActivity(intent);
            }
        });
        activity.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LikeInfo likeInfo = new LikeInfo();
                likeInfo.setFrom(CommonUtil.getUserAccount());
                likeInfo.setMessageId(detail.getMessage().getMessageId());
                likeInfo.setFromName(CommonUtil.getUserName());

                // The checked state chooses the request: unchecked sends Like, checked sends
                // CancelLike. The toggle flips only when the server reports success, so an empty
                // body or a network failure leaves it unchanged.
                if (!activity.likeToggleButton.isChecked()) { //没有赞
                    App.getFriendsOperation().Like(likeInfo).enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Response<Result> response, Retrofit retrofit) {
                            if (response.body() == null) return;
                            if (response.body().getStatus() == Constants.ResultType.Success) {
                                activity.likeToggleButton.toggle();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            t.printStackTrace();
                        }
                    });
                } else {
                    App.getFriendsOperation().CancelLike(likeInfo).enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Response<Result> response, Retrofit retrofit) {
                            if (response.body() == null) return;
                            if (response.body().getStatus() == Constants.ResultType.Success) {
                                activity.likeToggleButton.toggle();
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
        activity.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommentActivity.class);
                // The whole detail is passed to CommentActivity as an extra.
                intent.putExtra("MessageDetail", detail);
                activity.startActivity(intent);
            }
        });

        // The counts are the sizes of this detail's lists; for example, three likes show "3".
        activity.likeCount.setText(likes.size() + "");
        activity.commentCount.setText(detail.getComments().size() + "");
        // Each call sets a new adapter, so the pages are rebuilt from the latest detail.
        activity.viewPager.setAdapter(new PhotoViewPagerAdapter(detail, activity));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so the options menu has no items of its
        // own.
        return true;
    }


    /**
     * Builds one page per image id of the message. Each page is a PhotoView that Glide fills from
     * the image URL.
     */
    static class PhotoViewPagerAdapter extends PagerAdapter {

        private MessageDetail messageDetail;
        /**
         * Used to reach the inflater, the action bar and the bottom bar.
         */
        private PhotoPreviewActivity activity;

        public PhotoViewPagerAdapter(MessageDetail detail, PhotoPreviewActivity activity) {
            this.messageDetail = detail;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return messageDetail.getMessage().getImages().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = activity.inflater.inflate(R.layout.photo_view_item, container, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);

            String imageId = messageDetail.getMessage().getImages().get(position);
            // The URL is the image root, then the id, then ".jpg"; for example, id abc gives the
            // root followed by "abc.jpg".
            String imageUrl = App.GetImageRootUrl() + imageId + ".jpg";
            // place_holder shows while an image loads and when it fails. DiskCacheStrategy.ALL
            // keeps both the downloaded and the transformed image on disk.
            Glide.with(activity).load(imageUrl)
                    .apply(new RequestOptions()
                                    .placeholder(R.drawable.place_holder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.place_holder)
                    )
                    .into(photoView);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y
                ) {
                    // Each tap flips the action bar and the bottom bar independently. isShown is
                    // false when the bar or any of its ancestors is not visible.
                    if (activity.actionBar.isShowing()) activity.actionBar.hide();
                    else activity.actionBar.show();
                    if (activity.bottomBar.isShown()) activity.bottomBar.setVisibility(View.GONE);
                    else activity.bottomBar.setVisibility(View.VISIBLE);
                }
            });
            // The inflated page is added to the container and returned as the page's key object,
            // which destroyItem and isViewFromObject rely on.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, so an identity check is enough.
            return view == object;
        }
    }
}
