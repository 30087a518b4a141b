/*
 * Declares the callbacks a camera screen implements: showing focus at a touch point, previewing a
 * captured picture or recorded video, resetting or confirming state by type, and setting tip text.
 */
package cn.rennevex.cameralibrary.view;

import android.graphics.Bitmap;

public interface CameraView
{
    /**
     * 对焦图标，对焦框显示
     */
    boolean handlerFoucs(float x, float y);

    /**
     * 视频预览
     *
     * @param path 视频路径
     */
    void playVideo(Bitmap firstFrame, String path);

    /**
     * 显示拍摄照片和预览
     */
    void showPicture(Bitmap bitmap, boolean isVertical);

    /**
     * 停止预览
     */
    void stopVideo();

    /**
     * 重置状态
     */
    void resetState(int type);

    /**
     * 确认状态
     */
    void confirmState(int type);

    /**
     * 设置提示文字
     */
    void setTip(String tip);
}
