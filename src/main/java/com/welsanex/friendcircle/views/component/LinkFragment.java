/*
 * Shows a shared link as an icon and a title, and opens it in LinkContentActivity when tapped.
 * onCreate copies the Url, PictureUrl and Title arguments into fields. onCreateView binds the icon
 * and title from those fields and sets a click handler on the whole link layout. The click passes
 * only the Url on to the next activity.
 */
package com.welsanex.friendcircle.views.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.rennevex.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.views.LinkContentActivity;

public class LinkFragment extends Fragment {
    public LinkFragment() {
        // Required empty public constructor
    }

    SimpleDraweeView linkIcon;
    TextView linkTitle;
    RelativeLayout linkLayout;

    /**
     * Stay null when the fragment has no arguments; onCreateView uses them as they are.
     */
    String url;
    String pictureUrl;
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("Url");
            pictureUrl = args.getString("PictureUrl");
            title = args.getString("Title");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_link, container, false);
        linkIcon = (SimpleDraweeView) view.findViewById(R.id.linkIcon);
        linkTitle = (TextView) view.findViewById(R.id.linkTitle);
        linkLayout = (RelativeLayout) view.findViewById(R.id.linkLayout);

        linkIcon.setImageURI(Uri.parse(pictureUrl));
        linkTitle.setText(title);

        // The whole layout is clickable, not just the title, so a tap anywhere on the card opens
        // the link.
        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LinkContentActivity.class);
                intent.putExtra("Url", url);
                startActivity(intent);

                // Must come right after startActivity so these enter and exit animations apply to
                // that transition rather than the default one.
                getActivity().overridePendingTransition(R.anim.push_left_in_sba,R.anim.fade_out_sba);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
