/*
 * Hosts a MessageListHistoryView inside a NavigationController to choose where a shared link is
 * sent. The LinkInfo passed in the "linkInfo" extra is serialized into the FileName of a new
 * ImMessage marked MediaType.Link, and that message is pushed as the controller's first view.
 */
package cn.rennevex.activity;

import android.os.Bundle;

import cn.rennevex.control.NavigationActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.view.MessageListHistoryView;

import im.LinkInfo;
import im.MediaType;

public class MessageListHistoryActivity extends NavigationActivity {

    private NavigationController mController;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = new NavigationController(this);
        setContentView(mController);
        LinkInfo link = (LinkInfo)this.getIntent().getSerializableExtra("linkInfo");
        ImMessage message = new ImMessage();
        message.FileName = ImManage.SerializeObject(link);
        message.MediaType_2 = MediaType.Link;
        MessageListHistoryView v = new MessageListHistoryView(message,MessageListHistoryView.ViewType.Link,this);
        mController.Push(v, "发送给");
    }
}
