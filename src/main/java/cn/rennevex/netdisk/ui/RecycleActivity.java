package cn.rennevex.netdisk.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.rennevex.R;
import cn.rennevex.netdisk.fragment.RecycleFragment;

/**
 * The recycle bin of a net disk (extras "root" and "did", "-" being the bin's top). The folder
 * picker its restore starts answers here, and is passed on to the bin's list.
 */
public class RecycleActivity extends BaseActivity {
    private RecycleFragment mFragment;

    @Override
    protected int getLayoutView() {
        return R.layout.ui_nd_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("回收站");
        initToolbar();
        String root = getIntent().getStringExtra("root");
        String did = getIntent().getStringExtra("did");
        mFragment = new RecycleFragment(root, did == null ? "-" : did);
        setCurrentClient(mFragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.ui_nd_content, mFragment).commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragment.onActivityResult(requestCode, resultCode, data);
    }
}
