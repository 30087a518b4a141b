/*
 * Shows the net disk settings screen: the user's name and avatar, storage usage, the local cache
 * size with a clear action, an only-Wi-Fi switch and a link to the recycle bin. onCreateView
 * inflates the layout and wires every view in initViews, then starts a background thread that
 * calls getQueryUsage. That call's callback stores the used and total sizes in the fields and
 * updates the capacity text and progress bar. Clearing the cache deletes each plain file directly
 * under the local path together with its database row keyed by file name, clears the file table
 * and fires UiEventManager.dirFragment. mRoot, set only by the two-argument constructor, is passed
 * to the usage query, the row deletion and the recycle bin screen.
 */
package cn.rennevex.netdisk.fragment;

import ND.QueryUsageResponse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.FileDao;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.event.EventArgs;
import cn.rennevex.netdisk.event.UiEventManager;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.im.DiskTransferManage;
import cn.rennevex.netdisk.ui.RecycleActivity;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.CircleImageView;
import cn.rennevex.netdisk.view.SwitchButton;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import im.ResponseType;

import java.io.File;

public class SettingFragment extends BaseFragment{
    private Context mContext;
    private String mRoot;
    private CircleImageView mHeadImage;
    private TextView mDiskSize;
    /**
     * Capacity label text; it is reset to the zero form in initViews and when the usage query
     * fails, and shown in mDiskSize only after a successful query.
     */
    private String mCheckDiskSize;
    private ProgressBar mDiskSizeBar;
    /**
     * Byte counts from the last successful usage reply; they stay 0 until then.
     */
    private long mDiskTotalSize;
    private long mDiskUsedSize;

    /**
     * Leaves mContext and mRoot null, so later queries and the recycle bin intent receive a null
     * root.
     */
    public SettingFragment(){

    }

    public SettingFragment(Context context,String root){
        mContext = context;
        mRoot = root;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nd_setting, container,false);
        initViews(view);

