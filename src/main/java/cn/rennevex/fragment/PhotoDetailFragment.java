/*
 * Shows one album image in its own page and offers actions on it. onCreate reads the path,
 * position and message that newInstance packed into the arguments, and onCreateView inflates the
 * layout, wires the views, and then starts loading. FileUtility supplies a temp file path through
 * a callback, which is handed on to the UI thread, announced through UiEventManager and decoded by
 * readBitmap. A tap closes the host activity. Once the temp path is known, a long press opens a
 * bottom popup over a dimmed overlay. The popup can forward the message, and it can open a QR
 * code's content when Util.scanningImage finds one in the image.
 */
package cn.rennevex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.rennevex.R;
import cn.rennevex.activity.ShowTextActivity;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.PhotoDetailTempInfo;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageView;
import cn.rennevex.view.component.picturecheck.GestureImageView;

import com.google.zxing.Result;

import java.io.FileInputStream;
import java.io.IOException;

public class PhotoDetailFragment extends Fragment {

    private FragmentActivity mActivity;

    private View mView;

    private GestureImageView mIvPicture;

    //当解密不出图片时显示
    private TextView mTvName;
    private TextView mTvErrorTip;

    private PopupWindow mPopupWindow;

    private View mViewBg;

    private String mFilePath;

    private String mDecyptFilePath;

    private ImMessage mImMessage;

    private int mPosition;

    /**
     * Arguments go into a Bundle so they survive fragment recreation, and the keys must match
     * those read back in onCreate.
     */
    public static PhotoDetailFragment newInstance(String path, int position, ImMessage imMessage) {

        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_path", path);
        bundle.putInt("position", position);
        bundle.putParcelable("im_message", imMessage);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each read is guarded, so a missing Bundle gives a null path and message and position 0,
        // which makes decyptAndShow return without loading anything.
        mFilePath = getArguments() != null ? getArguments().getString("file_path") : null;

        mPosition = getArguments() != null ? getArguments().getInt("position", 0) : 0;

        mImMessage = getArguments() != null ? (ImMessage) getArguments().getParcelable("im_message") : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mActivity = getActivity();

        mView = inflater.inflate(R.layout.item_photo_album, container, false);

        initView();

        // Loading starts only after initView, because the callback writes into the views that
        // initView looks up.
        decyptAndShow();

        return mView;
    }

