/*
 * Lets the user pick contacts from the inside organization tree and hands the choice back both as
 * result extras and through a callback. startUsersActivity launches the screen by intent action
 * and keeps the callback in the static gCallBack; bShare is static too, so both outlive a single
 * instance until set again. On selection, the signed-in user's own id is dropped, each remaining
 * id becomes an Integer paired with its account, and then the result is set and the activity
 * finishes.
 */
package cn.rennevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Organization;
import cn.rennevex.util.Util;
import cn.rennevex.view.OrganizationChoiceView;

import java.util.ArrayList;
import java.util.List;

public class OrganizationChoiceActivity extends BasicActivity {

    private NavigationController m_Controller;

    /**
     * ids and accounts are filled in the same loop, so an entry at one index in each list belongs
     * to the same contact.
     */
    public interface IUsersSelected {
        public void selected(ArrayList<Integer> ids, ArrayList<String> accounts);
    }
    // 分享模式
    private static boolean bShare;

    public static void setbShare(boolean bShare) {
        OrganizationChoiceActivity.bShare = bShare;
    }

    /**
     * 程序回调类
     **/
    private static IUsersSelected gCallBack;

    /**
     * 设置程序回调
     */
    private static void setUserCallback(IUsersSelected callback) {
        gCallBack = callback;
    }

    /**
     * 打开用户选择界面
     */
    public static void startUsersActivity(IUsersSelected callback) {
        Intent intent = new Intent("cn.rennevex.activity.OrganizationChoiceActivity");
        Util.getContext().startActivity(intent);
        // startActivity only queues the launch, so the callback is already stored by the time any
        // selection can be made in the new activity.
        setUserCallback(callback);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Controller = new NavigationController(this);
        setContentView(m_Controller);
        OrganizationChoiceView v = new OrganizationChoiceView(Organization.INSIDE_ORGANIZATION, "1", false, new OrganizationChoiceView.ISelectedCallback() {
            @Override
            public void OnSelected(List<Long> contactIds) {
                // Without a server connection the selection is dropped: an alert is shown and the
                // activity finishes with no result set and no callback made.
                if(!ImManage.Instance().isConnected()) {
                    Util.Alert("无法连接服务器","操作提示");
                    OrganizationChoiceActivity.this.finish();
                    return;
                }
                ArrayList<Integer> corretIds = new ArrayList<>();
                ArrayList<String> accounts = new ArrayList<>();
                long lastLogonId = ClientConfigDao.LastLogonContactId.get();
                for (Long id : contactIds) {
                    // The boxed Long is unboxed for this comparison; the String round trip throws
                    // NumberFormatException for ids beyond int range. Example: contactIds [7, 9]
                    // with lastLogonId 9 gives ids [7] and accounts [account of 7].
                    if (id != lastLogonId) {
                        corretIds.add(Integer.valueOf(String.valueOf(id)));
                        accounts.add(ContactDao.getAccountByContactId(Integer.valueOf(String.valueOf(id))));
                    } else if (bShare && contactIds.size() == 1) {
                        corretIds.add(-1);
                        Util.Alert("不支持分享给自己", "系统提示");
                    }
                }
                // An empty selection alerts but still falls through to set RESULT_OK with empty
                // lists.
                if (corretIds.size() == 0) {
                    Util.Alert("您没有选中任何人", "系统提示");
                }
                // 返回选择结果
                OrganizationChoiceActivity.this.getIntent().putStringArrayListExtra("accounts", accounts);
                OrganizationChoiceActivity.this.getIntent().putIntegerArrayListExtra("participants", corretIds);
                OrganizationChoiceActivity.this.setResult(Activity.RESULT_OK, OrganizationChoiceActivity.this.getIntent());
                // 通过回调返回选择结果
                if(gCallBack != null && corretIds.size()> 0) {
                    gCallBack.selected(corretIds,accounts);
                }
                OrganizationChoiceActivity.this.finish();
            }
        });
        Button goBack = (Button) v.findViewById(R.id.button_title_goBack);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrganizationChoiceActivity.this.finish();
            }
        });
        m_Controller.Push(v,"选择人员");
    }


}
