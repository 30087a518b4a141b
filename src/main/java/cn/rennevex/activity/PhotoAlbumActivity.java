/*
 * Full-screen pager over every picture message of a conversation, opened at the message whose mid
 * was passed in. onCreate loads that list, then asks FileUtility for a temp file of the starting
 * picture only; its callback posts CODE_SHOW_IMAGE to mHandler, which builds the pager, sets the
 * "n/total" counter and hides the progress bar. Temp paths for other pages arrive through
 * PhotoDetailTempPath events and are stored in mImagePaths by position, and onDestroy deletes
 * those lying in the temp directory. Each page is a PhotoDetailFragment built from its message's
 * file path.
 */
package cn.rennevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.fragment.PhotoDetailFragment;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.PhotoDetailTempInfo;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.picturecheck.GestureImageView;
import cn.rennevex.view.component.picturecheck.MyViewPager;

import im.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击查看图片切换界面
 *
 */
public class PhotoAlbumActivity extends FragmentActivity {

    private MyViewPager mViewPager;
    private ProgressBar mProgressBar;
    private int mCount;
    private ArrayList<ImMessage> mImMessages;
    /**
     * One gesture view per picture, indexed like mImMessages; handed to MyViewPager and reset when
     * its page is selected.
     */
    private GestureImageView[] mImageViews;
    /**
     * Temp file path per picture position, sized to mCount; an entry stays null until a temp file
     * is reported for that position.
     */
    private String[] mImagePaths;
    private PhotoDetailTempPathReceiver mTempPathReceiver = new PhotoDetailTempPathReceiver();
    private TextView mTextIndex;
    /**
     * Index of the shown picture; stays 0 if no message matches the mid that was passed in.
     */
    private int pagePosition;


    /**
     * Value carried in msg.arg1 to recognise the show-image message in the handler below.
     */
    private static int CODE_SHOW_IMAGE = 101;
    /**
     * Created while the activity is constructed on the main thread, so view work posted here runs
     * on that thread whatever thread the temp-file callback uses.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == CODE_SHOW_IMAGE) {
                initViewPager();
                mTextIndex.setText((pagePosition + 1) + "/" + mCount);
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
            return true;
        }
    });
    private String mConversationId;
    private String mMessageMid;
    private boolean isAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_amplify, R.anim.anim_remain);
        setContentView(R.layout.activity_photo_album);
        // Subscribed before the first temp file is requested, so paths reported during startup are
        // stored.
        UiEventManager.PhotoDetailTempPath.Add(mTempPathReceiver);
        getIntentValue();
        initView();
        // The order matters: getIntentValue sets mImMessages and pagePosition read here, and
        // initView fetches the progress bar and counter the handler updates.
        decyptFirstImage();
    }

    /**
     * 获取intentValue
     */
    private void getIntentValue() {
        isAlive = true;
        Intent intent = getIntent();
        mConversationId = intent.getStringExtra("conversation");
        mMessageMid = intent.getStringExtra("mid");
        // The extra "mid" must be non-null because equals is called on it in the loop below.
        mImMessages = ImMessageDao.QueryMessageImageConversationId(mConversationId, MediaType.Picture);
        mCount = mImMessages.size();
        mImagePaths = new String[mCount];
        for (int i = 0; i < mCount; i++) {
            ImMessage message = mImMessages.get(i);
            // If several messages match, the last index wins. Example: a match at index 3 of 5
            // pictures gives pagePosition 3 and a counter of "4/5".
            if (mMessageMid.equals(message.Mid)) {
                pagePosition = i;
            }
        }
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.image_loading);
        mProgressBar.setVisibility(View.VISIBLE);
        mTextIndex = (TextView) findViewById(R.id.text_index);
    }

    private void decyptFirstImage() {

        // With no picture messages nothing is posted, so the progress bar stays visible and the
        // pager is never built.
        if (mImMessages != null && mImMessages.size() > 0) {
            ImMessage imMessage = mImMessages.get(pagePosition);
            String encryptPath = imMessage.GetFilePath();
            FileUtility.getTempPhotoAlbumFile(encryptPath, imMessage.FileName, pagePosition, new FileUtility.ITempPhotoAlbumFilePathCallback() {
                @Override
                public void onTempFile(String path, int position) {
                    //添加到界面中
                    mImagePaths[position] = path;
                    Message message = Message.obtain();
                    message.arg1 = CODE_SHOW_IMAGE;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    private void initViewPager() {
        mViewPager = (MyViewPager) findViewById(R.id.message_image);
        // Pages are 20 pixels apart, and an offscreen limit of 2 keeps up to two pages alive on
        // each side of the current one.
        mViewPager.setPageMargin(20);
        getWebImageViews();
        mViewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        mViewPager.setOffscreenPageLimit(2);
        // Set after the adapter, so the starting index refers to an existing page.
        mViewPager.setCurrentItem(pagePosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                mTextIndex.setText((position + 1) + "/" + mCount);
                //重置当前页面
                mImageViews[position].reset();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private List<View> getWebImageViews() {
        // Each picture's item layout is inflated only to obtain its GestureImageView; tapping a
        // picture acts like the back button.
        mImageViews = new GestureImageView[mImagePaths.length];
        View view;
        LayoutInflater inflater = LayoutInflater.from(this);
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < mImagePaths.length; i++) {
            view = inflater.inflate(R.layout.item_photo_album, null);
            GestureImageView imageView = (GestureImageView) view.findViewById(R.id.image);
            mImageViews[i] = imageView;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoAlbumActivity.this.onBackPressed();
                }
            });
            views.add(view);
        }
        mViewPager.setGestureImages(mImageViews);
        return views;
    }

    @Override
    public void finish() {
        // Pairs with the enter transition set in onCreate, playing the shrink animation when the
        // album closes.
        super.finish();
        overridePendingTransition(R.anim.anim_remain, R.anim.anim_shrink);

    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Equals mCount, since mImagePaths was sized from the message list.
            return mImagePaths.length;
        }

        @Override
        public Fragment getItem(int position) {
            ImMessage imMessage = mImMessages.get(position);
            String path = imMessage.GetFilePath();
            // Pages are built from each message's own file path, not from the temp paths in
            // mImagePaths.
            return PhotoDetailFragment.newInstance(path,position,imMessage);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiEventManager.PhotoDetailTempPath.Remove(mTempPathReceiver);
        isAlive = false;
        //删除临时文件
        for (String path : mImagePaths) {
            // Only non-empty paths inside the temp directory are deleted; unfilled positions are
            // skipped.
            if (!TextUtils.isEmpty(path) && FileUtility.isTempDire(path)) {
                Util.DeleteFile(path);
            }
        }

    }

    private class PhotoDetailTempPathReceiver implements IEventListener<PhotoDetailTempInfo> {

        @Override
        public void EventReceived(Object sender, PhotoDetailTempInfo info) {
            if (info != null) {
                String path = info.getPath();
                int position = info.getPosition();
                // Positions outside 0 to length-1 and empty paths are ignored. Example: with 5
                // pictures an event for position 5 is dropped.
                if (!TextUtils.isEmpty(path) && position >= 0 && position <= mImagePaths.length - 1) {
                    mImagePaths[position] = path;
                }
            }
        }
    }


}
