package cn.rennevex.netdisk.fragment;

import androidx.fragment.app.Fragment;

/**
 * 所有网盘Fragment基类
 */
public class BaseFragment extends Fragment {
}
