/*
 * A bottom bar view inflated from a layout and filled from a list of menu items. At most four
 * slots are shown: with exactly four items all appear, and with more than four the first three
 * appear and a "more" slot opens a dialog listing the rest. Every click reports the item's Icon
 * resource id to the caller's listener as its menu code, and show and hide toggle visibility
 * together with a slide animation.
 */
package cn.rennevex.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.rennevex.R;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.util.AnimationUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomMenu extends LinearLayout {
    private Context mContext;
    private LinearLayout mMenusLayout;
    /**
     * Item count at which the fourth item still fits in the bar instead of a "more" button.
     */
    private final int OPEN_MORE = 4;

    public BottomMenu(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.nd_bottom_menu, this, false);
        addView(root);

        mMenusLayout = (LinearLayout) findViewById(R.id.layout_bottom_menu);
    }

    public void showBottomMenu() {
        setVisibility(VISIBLE);
        AnimationUtil.upBottomMenuView(this);
    }

    public void hideBottomMenu() {
        setVisibility(GONE);
        AnimationUtil.downBottomMenuView(this);
    }

    /**
     * 构建文件操作菜单
     */
    public void buildMenus(List<BottomMenuItem> menus, final OnMenuItemClickListener listener) {
        // Clears the previous build so the method can be called again with a new list.
        mMenusLayout.removeAllViews();
        ArrayList<BottomMenuItem> moreMenus = new ArrayList<BottomMenuItem>();

        for (int i = 0; i < menus.size(); i++) {
            if (i > 3) {
                // Items past index 3 never get a slot and are listed only in the dialog.
                moreMenus.add(menus.get(i));
                continue;
            }
            View menuView = LayoutInflater.from(getContext()).inflate(R.layout.nd_bottom_menu_item, this, false);
            ImageView imageView_icon = (ImageView) menuView.findViewById(R.id.imageView_icon);
            TextView textView_name = (TextView) menuView.findViewById(R.id.textView_name);

            // For example, with 6 items, indexes 0 to 2 get slots, index 3 becomes the "more" slot
            // and is the first entry in moreMenus, and indexes 4 and 5 follow, so the dialog lists
            // items 3, 4 and 5 in order.
            if (i < 3 || (i == 3 && menus.size() == OPEN_MORE)) {
                imageView_icon.setImageResource(menus.get(i).Icon);
                textView_name.setText(menus.get(i).Name);

                final int position = i;
                menuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The Icon resource id doubles as the item's identifier, so two items
                        // sharing an icon cannot be told apart by the listener.
                        listener.onItemClick(menus.get(position).Icon);
                    }
                });
            } else {
                moreMenus.add(menus.get(i));

                imageView_icon.setImageResource(R.drawable.disk_btn_more);
                textView_name.setText("更多");

                menuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The list is still being filled when this listener is set, but it is
                        // complete by the time a click can happen.
                        moreMenuDialog(moreMenus, listener);
                    }
                });
            }

            mMenusLayout.addView(menuView);
        }
    }

    private void moreMenuDialog(ArrayList<BottomMenuItem> menus, final OnMenuItemClickListener listener) {
        final AlertDialog menuDialog = new AlertDialog.Builder(getContext()).create();

        LinearLayout menuLayout = new LinearLayout(mContext);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        for (final BottomMenuItem item : menus) {
            View menuView = LayoutInflater.from(getContext()).inflate(R.layout.nd_bottom_dialog_more_menu, this, false);
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item.Icon);
                    menuDialog.dismiss();
                }
            });
            TextView textView_name = (TextView) menuView.findViewById(R.id.textView_name);
            textView_name.setText(item.Name);
            menuLayout.addView(menuView);
        }

        menuDialog.setCanceledOnTouchOutside(true); //设置窗口外，触摸关闭
        menuDialog.show();
        // The content is set after show(), so the layout the dialog sets up when it is first shown
        // does not replace it.
        menuDialog.setContentView(menuLayout);
    }

    public interface OnMenuItemClickListener {
        void onItemClick(int menuCode);
    }
}
