/*
 * Settings screen for synchronization. A radio group stores one of three update types in
 * ClientConfigDao.UpdateType. A button starts DownloadLogTask immediately along with a personal
 * data log request. A progress bar and label show progress reported by UpdateManager. The activity
 * registers itself as UpdateManager's progress listener in onCreate and clears it in onDestroy.
 */
package cn.rennevex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.manager.PersonalSettingManage;
import cn.rennevex.update.DownloadLogTask;
import cn.rennevex.update.UpdateManager;

public class SynchronizedSettingActivity extends BasicActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, UpdateManager.ProessInterface {
    private RadioGroup rgSynMis;
    private RadioButton rbSynMis1, rbSynMis2, rbSynMis3;
    private TextView tvImmediately;
    private ProgressBar pbSyn;
    private TextView tvPd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronized_setting);
        initTitlebar();
        initView();
        UpdateManager.getInstance().setProessInterface(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener before super.onDestroy keeps UpdateManager from calling getProess
        // on views of a finished activity.
        UpdateManager.getInstance().setProessInterface(null);
        super.onDestroy();
    }

    private void initTitlebar() {
        View titlebar_layout = findViewById(R.id.title_layout);
        TextView tvTitle = titlebar_layout.findViewById(R.id.title_text);
        tvTitle.setText("同步设置");
        Button backBtn = titlebar_layout.findViewById(R.id.button_title_goBack);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        rgSynMis = findViewById(R.id.rg_syn_mis);
        // The listener is attached before the stored type is applied below. That setChecked call
        // therefore also runs onCheckedChanged, which writes the same value back.
        rgSynMis.setOnCheckedChangeListener(this);
        rbSynMis1 = findViewById(R.id.rb_syn_mis1);
        rbSynMis2 = findViewById(R.id.rb_syn_mis2);
        rbSynMis3 = findViewById(R.id.rb_syn_mis3);
        // Stored values 0, 1 and 2 map to the three buttons in order. Any other value leaves none
        // of them checked.
        int mType = ClientConfigDao.UpdateType.get();
        if (mType == 0) {
            rbSynMis1.setChecked(true);
        } else if (mType == 1) {
            rbSynMis2.setChecked(true);
        } else if (mType == 2) {
            rbSynMis3.setChecked(true);
        }
        pbSyn = findViewById(R.id.pb_syn);
        pbSyn.setProgress(0);
        tvPd = findViewById(R.id.tv_pb);
        tvImmediately = findViewById(R.id.tv_immediately);
        tvImmediately.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_immediately: {
                // Both requests are started on each tap; progress then arrives through getProess
                // while this screen is the registered listener.
                DownloadLogTask.Instance().ExecuteNow();
                PersonalSettingManage.instance().requestPersonDataLog();
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        int checkedInt;
        if (i == R.id.rb_syn_mis1) {
            checkedInt = 0;
        } else if (i == R.id.rb_syn_mis2) {
            checkedInt = 1;
        } else if (i == R.id.rb_syn_mis3) {
            checkedInt = 2;
        } else {
            // An unknown id stores -1. RadioGroup also reports -1 when its check is cleared.
            checkedInt = -1;
        }
        ClientConfigDao.UpdateType.set(checkedInt);
    }

    @Override
    public void getProess(float proess) {
        // The float is truncated for both the bar and the label, so 42.9 shows as 42 on the bar
        // and "42%" as text.
        pbSyn.setProgress((int) proess);
        tvPd.setText((int) proess+"%");
    }
}
