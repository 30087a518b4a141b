/*
 * Shows two switches for the RTX channel and keeps them in step with the channel string held by
 * ClientConfigDao. onCreate parses that string and sets both switches before attaching the
 * listener. Each later toggle updates one flag, and SaveChannelOption writes the whole string back
 * with the other channels' entries kept, then calls Util.ReLogon.
 */
package cn.rennevex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rennevex.BasicActivity;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.netdisk.view.SwitchButton;
import cn.rennevex.util.Util;

public class RTXSettingActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchButton mOffLine, mOffGroup;
    /**
     * Last known option values. SaveChannelOption writes both of them, so an option absent from
     * the stored string is saved as 0 on the first toggle, because the field starts false.
     */
    private boolean mOffLineVule, mOffGroupVule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtxsetting);
        initTitlebar();
        mOffLine = findViewById(R.id.sb_off_line);
        mOffGroup = findViewById(R.id.sb_off_group);
        // The switches are set here, before the listeners are attached below, so loading the
        // stored values does not trigger a save and relogon.
        setRTXChannelConfig();
        mOffLine.setOnCheckedChangeListener(this);
        mOffGroup.setOnCheckedChangeListener(this);
    }

    private void initTitlebar() {
        View view = findViewById(R.id.title_layout);
        TextView tvTitle = view.findViewById(R.id.title_text);
        tvTitle.setText("RTX设置");
        Button backBtn = view.findViewById(R.id.button_title_goBack);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads entries of the form name:config separated by ';' and keeps the config of the entry
     * named RTX, then reads its key#value pairs separated by '&'. If several RTX entries exist,
     * the last one wins. If there is none, the switches keep their layout state.
     */
    private void setRTXChannelConfig() {
        String chanCfg = null;
        String channels = ClientConfigDao.getChannels();
        if (channels != null && channels.length() > 0) {
            String[] chans = channels.split(";");
            if (chans.length > 0) {
                for (String chan : chans) {
                    String[] chD = chan.split(":");
                    // An entry whose config itself contains ':' splits into more than two parts
                    // and is skipped.
                    if (chD.length == 2 && chD[0].equals("RTX")) {
                        chanCfg = chD[1];
                    }
                }
            }
        }
        if (chanCfg == null) {
            return;
        }
        String[] confDic = chanCfg.split("&");
        if (confDic.length > 0) {
            for (String cD : confDic) {
                String[] cK = cD.split("#");
                if (cK.length == 2) {
                    if (cK[0].equals("OfflineMessageOnly")) {
                        // For "OfflineMessageOnly#1", cK is {"OfflineMessageOnly", "1"} and the
                        // flag becomes true. Any value other than exactly "0", such as "yes", also
                        // counts as on.
                        mOffLineVule = !cK[1].equals("0");
                        mOffLine.setChecked(mOffLineVule);
                    } else if (cK[0].equals("ReceiveGroupMessage")) {
                        mOffGroupVule = !cK[1].equals("0");
                        mOffGroup.setChecked(mOffGroupVule);
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Both switches share this listener. The view id picks which flag changes, but either
        // change saves both options.
        int ViewId = compoundButton.getId();
        if (ViewId == R.id.sb_off_line) {
            mOffLineVule = b;
            SaveChannelOption();
        } else if (ViewId == R.id.sb_off_group) {
            mOffGroupVule = b;
            SaveChannelOption();
        }
    }

    /**
     * Rebuilds the RTX entry in the same format the loader parses, keeping other channel entries. For
     * example, both options on gives "RTX:OfflineMessageOnly#1&ReceiveGroupMessage#1;".
     */
    private void SaveChannelOption() {
        String channels = "";
        String stored = ClientConfigDao.getChannels();
        if (stored != null && stored.length() > 0) {
            for (String chan : stored.split(";")) {
                // Dropping every entry that starts with "RTX:" before a fresh one is appended
                // leaves exactly one RTX entry. Empty pieces, such as those from ";;", are
                // skipped.
                if (chan.length() > 0 && !chan.startsWith("RTX:")) {
                    channels += chan + ";";
                }
            }
        }
        channels += "RTX:";
        String option = "";
        option += "OfflineMessageOnly" + "#" + (mOffLineVule ? "1" : "0") + "&";
        option += "ReceiveGroupMessage" + "#" + (mOffGroupVule ? "1" : "0");
        channels = channels + option;
        channels = channels + ";";
        ClientConfigDao.setChannels(channels);
        // Every toggle ends in a relogon, after the new string has been stored.
        Util.ReLogon();
    }
}
