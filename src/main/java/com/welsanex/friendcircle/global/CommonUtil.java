/*
 * Static helpers for the friend-circle screens: reading the logged-on user, building and showing
 * avatar images, turning second-based timestamps into day, month or elapsed-time labels, warning
 * on over-long input, and shrinking photos into temp files. getThumbImagePath reads the EXIF
 * rotation through readPictureDegree, decodes a downsampled bitmap, rotates it upright and writes
 * it as a JPEG into the temp directory that App.initialize creates. Avatar URLs and images are
 * keyed by the contact's numeric id, found through ContactDao by account.
 */
package com.welsanex.friendcircle.global;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.util.ViewUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class CommonUtil {

    public static String getUserAccount() {
        Contact contact = Util.getLastLogonContact();
        return contact.getAccount();
    }

    public static String getUserName() {
        return ClientConfigDao.LastLogonContactName.get();
    }

    public static String getAvatarUrl(String account, int resolution) {
        String rootImageUrl = String.format("%s/HeadFile/", UrlUtility.HandleVariables(ClientConfigDao.FriendCircleUrl.get()));
        Contact contact = ContactDao.GetContactByAccount(account);
        // An unknown account falls back to a blank contact with id -1, so a URL is still produced
        // instead of returning null.
        if (contact == null) {
            contact = new Contact();
            contact.setId(-1);
        }

        // The path is the id as eight uppercase hex digits, in a folder named by its last two
        // digits, plus the resolution. Example: id 300 and resolution 96 give 0000012C, folder 2C,
        // file 2C/0000012C_96.jpg under HeadFile/. Id -1 formats as FFFFFFFF and lands in folder
        // FF.
        String avatarId = String.format("%08X", contact.getId());
        String folder = avatarId.substring(avatarId.length() - 2, avatarId.length());
        String fileName = folder + "/" + avatarId + "_" + resolution + ".jpg";
        return rootImageUrl + fileName;
    }

    /**
     * 根据一个用户的account设置其头像ImageView的显示图片
     */
    public static void setAvatarView(ImageView avatarView, String userAccount, int resolution) {
        // A null or empty account leaves the view unchanged.
        if (userAccount == null || userAccount.length() == 0) {
            return;
        }
        // A placeholder drawable chosen from the account is set first, so the view keeps an image
        // when no contact is found.
        avatarView.setImageResource(ViewUtil.getAvatarDrawable(userAccount));
        Contact contact = ContactDao.GetContactByAccount(userAccount);
        if (contact == null) {
            return;
        }
        //使用已有的方法
        ImageUtility.DisplayHeadImage(avatarView, contact.getId(), RESOLUTION_96);
    }

    /**
     * Values for the type argument of getDateFromTimeMillis; any value other than DATE_TYPE_DAY
     * yields the month name.
     */
    public static final int DATE_TYPE_MONTH = 0;
    public static final int DATE_TYPE_DAY = 1;

    /**
     * 根据临界时间（timeMillis）返回对应格式时间(更早的情况)
     *
     * @param timeMillis 以秒为单位
     * @param type       DATE_TYPE_DAY返回日期，否则返回月份
     */
    public static String getDateFromTimeMillis(long timeMillis, int type) {
        // Zero is treated as no time and gives an empty string.
        if (timeMillis == 0) {
            return "";
        }
        // The input is in seconds, so it is scaled to milliseconds; DateTime built from a long
        // uses the default time zone.
        DateTime dateTime = new DateTime(timeMillis * 1000); //标识1s

        if (type == DATE_TYPE_DAY) {
            // Two-digit day of month, e.g. the 5th gives 05.
            return String.format("%02d", dateTime.getDayOfMonth());
        }
        String result = "";
        // Joda months run 1 to 12, so each case maps one month to its Chinese month name.
        switch (dateTime.getMonthOfYear()) {
            case 1:
                result = "一月";
                break;
            case 2:
                result = "二月";
                break;
            case 3:
                result = "三月";
                break;
            case 4:
                result = "四月";
                break;
            case 5:
                result = "五月";
                break;
            case 6:
                result = "六月";
                break;
            case 7:
                result = "七月";
                break;
            case 8:
                result = "八月";
                break;
            case 9:
                result = "九月";
                break;
            case 10:
                result = "十月";
                break;
            case 11:
                result = "十一月";
                break;
            case 12:
                result = "十二月";
                break;
        }
        return result;
    }

    /**
     * 根据临界时间（timeMillis）返回对应格式时间(更近的情况)
     *
     * @param timeMillis 以秒为单位
     */
    public static String getFormatTime(long timeMillis) {

        DateTime messageDatetime = new DateTime(timeMillis * 1000);
        DateTime nowDateTime = new DateTime();
        // Each gap is counted in whole units, truncated, and the largest nonzero unit wins.
        // Example: a message 90 minutes old gives 0 days and 1 hour, so the hour label with 1 is
        // returned. A time in the future gives negative counts and falls through to the last
        // branch.
        int dayBetween = Days.daysBetween(messageDatetime, nowDateTime).getDays();
        int hourBetween = Hours.hoursBetween(messageDatetime, nowDateTime).getHours();
        int minuteBetween = Minutes.minutesBetween(messageDatetime, nowDateTime).getMinutes();

        if (dayBetween > 0) {
            return dayBetween + "天前";
        } else if (hourBetween > 0) {
            return hourBetween + "小时前";
        } else if (minuteBetween > 0) {
            return minuteBetween + "分钟前";
        } else {
            return "刚才";
        }
    }

    /**
     * 字符串超过最大极限提示
     */
    public static boolean isLimitSendText(String s) {
        // Only lengths over 500 characters trigger the popup; exactly 500 returns false and shows
        // nothing.
        if (s.length() > 500) { //每次允许的输入的字符过多时应提示部需要
            // The layout is inflated from the current foreground activity, while the Toast itself
            // is built on the context from Util.
            Activity activity = Util.getActiveActivity();
            LayoutInflater inflater = activity.getLayoutInflater();
            View shareToast = inflater.inflate(R.layout.toast_popup, null); //创建自定义视图
            TextView textView = (TextView) shareToast.findViewById(R.id.toast_text);
            textView.setText("你输入的内容过长，最多允许输入500字");
            Toast toast = new Toast(Util.getContext());
            // Placed at the top, 100 dp down, converted to pixels.
            toast.setGravity(Gravity.TOP, 0, Util.getDipPx(100)); //设置位置
            toast.setView(shareToast);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            // true tells the caller the text is over the limit.
            return true;
        }
        return false;
    }

    /**
     * 消息条中图片缩小处理
     */
    private static Bitmap compressImage(Bitmap image) {

        // Encodes to JPEG at full quality, then re-encodes with quality dropping by 10 per pass
        // until the byte count divided by 1024 is at most 100, so data up to 103423 bytes passes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        // The final bytes are decoded into a new Bitmap; the input bitmap is not replaced.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Resolution values used as the size part of avatar file names built by getAvatarUrl;
     * setAvatarView passes RESOLUTION_96.
     */
    public static final int RESOLUTION_640 = 640;
    public static final int RESOLUTION_132 = 132;
    public static final int RESOLUTION_96 = 96;
    public static final int RESOLUTION_64 = 64;
    public static final int RESOLUTION_46 = 46;

    /**
     * 用这种方法生成的缩略图不能明确规定大小，而是按宽或高宽比来定的，可能性其中一个一直，另一个大
     * 长边为1080
     */
    public static String getThumbImagePath(String picPath) throws IOException {

        // The first decode reads only the dimensions into options without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int be = 1;
        // Landscape images wider than 1080 or portrait images taller than 1920 get a truncated
        // integer sample factor. Example: 4000x3000 gives 4000/1080 = 3.7, so 3; 3000x4000 gives
        // 4000/1920 = 2.08, so 2. Square images and images within the limits keep factor 1.
        if (w > h && w > 1080) {
            be = (int) (options.outWidth / (float) 1080);
        } else if (w < h && h > 1920) {
            be = (int) (options.outHeight / (float) 1920);
        }
        options.inSampleSize = be > 0 ? be : 1;

        //生成缩略图
        int degree = readPictureDegree(picPath);
        // The second decode loads pixels at the chosen sample factor.
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        //把裁剪后的照片旋转回来
        Matrix matrix = new Matrix();
        matrix.reset();//重置为单位矩阵
        matrix.postRotate(degree);
        // Rotating by the EXIF angle with filtering gives an upright bitmap; for 0 degrees the
        // matrix stays identity.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        //保存到文件
        String tmpImageFile = Constants.TempPath.TempDirPath + File.separator + UUID.randomUUID().toString() + ".jpg";
        // A random UUID name keeps each call's output separate; the temp directory must already
        // exist for createNewFile to succeed.
        File f = new File(tmpImageFile);
        if (!f.exists()) {
            f.createNewFile();
        }
        // The stream is closed in finally so the file handle is released even if compression
        // throws; the path of the new file is returned to the caller.
        FileOutputStream out = new FileOutputStream(f);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return tmpImageFile;
    }

    /**
     * 读取照片旋转角度
     */
    public static int readPictureDegree(String path) {
        ExifInterface exifInterface;
        int degree = 0;
        try {
            exifInterface = new ExifInterface(path);
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotate orientations map to angles; normal, flipped, transposed or
            // missing tags give 0, as does an IOException while reading the file.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 每次从后台取消息的条数
     */
    public static int getMessageCount() {
        // Fixed at 20 for every caller.
        return 20;
    }

}