        // The usage request goes out on a separate thread, so inflation and view setup return
        // without waiting for the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getQueryUsage(mRoot);
            }
        }).start();
        return view;
    }

    /**
     * An empty state array matches any view state, so the returned list gives normal in every
     * state.
     */
    private ColorStateList createColorStateList(int normal) {
        int[] colors = new int[] { normal };
        int[][] states = new int[1][];
        states[0] = new int[] {};
        return new ColorStateList(states, colors);
    }

    private void initViews(View view){
        mHeadImage =view.findViewById(R.id.iv_ndUserHeadImage);
        TextView userName =view.findViewById(R.id.tv_userName);
        mDiskSize =view.findViewById(R.id.tv_disk_size);
        TextView clearCache =view.findViewById(R.id.tv_clear_cache);
        SwitchButton wifiSetting =view.findViewById(R.id.switch_wifi_setting);
        LinearLayout clearCacheLayout=view.findViewById(R.id.ll_clear_cache);
        LinearLayout recycle_ll = view.findViewById(R.id.ll_recycle);
        mDiskSizeBar=view.findViewById(R.id.progressBar_disk);

        userName.setText(ClientConfigDao.LastLogonContactName.get());

        mHeadImage.setBorderColor(Color.GRAY);
        mHeadImage.setBorderWidth(1);
        mHeadImage.setImageResource(R.drawable.default_avatar);
        ImageUtility.DisplayHeadImage(mHeadImage,ClientConfigDao.LastLogonContactId.get(), 640);

        mCheckDiskSize="容量: 0B/0B";

        // The cache size is summed recursively over the local path while the views are being set
        // up, so a large cache delays the screen's first draw.
        long totalSizeOfFiles = getTotalSizeOfFilesInDir(new File(DiskUtil.getLocalPath()));
        clearCache.setText("清除缓存("+DiskUtil.getSizeString(totalSizeOfFiles)+")");

        wifiSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    Toast.makeText(compoundButton.getContext(),"仅wifi传开启，传输将不再消耗流量", Toast.LENGTH_SHORT).show();
                    // Turning the switch on cancels every transfer in DiskTransferManage when
                    // Util.IsLanConnected reports false.
                    if(!Util.IsLanConnected())DiskTransferManage.instance().cancelAllFiles();

                }else{
                    Toast.makeText(compoundButton.getContext(),"仅wifi传输关闭，使用手机流量传输", Toast.LENGTH_SHORT).show();
                    Util.IsMobileConnected();
                }
            }
        });
        //清除缓存
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = DialogUtil.createDialog(getContext());
                DialogUtil.showAlertDialog(dialog,"确定要清除缓存么！","确定",new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        File file = new File(DiskUtil.getLocalPath());
                        // Only plain files directly under the cache directory are removed;
                        // subdirectories and their contents are skipped. Each file's name is used
                        // as the hash for its database row.
                        if(file.exists()){
                            File[] files = file.listFiles();
                            for (File f:files) {
                                if(f.exists() && f.isFile()){
                                    NetDiskDao.deleteContentWithHash(mRoot,FileUtility.FileName(f.getPath()));
                                    f.delete();
                                }
                            }
                        }
                        // Runs even when the cache directory does not exist, so the file table is
                        // always emptied on confirmation.
                        FileDao.clearFileTable();
                        Toast.makeText(v.getContext(), "本地缓存已清除", Toast.LENGTH_SHORT).show();
                        // The label is set to 0B without measuring again, because the loop above
                        // has just deleted the files.
                        clearCache.setText("清除缓存(0B)");
                        UiEventManager.dirFragment.fire(EventArgs.empty);
                    }
                });
            }
        });
        //回收站
        recycle_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RecycleActivity.class);
                intent.putExtra("root",mRoot);
                // The recycle bin screen receives this root and the fixed value "-" as its did
                // extra.
                intent.putExtra("did","-");
                v.getContext().startActivity(intent);
            }
        });


    }

    /**
     * Sends the usage request for root. Results arrive in SendFinished, and only a Success reply
     * changes the stored sizes, label and bar.
     */
    private void getQueryUsage(String root){
        DiskServerHelper.getInstance().getUsageRequest(root,new DiskServerSession.ISendCallback() {

            @Override
            public void SendFinished(ResponseType type, Object obj) {
                if(type==ResponseType.Success){
                    QueryUsageResponse response = (QueryUsageResponse)obj;
                    mDiskTotalSize=response.getTotalSize();
                    mDiskUsedSize=response.getUsedSize();
                    long capacityWarningRate = response.capacityWarningRate;

                    mCheckDiskSize="容量: "+DiskUtil.getSizeString(mDiskUsedSize)+"/"+DiskUtil.getSizeString(mDiskTotalSize);
                    mDiskSize.setText(mCheckDiskSize);

                    //用量达到警戒比例时进度条显示为红色
                    mDiskSizeBar.setMax(1000000);
                    // Used 3 GB of 10 GB gives 0.3 × 1,000,000 = 300,000. With a zero total, 0/0
                    // gives NaN, which casts to 0, and any other used size gives Infinity, which
                    // casts to Integer.MAX_VALUE.
                    int i = (int) (((float)mDiskUsedSize/mDiskTotalSize)*1000000);
                    // capacityWarningRate is compared as a percentage: 9 GB used of 10 GB is 90,
                    // so a rate of 85 switches the bar to red. Below the rate, the bar keeps its
                    // layout drawable.
                    if(((float)mDiskUsedSize/mDiskTotalSize)*100>=capacityWarningRate){
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setCornerRadius(Util.getDipPx(3.0f));
                        gradientDrawable.setColor(getResources().getColor(R.color.red));
                        // The red fill is clipped horizontally from the left, so it grows with the
                        // bar's progress. The app_bg2 layer placed under it in the LayerDrawable
                        // forms the empty track.
                        ClipDrawable clipDrawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                        GradientDrawable gradientDrawable2 = new GradientDrawable();
                        gradientDrawable2.setColor(getResources().getColor(R.color.app_bg2));
                        gradientDrawable2.setCornerRadius(Util.getDipPx(3.0f));
                        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable2,clipDrawable});
                        mDiskSizeBar.setProgressDrawable(layerDrawable);
                    }
                    mDiskSizeBar.setProgress(i);

                }else{
                    // On failure, only the string field is reset; the label and bar keep what
                    // initViews set.
                    mCheckDiskSize="容量: 0B/0B";
                }
            }
        });
    }

    /**
     * Returns a file's own length. For a directory it adds up all its descendants, and a null
     * listFiles result adds 0.
     */
    private long getTotalSizeOfFilesInDir(File file) {
        if (file.isFile())
            return file.length();
        File[] children = file.listFiles();
        long total = 0;
        if (children != null)
            for (File child : children)
                total += getTotalSizeOfFilesInDir(child);
        return total;
    }
}
