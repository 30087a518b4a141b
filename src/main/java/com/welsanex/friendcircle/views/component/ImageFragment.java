/*
 * Shows up to nine image thumbnails for a message and opens a full-size pager when one is tapped.
 * onCreate reads the image id list from the "Images" argument. onCreateView builds a thumbnail URL
 * and a full URL for each id and fills the fixed img1 to img9 views in order. Each tapped view
 * launches PhotoPagerActivity with all the full URLs and its own index.
 */
package com.welsanex.friendcircle.views.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.rennevex.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.global.App;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class ImageFragment extends Fragment {


    /**
     * Image ids without root or suffix; onCreateView builds the URLs from them.
     */
    private ArrayList<String> images;

    /**
     * Holds img1 to img9 in layout order, so index i in the id list maps to the i-th view.
     */
    List<SimpleDraweeView> imageViews;

    public ImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            images = args.getStringArrayList("Images");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);


        imageViews = new ArrayList<>();
        SimpleDraweeView imageView = (SimpleDraweeView)view.findViewById(R.id.img1);
        imageViews.add(imageView);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img2);
        imageViews.add(imageView);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img3);
        imageViews.add(imageView);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img4);
        imageViews.add(imageView);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img5);
        imageViews.add(imageView);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img6);
        imageViews.add(imageView);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img7);
        imageViews.add(imageView);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img8);
        imageViews.add(imageView);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img9);
        imageViews.add(imageView);

        // Id "p1" gives root + "p1.jpg" and root + "p1_thumb.jpg".
        List<String> imageUrls = new ArrayList<>();
        List<String> thumbImages = new ArrayList<>();
        for (String image : this.images) {
            String thumbImage = App.GetImageRootUrl() + image + "_thumb.jpg";
            String img = App.GetImageRootUrl() + image + ".jpg";
            imageUrls.add(img);
            thumbImages.add(thumbImage);
        }


        // Stops at nine because only nine views exist. Views beyond the image count are left as
        // the layout sets them, and ids past the ninth are still in imageUrls, so the pager can
        // page to them.
        for (int i = 0; i < imageUrls.size() && i < 9; ++i) {
            imageViews.get(i).setVisibility(View.VISIBLE);
            // The cast holds because imageUrls was created as an ArrayList, which the listener
            // needs to put it into the Intent as an extra.
            imageViews.get(i).setOnClickListener(new ImageOnClickListener(i, (ArrayList<String>)imageUrls));
            // The grid shows the small _thumb images, while the pager gets the full-size URLs.
            imageViews.get(i).setImageURI(Uri.parse(thumbImages.get(i)));
        }
        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Inner class, so it can call the fragment's getActivity() and startActivity(); each instance
     * keeps the index of the view it was set on.
     */
    class ImageOnClickListener implements View.OnClickListener {

        private ArrayList<String> photoPaths;

        private int position;

        public ImageOnClickListener(int position, ArrayList<String> photoPaths) {
            this.position = position;
            this.photoPaths = photoPaths;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
            // The extras use the keys PhotoPagerActivity reads: hasDel false opens the pager
            // without a delete option, and current_item selects the tapped photo.
            intent.putExtra("hasDel", false);
            intent.putExtra("current_item", this.position);
            intent.putExtra("photos", this.photoPaths);
            startActivity(intent);
        }
    }
}
