package com.welsanex.friendcircle.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.rennevex.dao.ClientConfigDao;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.welsanex.friendcircle.bean.CommentDetail;
import com.welsanex.friendcircle.bean.CommentInfo;
import com.welsanex.friendcircle.bean.DeleteMessageInfo;
import com.welsanex.friendcircle.bean.GetMessageInfo;
import com.welsanex.friendcircle.bean.GetMessagesInfo;
import com.welsanex.friendcircle.bean.GroupInfo;
import com.welsanex.friendcircle.bean.LikeInfo;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.bean.QueryLinkInfo;
import com.welsanex.friendcircle.bean.QueryLinkInfoResult;
import com.welsanex.friendcircle.bean.SetCoverInfo;
import com.welsanex.friendcircle.bean.SetSignatureInfo;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.global.HttpUtil;
import com.welsanex.friendcircle.global.JsonUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FriendCircleServer;
import standin.Seed;

/** The friend circle's jobs through the app's retrofit interfaces and upload path, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class FcServerJobsTest {
    /**
     * A new server for each test, so posts made in one test are not seen in the next.
     */
    FriendCircleServer server;

    @Before
    public void start() throws Exception {
        server = new FriendCircleServer(Seed.LoadDefault(), null, FriendCircleServer.PORT);
        // The address is set before the retrofit is cleared, so the interfaces App builds next use
        // the local server.
        ClientConfigDao.setCurrentServiceIp("127.0.0.1");
        App.cleanRetrofit();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * viewGroup follows the group test: null shows the post to all, "g1" to the group only, "-g1"
     * to all but the group, and "-" to the author alone.
     */
    static MessageInfo post(String account, String type, String content, String viewGroup) {
        MessageInfo m = new MessageInfo();
        m.setAccount(account);
        m.setType(type);
        m.setContent(content);
        m.setViewGroup(viewGroup);
        return m;
    }

    /**
     * The type picks the endpoint: "Image" goes to PublishImages, "Link" to PublishLink, and
     * anything else, such as "Text", to PublishText. A null type throws here, because a switch on
     * a null String throws NullPointerException. The result is the id the server gave the post.
     */
    static String publish(MessageInfo m) throws Exception {
        IFriendsOperation op = App.getFriendsOperation();
        switch (m.getType()) {
            case "Image": return op.PublishImages(m).execute().body().getMessageId();
            case "Link": return op.PublishLink(m).execute().body().getMessageId();
            default: return op.PublishText(m).execute().body().getMessageId();
        }
    }

    static List<MessageDetail> timeline(String account) throws Exception {
        // Reads the account's own timeline, ten at a time; -1 is where the paging test puts a
        // message index, and that test uses it to ask from the newest.
        return App.getMessageQuery().GetMessages(new GetMessagesInfo(account, account, 10, -1, true)).execute().body().getMessages();
    }

    static MessageDetail detail(String id, String account) throws Exception {
        GetMessageInfo q = new GetMessageInfo();
        q.setMessageId(id);
        q.setAccount(account);
        return App.getMessageQuery().GetMessageDetail(q).execute().body().getDetail();
    }

    /** As MainActivity and AddImageContentActivity upload: a JPEG posted under the operation root. */
    static String upload(String account, String mediaId, byte[] jpeg) throws Exception {
        // Bypasses retrofit with a raw POST to the operation root plus
        // /UploadImage/account/mediaId, and returns the body text, which callers parse as a
        // Result.
        Request request = new Request.Builder()
                .url(App.GetFriendOperationRootUrl() + "/UploadImage/" + account + "/" + mediaId)
                .post(RequestBody.create(Constants.ContentType.JPEG, jpeg)).build();
        return HttpClient.execute(request).body().string();
    }

    @Test
    public void colleaguesPostsAreSeenNewestFirstAndPaged() throws Exception {
        publish(post("lisi", "Text", "first", null));
        publish(post("wangwu", "Text", "second", null));
        // Newest first: wangwu's "second" comes ahead of lisi's "first", and lisi's post carries
        // the seeded name 李四.
        List<MessageDetail> list = timeline("zhangsan");
        assertEquals("second", list.get(0).getMessage().getContent());
        assertEquals("李四", list.get(1).getUserName());
        // Paging from the newest post's index leaves only the one older post.
        GetMessagesInfo older = new GetMessagesInfo("zhangsan", "zhangsan", 10, list.get(0).getMessageIndex(), true);
        assertEquals(1, App.getMessageQuery().GetMessages(older).execute().body().getMessages().size());
    }

    @Test
    public void postWithTwoPicturesKeepsThemAndServesThumbnails() throws Exception {
        byte[] a = {1, 2, 3}, b = {4, 5};
        // Uploading p1 through the raw request returns status 0.
        assertEquals(0, JsonUtil.getGson().fromJson(upload("zhangsan", "p1", a), com.welsanex.friendcircle.bean.Result.class).getStatus());
        // the second through the service's own upload
        App.getFriendsOperation().UploadImage("zhangsan", "p2", RequestBody.create(Constants.ContentType.JPEG, b)).execute();
        MessageInfo m = post("zhangsan", "Image", "two", null);
        m.setImages(Arrays.asList("p1", "p2"));
        String id = publish(m);
        assertEquals(Arrays.asList("p1", "p2"), detail(id, "lisi").getMessage().getImages());
        // The thumbnail for p2 is served at the image root as p2_thumb.jpg and holds exactly the
        // uploaded bytes b.
        assertArrayEquals(b, HttpClient.execute(new Request.Builder().url(App.GetImageRootUrl() + "p2_thumb.jpg").build()).body().bytes());
        // A post naming a media id that was never uploaded is refused with status 1.
        m.setImages(Arrays.asList("never-uploaded"));
        assertEquals(1, App.getFriendsOperation().PublishImages(m).execute().body().getStatus());
    }

    @Test
    public void linkPostCarriesTheTitleFetchedThroughQueryLinkInfo() throws Exception {
        String url = "http://127.0.0.1:" + FriendCircleServer.PORT + "/Page/news.html";
        // HttpUtil fetches the page's HTML, and QueryLinkInfo takes the title and the image
        // address from it.
        QueryLinkInfoResult info = App.getFriendsOperation().QueryLinkInfo(new QueryLinkInfo(url, HttpUtil.getHtmlContent(url))).execute().body();
        assertEquals("Page news", info.getTitle());
        assertEquals("http://127.0.0.1:" + FriendCircleServer.PORT + "/Circle/news.jpg", info.getImageUrl());
        MessageInfo m = post("zhangsan", "Link", "look", null);
        m.setUrl(url);
        m.setTitle(info.getTitle());
        assertEquals("Page news", detail(publish(m), "lisi").getMessage().getTitle());
    }

    @Test
    public void likeThenUnlike() throws Exception {
        String id = publish(post("zhangsan", "Text", "like me", null));
        LikeInfo like = new LikeInfo();
        like.setMessageId(id);
        like.setFrom("lisi");
        App.getFriendsOperation().Like(like).execute();
        // A second like from the same account must not add another like; the count below stays 1.
        App.getFriendsOperation().Like(like).execute();
        assertEquals("李四", detail(id, "zhangsan").getLikes().get(0).getFromName());
        assertEquals(1, detail(id, "zhangsan").getLikes().size());
        App.getFriendsOperation().CancelLike(like).execute();
        assertEquals(0, detail(id, "zhangsan").getLikes().size());
    }

    static CommentInfo comment(String id, String from, String content, String responseTo) {
        CommentInfo c = new CommentInfo();
        // A random id keeps each comment distinct; DeleteComment later refers to the comment by
        // this id.
        c.setCommentId(java.util.UUID.randomUUID().toString());
        c.setMessageId(id);
        c.setFrom(from);
        c.setContent(content);
        c.setResponseTo(responseTo);
        return c;
    }

    @Test
    public void commentAndReplyToIt() throws Exception {
        String id = publish(post("zhangsan", "Text", "news", null));
        App.getFriendsOperation().AddComment(comment(id, "lisi", "nice", null)).execute();
        // zhangsan's reply names lisi in responseTo, so the second comment reports 李四 as the one
        // answered.
        App.getFriendsOperation().AddComment(comment(id, "zhangsan", "thanks", "lisi")).execute();
        List<CommentDetail> comments = detail(id, "wangwu").getComments();
        assertEquals("nice", comments.get(0).getComment().getContent());
        assertEquals("张三", comments.get(1).getUserName());
        assertEquals("李四", comments.get(1).getResponseToUserName());
        // Content of only a space is refused with status 1.
        assertEquals(1, App.getFriendsOperation().AddComment(comment(id, "lisi", " ", null)).execute().body().getStatus());
    }

    @Test
    public void onlyTheAuthorDeletesAPostAndCommentsCanBeDeleted() throws Exception {
        String id = publish(post("zhangsan", "Text", "oops", null));
        CommentInfo c = comment(id, "zhangsan", "mine", null);
        App.getFriendsOperation().AddComment(c).execute();
        assertEquals(0, App.getFriendsOperation().DeleteComment(c.getCommentId()).execute().body().getStatus());
        assertEquals(0, detail(id, "zhangsan").getComments().size());
        DeleteMessageInfo del = new DeleteMessageInfo();
        del.setMessageId(id);
        // lisi is not the author, so the delete is refused with 1; as zhangsan it succeeds with 0,
        // and lisi's timeline is then empty.
        del.setFrom("lisi");
        assertEquals(1, App.getFriendsOperation().DeleteMessage(del).execute().body().getStatus());
        del.setFrom("zhangsan");
        assertEquals(0, App.getFriendsOperation().DeleteMessage(del).execute().body().getStatus());
        assertEquals(0, timeline("lisi").size());
    }

    @Test
    public void onePersonsCircleHoldsOnlyTheirPosts() throws Exception {
        publish(post("lisi", "Text", "from li", null));
        publish(post("wangwu", "Text", "from wang", null));
        // zhangsan reads lisi's circle and gets only lisi's one post, not wangwu's.
        List<MessageDetail> list = App.getMessageQuery().GetUserMessages(new GetMessagesInfo("zhangsan", "lisi", 10, 0, false)).execute().body().getMessages();
        assertEquals(1, list.size());
        assertEquals("from li", list.get(0).getMessage().getContent());
    }

    @Test
    public void aPostLimitedToAGroupIsSeenByItsMembersOnly() throws Exception {
        GroupInfo g = new GroupInfo();
        g.setGroupId("g1");
        g.setGroupName("项目组");
        g.setAccount("zhangsan");
        g.setMembers(Arrays.asList("lisi"));
        // Group g1 belongs to zhangsan and has lisi as its only member.
        assertEquals(0, App.getIFriendGroup().CreateGroup(g).execute().body().getStatus());
        assertEquals("项目组", App.getIFriendGroup().GetGroups("zhangsan").execute().body().getGroups().get(0).getGroupName());
        publish(post("zhangsan", "Text", "team only", "g1"));
        publish(post("zhangsan", "Text", "all but team", "-g1"));
        publish(post("zhangsan", "Text", "private", "-"));
        // lisi, in g1, sees only "team only"; wangwu, outside it, sees only "all but team"; the
        // author sees all three, including the private one.
        assertEquals("team only", timeline("lisi").get(0).getMessage().getContent());
        assertEquals(1, timeline("lisi").size());
        assertEquals("all but team", timeline("wangwu").get(0).getMessage().getContent());
        assertEquals(1, timeline("wangwu").size());
        assertEquals(3, timeline("zhangsan").size());
    }

    @Test
    public void coverAndSignatureAreKept() throws Exception {
        // The cover is set by media id, so the picture is uploaded first.
        upload("zhangsan", "cover1", new byte[] {9});
        SetCoverInfo cover = new SetCoverInfo();
        cover.setAccount("zhangsan");
        cover.setMediaId("cover1");
        App.getFriendsOperation().SetCoverImage(cover).execute();
        App.getFriendsOperation().SetSignature(new SetSignatureInfo("zhangsan", "今天真好")).execute();
        assertEquals("cover1", App.getMessageQuery().GetPersonalInfo("zhangsan").execute().body().getCoverImageId());
        assertEquals("今天真好", App.getMessageQuery().GetPersonalInfo("zhangsan").execute().body().getSignture());
        // lisi never set a cover, so none is reported.
        assertNull(App.getMessageQuery().GetPersonalInfo("lisi").execute().body().getCoverImageId());
    }

    @Test
    public void anEmptyPostIsRefused() throws Exception {
        // A text of only spaces is refused with a message, and nothing is added to the timeline.
        assertEquals("内容不能为空", App.getFriendsOperation().PublishText(post("zhangsan", "Text", "  ", null)).execute().body().getMessage());
        assertEquals(0, timeline("zhangsan").size());
    }
}