    private void initView() {

        mTvErrorTip = mView.findViewById(R.id.text);
        mTvName = mView.findViewById(R.id.text_name);

        mViewBg = mView.findViewById(R.id.view);

        mIvPicture = mView.findViewById(R.id.image);
        mIvPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the image closes the whole host activity, not just this page.
                mActivity.finish();
            }
        });

        mIvPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Before the temp path arrives, or with no message, the long press is still
                // consumed but shows nothing.
                if (mImMessage != null && !TextUtils.isEmpty(mDecyptFilePath)) {
                    photoShare(mImMessage, mDecyptFilePath);
                }

                // Returning true consumes the long press, so the click listener does not also
                // finish the activity.
                return true;
            }
        });
    }

    private void decyptAndShow() {

        // FileName is needed both to build the temp file and as the label shown when decoding
        // fails.
        if (mFilePath == null || mImMessage == null || mImMessage.FileName == null) {

            return;
        }

        FileUtility.getTempPhotoAlbumFile(mFilePath, mImMessage.FileName, mPosition, new FileUtility.ITempPhotoAlbumFilePathCallback() {

            @Override
            public void onTempFile(String tempPath, final int position) {

                // The callback may arrive off the UI thread, and this block touches views. It uses
                // the position passed back by the callback, so the fired event carries the index
                // the file was made for.
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mDecyptFilePath = tempPath;

                        // The path is announced before decoding, so listeners learn of it even
                        // when the file turns out not to be an image.
                        UiEventManager.PhotoDetailTempPath.Fire(new PhotoDetailTempInfo(tempPath, position));


                        Bitmap pictureBitmap = readBitmap(tempPath);
                        // readBitmap returns null for an empty path, an IOException, undecodable
                        // data or a failed low-memory retry. In those cases the error tip and the
                        // file name are shown instead of a picture.
                        if (pictureBitmap == null) {

                            mTvErrorTip.setVisibility(View.VISIBLE);
                            mTvName.setVisibility(View.VISIBLE);

                            mTvName.setText(mImMessage.FileName);
                        } else {

                            mIvPicture.setImageBitmap(pictureBitmap);
                        }
                    }
                });
            }
        });
    }

    private void photoShare(final ImMessage imMessage, final String filePath) {

        // This guard keeps repeated long presses from stacking a second popup on the one already
        // showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {

            return;
        }

        //透明度变为暗
        mViewBg.setVisibility(View.VISIBLE);
        alphaAnimation(true);

        View photoShareView = LayoutInflater.from(mActivity).inflate(R.layout.photo_album_pop, null);
        TextView tvSendFriend = (TextView) photoShareView.findViewById(R.id.tv_send_friend);
        TextView tvQrCode = (TextView) photoShareView.findViewById(R.id.tv_sanQR_code);
        tvSendFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageView messageView = MessageView.FindViewByConversationId(imMessage.ConversationId);

                if (messageView != null) {

                    // The MessageView is looked up by the conversation of the message passed in,
                    // but it forwards the mImMessage field. The activity finishes whether or not a
                    // view was found.
                    messageView.ForwardShare(mImMessage);
                }

                mActivity.finish();
            }
        });

        // The image is scanned again every time the popup opens. A null result hides the QR
        // option, so its click handler can only be reached with a non-null result.
        final Result result = Util.scanningImage(filePath);
        if (result == null) {
            tvQrCode.setVisibility(View.GONE);
        }
        tvQrCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handleQrCodeResult(mActivity, result.getText());

                closePopupWindow();
            }
        });

        mPopupWindow = new PopupWindow(photoShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.take_photo_anim);

        // 获取布局在屏幕上的位置
        int[] location = new int[2];
        photoShareView.getLocationOnScreen(location);
        int height = location[1];

        /**
         * 在屏幕左下角显示弹窗
         */
        mPopupWindow.showAtLocation(photoShareView, Gravity.BOTTOM | Gravity.LEFT, 0, -height);

        // Every dismissal passes through here, including closePopupWindow after the QR action,
        // which fades the overlay out and hides it again.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                alphaAnimation(false);

                mViewBg.setVisibility(View.GONE);
            }
        });
    }

    private void closePopupWindow() {

        if (mPopupWindow != null && mPopupWindow.isShowing()) {

            mPopupWindow.dismiss();
        }
    }

    private void handleQrCodeResult(Context context, String result) {

        if (result.startsWith("ecm://")) {
            UrlUtility.HandleEcmCustomUrl(result);
            return;
        }

        if (Util.getWebsitesWithString(result) != null && Util.getWebsitesWithString(result).size() > 0) {
            Intent intent = new Intent(context, WebBrowseActivity.class);
            intent.putExtra("url", result);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ShowTextActivity.class);
            intent.putExtra("text_content", result);
            startActivity(intent);
        }
    }

    private void alphaAnimation(boolean status) {

        AlphaAnimation alphaAnimation = null;

        /**
         * 这个方法作用是创建出渐现或者渐隐的动画
         * 第一个参数是 开始的透明度
         * 第二个参数是 最终的透明度
         */
        if (status) {

            alphaAnimation = new AlphaAnimation(0f, 1f);
        } else {

            alphaAnimation = new AlphaAnimation(1f, 0f);
        }

        /**
         * 设置渐变动画的时长为400毫秒
         */
        alphaAnimation.setDuration(400);
        // The animation is attached to the overlay view and then started. true fades the dim in
        // when the popup opens, and false fades it out on dismiss.
        mViewBg.setAnimation(alphaAnimation);

        /**
         * 开始动画
         */
        alphaAnimation.start();
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, so a 4000x3000 image needs
     * about 24 MB rather than 48 MB. On an IOException the method returns null.
     */
    private Bitmap readBitmap(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream fs = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        try {
            //获取资源图片
            fs = new FileInputStream(pathName);
            bitmap = BitmapFactory.decodeStream(fs, null, opt);
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            // The first stream is closed and a fresh one opened for the retry. inSampleSize 4
            // quarters each side, so 4000x3000 decodes as 1000x750, one sixteenth of the pixels.
            // If the retry also fails, the result stays null.
            try {
                if (fs != null) {
                    fs.close();
                }
                opt.inSampleSize = 4;  //宽高设为原来的四分之一，以减小bitmap
                FileInputStream inputStream = new FileInputStream(pathName);
                bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
                inputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
