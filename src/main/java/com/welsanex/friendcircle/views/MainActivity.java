/*
 * Drives the friend-circle feed: a pull-to-refresh, load-more list of posts under a header that
 * holds the cover image, the user's avatar and an unread-comment banner. Cached and fetched
 * results are packed into Messages whose arg1 selects the action, and MainHandler handles them.
 * For each message it stops both loading indicators, then replaces, appends or prepends the
 * adapter data or sets the cover. Refresh and the first load show the cached feed first and cache
 * fresh results, while paging asks for posts older than the last shown message index. Compose
 * screens and the cover picker report back through onActivityResult. refreshCommentView and
 * notifyCommentView are public and instance() returns the live activity, so other code can push
 * new comments and likes into the shown posts.
 */
package com.welsanex.friendcircle.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.R;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.view.component.RoundedImageView;

import com.baoyz.widget.PullRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.adapter.CircleAdapter;
import com.welsanex.friendcircle.bean.CommentDetail;
import com.welsanex.friendcircle.bean.GetMessagesInfo;
import com.welsanex.friendcircle.bean.GetMessagesResult;
import com.welsanex.friendcircle.bean.GetPersonalInfoResult;
import com.welsanex.friendcircle.bean.LikeInfo;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.Result;
import com.welsanex.friendcircle.bean.SetCoverInfo;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.global.JsonUtil;
import com.welsanex.friendcircle.network.HttpClient;
import com.welsanex.friendcircle.views.component.LoadMoreListView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import im.CommentInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the single-photo cover picker; the compose screens use the literal 100
     * instead.
     */
    private int REQUEST_CODE_PICK = 1;
    private int REQUEST_CODE_PREVIEW = 2;

    private CircleAdapter adapter;
    /**
     * Every cached or fetched result reaches the views through this handler rather than directly
     * from the callbacks.
     */
    private MainHandler mHandler;


    PullRefreshLayout swipeRefreshLayout;

    LoadMoreListView listView;

    RelativeLayout rootView;

    SimpleDraweeView headBackGround;
    ImageView avatar;  //头像
    View notifyLayout;
    RoundedImageView notifyAvatar;
    TextView notifyMessage;

    /**
     * Set in onCreate and cleared in onDestroy, so instance() returns null whenever no feed screen
     * exists.
     */
    private static MainActivity g_Instance;

    public static MainActivity instance() {
        return g_Instance;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // Published first, so instance() already returns this activity while the rest of setup
        // runs.
        g_Instance = this;
        setContentView( R.layout.friend_circle_main );
        swipeRefreshLayout = (PullRefreshLayout)findViewById( R.id.swipeRefreshLayout );
        listView = (LoadMoreListView)findViewById( R.id.listView );
        rootView = (RelativeLayout)findViewById( R.id.rootView );
        mHandler = new MainHandler( this);
        // The header is inflated against the list for its layout params but not attached; it is
        // added through addHeaderView below, before setAdapter.
        View headerView = getLayoutInflater().inflate( R.layout.header_view_circle, listView, false );
        headBackGround = (SimpleDraweeView)headerView.findViewById( R.id.headBackGround );
        avatar = (ImageView)headerView.findViewById(R.id.avatar);
        headBackGround.setOnClickListener( this );
        avatar.setOnClickListener(this);

        notifyView(headerView);

        setTitieText( ServerConfig.GetFriendCircleName() );
        // 显示背景图片缓存
        final String getPersonalInfoCacheKey = "GetPersonalInfo/" + CommonUtil.getUserAccount();
        // The cached cover is shown at once, and the network response below refreshes it and
        // overwrites the cache.
        GetPersonalInfoResult result = (GetPersonalInfoResult)mCache.getAsObject( getPersonalInfoCacheKey );
        if( result != null )
        {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = MainHandler.HANDLER_GET_PERONALINFO_99;
            Bundle data = new Bundle();
            data.putSerializable("Result", result);
            msg.setData(data);
            mHandler.sendMessage( msg );
        }

        Call<GetPersonalInfoResult> getPersonalInfoQueryCall = App.getMessageQuery().GetPersonalInfo( CommonUtil.getUserAccount() );
        getPersonalInfoQueryCall.enqueue( new Callback<GetPersonalInfoResult>()
        {
            @Override
            public void onResponse (Response<GetPersonalInfoResult> response, Retrofit retrofit)
            {
                // A response without a body leaves any cached cover on screen.
                if( response.body() == null )
                    return;

                // 背景图片
                final GetPersonalInfoResult result = response.body();
                final Message msg = mHandler.obtainMessage();
                msg.arg1 = MainHandler.HANDLER_GET_PERONALINFO_99;
                Bundle data = new Bundle();
                data.putSerializable( "Result", result );
                msg.setData( data );
                mHandler.sendMessage( msg );
                // Cached after the message is posted, so the next launch shows this cover before
                // its own request finishes.
                mCache.put( getPersonalInfoCacheKey, result );
            }

            @Override
            public void onFailure( Throwable t ) {
                t.printStackTrace();
            }
        } );
        CommonUtil.setAvatarView(avatar, CommonUtil.getUserAccount(), CommonUtil.RESOLUTION_132);
        // Added as non-selectable with no data object, so the header does not act as a list item,
        // while its child views keep their own click listeners.
        listView.addHeaderView( headerView, null, false );
        List<MessageDetail> data = new ArrayList<MessageDetail>();
        this.adapter = new CircleAdapter(this, data );
        listView.setAdapter( this.adapter );

        // Any extra scrolling by the user makes the adapter close its input panel.
        listView.setAdditionalScrollListener(new LoadMoreListView.AdditionalScrollListener()
        {
            @Override
            public void onAdditionalScroll() {
                adapter.closeExpress(); //收起键盘
            }
        });
        listView.setListener(new LoadMoreListView.LoadDataListener()
        {
            @Override
            public void loadData()
            {
                // Pages backwards from the oldest shown post: with 20 posts whose last has message
                // index 57, the request asks for the page before 57 with hasPriorMessageIndex
                // true. An empty list sends -1 and false.
                List<MessageDetail> currentData = adapter.getData();
                long priorMessageIndex = -1;

                boolean hasPriorMessageIndex = false;
                if( !currentData.isEmpty() ) {
                    int currentCount = currentData.size();
                    priorMessageIndex = currentData.get(currentCount - 1).getMessageIndex();
                    hasPriorMessageIndex = true;
                }

                GetMessagesInfo condition = new GetMessagesInfo(
                        CommonUtil.getUserAccount(),
                        CommonUtil.getUserAccount(),
                        CommonUtil.getMessageCount(),
                        priorMessageIndex,
                        hasPriorMessageIndex);
                // Load-more results are appended by the handler and are never cached.
                buildData(MainHandler.HANDLER_LOAD_MORE_4, condition);
            }
        });
        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh sends index -1 with the flag true, the same condition as the first load,
                // and code 1, so the handler clears the list before adding the new page.
                GetMessagesInfo condition = new GetMessagesInfo(
                        CommonUtil.getUserAccount(),
                        CommonUtil.getUserAccount(),
                        CommonUtil.getMessageCount(),
                        -1,
                        true);
                buildData(MainHandler.HANDLER_QET_MESSAGE_1, condition);
            }

        });

        // 获取消息列表
        GetMessagesInfo condition = new GetMessagesInfo(
                CommonUtil.getUserAccount(),
                CommonUtil.getUserAccount(),
                CommonUtil.getMessageCount(),
                -1,
                true);
        // The first load takes the same path as pull-to-refresh, so any cached feed appears at
        // once.
        buildData(MainHandler.HANDLER_QET_MESSAGE_1, condition);
    }

    /**
     * Looks up the unread-comment banner inside the header, routes its clicks to onClick and fills
     * it once at creation.
     */
    private void notifyView(View headerView) {
        notifyLayout = headerView.findViewById(R.id.notifyLayout);
        notifyAvatar = (RoundedImageView) headerView.findViewById(R.id.notifyAvatar);
        notifyMessage = (TextView)headerView.findViewById(R.id.notifyMessage);
        notifyLayout.setOnClickListener(this);
        notifyCommentView();
    }

    /**
     * Always hides the banner first, so it stays hidden when nothing is unread. Otherwise it shows
     * the count and the avatar of the first unread comment's sender; with 3 unread comments the
     * text is "3条新消息".
     */
    public void notifyCommentView() {
        notifyLayout.setVisibility(View.GONE);
        List<CommentInfo> unReadComments = FriendCircleManage.getUnReadComments();
        if (unReadComments.size() <= 0) return;
        CommentInfo commentInfo = unReadComments.get(0);
        notifyMessage.setText(String.format("%d条新消息", unReadComments.size()));
        CommonUtil.setAvatarView(notifyAvatar, commentInfo.getFrom(), CommonUtil.RESOLUTION_96);
        notifyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Merges incoming comments and likes into the posts already shown, matched by message id;
     * items for posts not in the list are ignored. An empty list returns at once without touching
     * the adapter.
     */
    public void refreshCommentView(List<CommentInfo> comments) {
        if (comments.size() == 0) return; //没有新的评论或点赞

        boolean isRefresh = false; //是否需要刷新
        for (MessageDetail messageDetail : adapter.getData()) {
            for (CommentInfo commentInfo : comments) {
                if (!commentInfo.MessageId.equals(messageDetail.getMessage().getMessageId())) continue;
                if (!commentInfo.IsLike) {//是评论
                    // The incoming data is copied into the bean types the adapter draws: the
                    // CommentInfo bean holds sender, content, message id and reply target, and
                    // CommentDetail adds the display names.
                    com.welsanex.friendcircle.bean.CommentInfo comment = new com.welsanex.friendcircle.bean.CommentInfo();
                    CommentDetail commentDetail = new CommentDetail();
                    comment.setFrom(commentInfo.getFrom());
                    commentDetail.setUserName(commentInfo.getFromUserName());
                    comment.setContent(commentInfo.getContent());
                    comment.setMessageId(commentInfo.getMessageId());
                    comment.setResponseTo(commentInfo.getResponseTo());
                    commentDetail.setResponseToUserName(commentInfo.getResponseToUserName());
                    commentDetail.setComment(comment);
                    messageDetail.getComments().add(commentDetail);
                } else {//是点赞
                    LikeInfo likeInfo = new LikeInfo();
                    likeInfo.setMessageId(commentInfo.getMessageId());
                    likeInfo.setFrom(commentInfo.getFrom());
                    likeInfo.setFromName(commentInfo.getFromUserName());
                    // Likes are kept unique by sender: if a post already has likes from A and B, a
                    // new like from B is dropped and one from C is appended.
                    if (messageDetail.getLikes().size() == 0)
                        messageDetail.getLikes().add(likeInfo);
                    else {
                        boolean alreadyLiked = false;
                        for (LikeInfo item : messageDetail.getLikes()) {
                            if (commentInfo.getFrom().equals(item.getFrom()))
                                alreadyLiked = true;
                        }
                        if (!alreadyLiked) messageDetail.getLikes().add(likeInfo);
                    }
                }
                // Set for every matching item, a dropped duplicate like included, so the adapter
                // is notified at most once, after both loops.
                isRefresh = true;
            }
        }
        if (isRefresh)
            adapter.notifyDataSetChanged();
    }

    /**
     * Fetches one page of posts and hands it to the handler under handlerCode. For code 1 the
     * cached feed is posted first, so the screen fills at once; the network result then replaces
     * it, because the handler clears the list for code 1.
     */
    private void buildData(final int handlerCode, final GetMessagesInfo condition) {
        final String getMessagesCacheKey = "GetMessages/" + CommonUtil.getUserAccount();
        if (handlerCode == MainHandler.HANDLER_QET_MESSAGE_1) { //只有下拉刷新时，优先显示缓存

            GetMessagesResult cacheResult = (GetMessagesResult) mCache.getAsObject(getMessagesCacheKey);
            if (cacheResult != null) {
                Message msg = mHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putSerializable("Result", cacheResult);
                msg.setData(data);
                msg.arg1 = MainHandler.HANDLER_QET_MESSAGE_1;
                msg.arg2 = cacheResult.getStatus();
                mHandler.sendMessage(msg);
            }
        }

        Call<GetMessagesResult> getMessagesQueryCall = App.getMessageQuery().GetMessages(condition);
        getMessagesQueryCall.enqueue(new Callback<GetMessagesResult>() {
            @Override
            public void onResponse(Response<GetMessagesResult> response, Retrofit retrofit) {
                if (response.body() == null) {
                    // arg1 of 0 matches no handler case, but the handler still stops the refresh
                    // and load-more indicators.
                    mHandler.sendEmptyMessage(0);
                    return;
                }

                final Message msg = mHandler.obtainMessage();
                Bundle data = new Bundle();
                final GetMessagesResult result = response.body();
                data.putSerializable("Result", result);
                msg.setData(data);
                msg.arg1 = handlerCode;
                msg.arg2 = result.getStatus();
                mHandler.sendMessage(msg); // 只有正常获取了数据才缓存
                // Only codes 1 and 3 with a non-null message list are cached, so a page loaded by
                // scrolling never overwrites the cached first page.
                if ((handlerCode == MainHandler.HANDLER_QET_MESSAGE_1 || handlerCode == MainHandler.HANDLER_GET_MESSAGE_3) && result.getMessages() != null)
                    mCache.put(getMessagesCacheKey, result); //内容为空时不进行缓存
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // The failure text goes under "FailMsg" with code 2; handling any message, this
                // one included, stops the loading indicators.
                Message msg = mHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("FailMsg", t.getMessage());
                msg.setData(data);
                msg.arg1 = MainHandler.HANDLER_FAIL_2;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_add)
        {
            // The three entries map by position to the image, text and link compose screens. Each
            // is started with request code 100 so onActivityResult can insert the new post.
            final Dialog dialog = new Dialog(this, R.style.dialog_no_title);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_message_cellview, null);
            ListView listView =(ListView) view.findViewById(R.id.lv_message_celview);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            List<String> data = new ArrayList<>();
            data.add("发表图片内容");
            data.add("发表文字内容");
            data.add("发表链接");

            listView.setAdapter(new DialogAdapter(this, data));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position)
                    {
                        case 0:
                        {
                            Intent intent = new Intent(MainActivity.this, AddImageContentActivity.class);
                            MainActivity.this.startActivityForResult(intent, 100);
                        }
                        break;
                        case 1:
                        {
                            Intent intent = new Intent(MainActivity.this, AddTextContentActivity.class);
                            MainActivity.this.startActivityForResult(intent, 100);
                        }
                        break;
                        case 2:
                        {
                            Intent intent = new Intent(MainActivity.this, AddLinkContentActivity.class);
                            MainActivity.this.startActivityForResult(intent, 100);
                        }
                        break;
                        default:
                        break;
                    }
                    // The dialog closes after any tap, including positions with no screen behind
                    // them.
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        if( v.getId() == R.id.headBackGround )
        {
            // Position 0 opens the picker for one photo with the camera offered; position 1 only
            // dismisses the dialog.
            final Dialog dialog = new Dialog( this, R.style.dialog_no_title);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_message_cellview, null);
            ListView listView =(ListView) view.findViewById(R.id.lv_message_celview);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            List<String> data = new ArrayList<String>();
            data.add("更改封面背景");
            data.add("取消");
            listView.setAdapter( new DialogAdapter(this, data) );
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if( position == 0 )
                    {
                        // 到相册中选择一个图片
                        PhotoPickerIntent photoPickerIntent = new PhotoPickerIntent(MainActivity.this);
                        photoPickerIntent.setPhotoCount(1);
                        photoPickerIntent.setShowCamera(true);
                        MainActivity.this.startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.avatar) {
            // Opens the user's own post list, keyed by the account and the display name.
            Intent intent = new Intent(this, UserCircleActivity.class);
            intent.putExtra("UserAccount", CommonUtil.getUserAccount());
            intent.putExtra("UserName", CommonUtil.getUserName());
            startActivity(intent);
        } else if (v.getId() == R.id.notifyLayout) {
            Intent intent = new Intent(this, NotifyMessageActivity.class);
            intent.putExtra("DataType", "UnReadComment");
            startActivity(intent);
            // Hidden as soon as the notification screen opens; notifyCommentView shows it again on
            // its next call if unread comments remain.
            notifyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or compose screen changes nothing.
        if( resultCode != Activity.RESULT_OK )
            return;

        if( requestCode == REQUEST_CODE_PICK)
        {
            if (data != null)
            {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                // Only the first selected photo is used, matching the picker's count of 1.
                String originImagePath = photos.get(0);
                String thumbImagePath = null;
                try {
                    // The thumbnail is shown locally at once, before any upload, and is also the
                    // file that gets uploaded. If making it throws, thumbImagePath stays null and
                    // nothing is uploaded.
                    thumbImagePath = CommonUtil.getThumbImagePath(originImagePath);
                    String thumbImgUri = "file://" + thumbImagePath;
                    headBackGround.setImageURI( Uri.parse(thumbImgUri) );
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if( thumbImagePath != null )
                {
                    // One random id names the uploaded file and is then sent as the media id to
                    // SetCoverImage, which ties the two requests together.
                    final String uuid = UUID.randomUUID().toString();
                    final String finalThumbImagePath = thumbImagePath;
                    // Both requests use the blocking HttpClient.execute, so they run on their own
                    // thread rather than the UI thread.
                    Thread uploadThread = new Thread( new Runnable()
                    {
                        @Override
                        public void run ()
                        {
                            RequestBody requestBody = RequestBody.create( Constants.ContentType.JPEG, new File(finalThumbImagePath) );
                            Request request = new Request.Builder()
                                    .url(App.GetFriendOperationRootUrl() + "/UploadImage/" + CommonUtil.getUserAccount() + "/" + uuid)
                                    .post( requestBody )
                                    .build();
                            try {
                                com.squareup.okhttp.Response response = HttpClient.execute( request );
                                String result = response.body().string();
                                Result bindResult = JsonUtil.getGson().fromJson( result, Result.class );
                                // The cover is set only after the upload reports Success;
                                // otherwise the server cover stays as it was while the local
                                // preview remains.
                                if(bindResult.getStatus() == Constants.ResultType.Success )
                                {
                                    SetCoverInfo setCoverInfo = new SetCoverInfo();
                                    setCoverInfo.setAccount( CommonUtil.getUserAccount() );
                                    setCoverInfo.setMediaId( uuid );
                                    String setCoverInfoData = JsonUtil.getGson().toJson( setCoverInfo );
                                    requestBody = RequestBody.create( Constants.ContentType.JSON, setCoverInfoData );
                                    request = new Request.Builder()
                                            .url(App.GetFriendOperationRootUrl() + "/SetCoverImage")
                                            .post( requestBody )
                                            .build();
                                    response = HttpClient.execute( request );
                                    // The SetCoverImage reply is not read; its body is closed to
                                    // release the connection.
                                    response.body().close();
                                }
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    uploadThread.start();
                }
            }
        }
        else if( requestCode == 100 )
        {
           // A post returned by a compose screen is inserted at the top of the feed.
           MessageDetail messageDetail = (MessageDetail)data.getSerializableExtra("MessageDetail");
            adapter.getData().add(0, messageDetail);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created in onCreate on the main thread, so its messages are handled there, where views may
     * be changed.
     */
    static class MainHandler extends Handler
    {
        public static final int HANDLER_QET_MESSAGE_1 = 1;
        public static final int HANDLER_FAIL_2 = 2;
        public static final int HANDLER_GET_MESSAGE_3 = 3;
        public static final int HANDLER_LOAD_MORE_4 = 4;

        public static final int HANDLER_GET_PERONALINFO_99 = 99;

        /**
         * Weak, so pending messages do not keep a destroyed activity reachable.
         */
        WeakReference<MainActivity> weakReference;
        public MainHandler(MainActivity activity) {
            weakReference = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MainActivity activity = weakReference.get();
            // Every message, whatever its code, ends both loading states before the dispatch
            // below.
            activity.swipeRefreshLayout.setRefreshing(false);
            activity.listView.loadComplete();
            super.handleMessage(msg);
            switch (msg.arg1)
            {
                case HANDLER_QET_MESSAGE_1:
                case HANDLER_LOAD_MORE_4:
                {
                    // Code 1 clears the list before adding rows and code 4 appends. A cached page
                    // followed by the network page for code 1 therefore leaves only the network
                    // rows.
                    if ( msg.arg1 == HANDLER_QET_MESSAGE_1 )
                        activity.adapter.getData().clear();
                    GetMessagesResult result = (GetMessagesResult)msg.getData().getSerializable("Result");
                    if( result != null )
                    {
                        if( result.getStatus() == Constants.ResultType.Success ) // 正常处理
                        {
                            List<MessageDetail> rows = result.getMessages();
                            if( rows != null )
                            {
                                activity.adapter.getData().addAll(rows);
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText( activity, result.getMessage(), Toast.LENGTH_LONG ).show();
                        }
                    }
                }
                break;
                case HANDLER_GET_MESSAGE_3:
                {
                    // 新消息插入到列表顶部
                    GetMessagesResult result = (GetMessagesResult)msg.getData().getSerializable("Result");
                    if( result != null )
                    {
                        if( result.getStatus() == Constants.ResultType.Success )
                        {
                            List<MessageDetail> rows = result.getMessages();
                            if( rows != null )
                            {
                                // Unlike load-more, these rows go before the existing posts, in
                                // their returned order.
                                activity.adapter.getData().addAll(0, rows);
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText( activity, result.getMessage(), Toast.LENGTH_LONG ).show();
                        }
                    }
                }
                break;
                case HANDLER_FAIL_2:
                {
                    msg.getData().getString( "FailMsg" );
                }
                break;
                case HANDLER_GET_PERONALINFO_99:
                {
                    GetPersonalInfoResult result = (GetPersonalInfoResult)msg.getData().getSerializable("Result");
                    if( result != null )
                    {
                        if( result.getStatus() == Constants.ResultType.Success )
                        {
                            // The cover URL is the image root followed by the cover image id and
                            // ".jpg".
                            Uri uri = Uri.parse(App.GetImageRootUrl() + result.getCoverImageId() + ".jpg");
                            activity.headBackGround.setImageURI( uri );
                        }
                        else
                        {
                            // 获取失败时，设置固定背景色
                            int color = activity.getResources().getColor( R.color.app_title );
                            activity.headBackGround.setBackgroundColor(color);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        g_Instance = null;
    }
}
