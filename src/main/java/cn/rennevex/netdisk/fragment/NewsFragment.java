/*
 * Shows a single TextView whose text is the "title" string from the fragment's arguments.
 */
package cn.rennevex.netdisk.fragment;

import ND.DirectoryInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Description：新闻fragment
 */

public class NewsFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private Context context;
    private DirectoryInfo directoryInfo;
    private List<String> mDatas;
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An arguments bundle with a "title" entry must be set before the view is built; that
        // string becomes the whole view's text.
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        TextView textView = new TextView(getContext());
        textView.setText(title);
        return textView;
    }



}
