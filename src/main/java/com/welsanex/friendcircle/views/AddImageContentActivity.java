package com.welsanex.friendcircle.views;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rennevex.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.bean.Result;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.global.JsonUtil;
import com.welsanex.friendcircle.network.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * Publishes a post of up to nine pictures (picked with the photo picker) and a text: each picture is
 * scaled down, uploaded under a new media id to UploadImage (as MainActivity uploads a cover), then the
 * post goes to PublishImages with those ids. A post without pictures is refused.
 */
public class AddImageContentActivity extends AddTextContentActivity {
    static final int REQUEST_CODE_PICK = 2;
    static final int MAX_PHOTOS = 9;

    final ArrayList<String> photos = new ArrayList<>();
    PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitieText("发表图片");
        GridView grid = (GridView) findViewById(R.id.imageGrid);
        photoAdapter = new PhotoAdapter();
        grid.setAdapter(photoAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == photos.size()) pick();
            }
        });
        if (savedInstanceState == null) pick();
    }

    @Override
    int layoutId() {
        return R.layout.fc_add_image_content;
    }

    void pick() {
        if (photos.size() >= MAX_PHOTOS) return;
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(MAX_PHOTOS - photos.size());
        intent.setShowCamera(true);
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK) {
            if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                for (String p : data.getStringArrayListExtra("SELECTED_PHOTOS")) {
                    if (photos.size() < MAX_PHOTOS) photos.add(p);
                }
                photoAdapter.notifyDataSetChanged();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    void send() {
        if (photos.isEmpty()) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonUtil.isLimitSendText(textContent.getText().toString())) return;
        showProgress();
        final List<String> paths = new ArrayList<>(photos);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> mediaIds = upload(paths);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaIds == null) {
                            fail("图片上传失败");
                            return;
                        }
                        MessageInfo message = newMessage(Constants.MessageType.IMAGE);
                        message.setImages(mediaIds);
                        publish(App.getFriendsOperation().PublishImages(message), message);
                    }
                });
            }
        }).start();
    }

    /** Uploads each picture under a new media id; null when one fails. Runs off the main thread. */
    static List<String> upload(List<String> paths) {
        List<String> mediaIds = new ArrayList<>();
        try {
            for (String path : paths) {
                String mediaId = UUID.randomUUID().toString();
                RequestBody body = RequestBody.create(Constants.ContentType.JPEG, new File(CommonUtil.getThumbImagePath(path)));
                Request request = new Request.Builder()
                        .url(App.GetFriendOperationRootUrl() + "/UploadImage/" + CommonUtil.getUserAccount() + "/" + mediaId)
                        .post(body)
                        .build();
                Result result = JsonUtil.getGson().fromJson(HttpClient.execute(request).body().string(), Result.class);
                if (result == null || result.getStatus() != Constants.ResultType.Success) return null;
                mediaIds.add(mediaId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mediaIds;
    }

    /** The picked pictures, then an add tile while fewer than nine. */
    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size() < MAX_PHOTOS ? photos.size() + 1 : photos.size();
        }

        @Override
        public Object getItem(int position) {
            return position < photos.size() ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView != null ? (ImageView) convertView : new ImageView(AddImageContentActivity.this);
            int size = (int) (72 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(new GridView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position < photos.size()) {
                // a picture the size of the tile, not the whole photo
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photos.get(position), options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
                options.inJustDecodeBounds = false;
                view.setImageBitmap(BitmapFactory.decodeFile(photos.get(position), options));
            } else {
                view.setImageResource(android.R.drawable.ic_input_add);
            }
            return view;
        }
    }
}
