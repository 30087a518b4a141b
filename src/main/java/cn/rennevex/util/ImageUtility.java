/*
 * Loads, caches and draws avatar bitmaps for contacts, groups and discussion conversations, and
 * also offers generic URL display through Universal Image Loader plus EXIF rotation helpers. The
 * display entry points first look in two in-memory lists, g_Avatars and g_GroupAvatars. On a miss
 * they post a debounced job per view through ImageRefresher. That job runs on the UI thread and
 * reads the cached file or starts a download thread. A download writes the raw file, makes a
 * "_rounded" copy through AvartarGenerator, records the version in ContactDao or ConversationDao,
 * caches the bitmap and hands it to the view or callback on the UI thread. Discussion avatars are
 * composed from up to six member avatars once those members' files are current.
 */
package cn.rennevex.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.OrganizationDao;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImageUtility {
	/**
	 * Receives a finished avatar. DownHeadAvatar calls it on the UI thread, and on a non-200
	 * answer it may pass null while isUpdatingDisscussionGroupHeadImage is set.
	 */
	public interface ImageLoadCallBack
	{
		void Loaded(Bitmap bitmap);
	}
	
	/**
	 * Debounces avatar loads per view. There is at most one entry per View in g_Refresher and at
	 * most one pending Timer per entry, so when a view is rebound quickly only the last posted
	 * runnable runs.
	 */
	private static class ImageRefresher
	{
		/**
		 * Keyed by View identity and guarded by synchronizing on the map itself. Entries leave the
		 * map on cancel or when their own timer fires.
		 */
		final static HashMap<View, ImageRefresher> g_Refresher = new HashMap<View, ImageRefresher>();
		/**
		 * Counts timer cancellations; the shown code only increments it.
		 */
		static int g_CancelTime = 0;
		
		/**
		 * Identifies the pending timer. The UI-thread check in PostRefreshWork compares against it
		 * to drop runs whose timer was replaced.
		 */
		Timer m_Timer;
		private int m_DelayMilliSeconds;
		View m_View;
		
		ImageRefresher(View v, int delayMilliSeconds)
		{
			m_View = v;
			setDelayMilliSeconds(delayMilliSeconds);
		}
		
		/**
		 * Removes and stops any pending work for v. Nothing happens if the view has none.
		 */
		static void CancelRefreshWorker(View v)
		{
			synchronized(g_Refresher)
			{
				ImageRefresher refresher = g_Refresher.get(v);
				if (refresher != null)
				{
					g_Refresher.remove(v);
					refresher.StopTimer();
				}
			}
		}
		
		/**
		 * Reuses the view's existing refresher and only updates its delay, or creates and
		 * registers a new one. Scheduling happens outside the lock.
		 */
		public static void PostRefreshWorker(View v, int delayMilliSeconds, final Runnable runnable) {
			ImageRefresher refresher;
			synchronized(g_Refresher)
			{
				refresher = g_Refresher.get(v);
				if (refresher == null)
				{
					refresher = new ImageRefresher(v, delayMilliSeconds);
					g_Refresher.put(v, refresher);
				}
				else
				{
					refresher.setDelayMilliSeconds(delayMilliSeconds);
				}
			}
			
			refresher.PostRefreshWork(runnable);
		}
		
		/**
		 * The previous timer is cancelled first, so only the newest runnable for this view can
		 * fire. For example, posts at t=0 and t=300 with a 500 ms delay run only the second one,
		 * at about t=800. The timer thread then hops to the UI thread.
		 */
		void PostRefreshWork(final Runnable runnable) {
			StopTimer();
			
			final Timer timer = new Timer();
			m_Timer = timer;
			
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					Util.runOnUiThread(new Runnable(){
						public void run(){
							// A later post or cancel has replaced this timer, so this work is stale.
							if (m_Timer != timer)
								return;
							// The entry is removed on the UI thread, and only while this timer is current.
							synchronized(g_Refresher)
							{
								if (g_Refresher.get(m_View) == ImageRefresher.this)
									g_Refresher.remove(m_View);
							}
							// Cancels the finished one-shot timer and clears m_Timer before the
							// work runs, so a post made from inside the runnable starts from a
							// clean state.
							StopTimer();
							runnable.run();
						}});
				}}, m_DelayMilliSeconds);
		}
		
		private void StopTimer()
		{
			if (m_Timer != null)
			{
				g_CancelTime++;
				m_Timer.cancel();
				m_Timer = null;
			}
		}

		void setDelayMilliSeconds(int delayMilliSeconds) {
			m_DelayMilliSeconds = delayMilliSeconds;
		}
	}
	
	/**
	 * Pixel size used for the discussion composite and as the size key for discussion avatar files
	 * and cache entries.
	 */
	public final static int HEAD_IMAGE_SIZE = 96;
	
	/**
	 * Size cap for both avatar lists. When an insert pushes a list past 50, the first entry is
	 * dropped; lookups never reorder entries, so eviction follows insertion order.
	 */
	private final static int CACHED_AVATAR_ITEMS = 50;
	private final static String TAG_LOG = "ImageUtility";
	
 	static {
		// Runs once, on first use of the class, and configures the shared ImageLoader: a disk
		// cache under the documents path, 3 loader threads, an 8 MiB (8*1024*1024)
		// frequency-limited memory cache, a 50 MiB disk size setting, and 5 s connect / 10 s read
		// timeouts.
		File cacheDir = new File(Util.getPathAtDocuments("UniversalImageLoader/Cache"));

        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.createDefault(Util.getContext());
       
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Util.getContext())
        .memoryCacheExtraOptions(480, 800)
        .diskCacheExtraOptions(480, 800, null)
        .threadPoolSize(3)
        .threadPriority(Thread.NORM_PRIORITY - 1)
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new UsingFreqLimitedMemoryCache(8 * 1024 * 1024))
        .diskCache(new UnlimitedDiskCache(cacheDir))
        .diskCacheSize(50 * 1024 * 1024)
        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .imageDownloader(new BaseImageDownloader(Util.getContext(), 5 * 1000, 10 * 1000))
        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
        .build();
        
        imageLoader.init(config);
 	}
	
	/**
	 * Hands the URL to the image loader with memory and disk caching and power-of-two
	 * downsampling. Loading and display happen asynchronously inside the library.
	 */
	static public void DisplayImage(ImageView view, String url)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .build();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, view, options);
	}
	
	/**
	 * Reads the group's image version and reuses the contact path with isGroup=true. The group_id
	 * then serves as the contact id for cache keys, file names and the download URL.
	 */
	static public void DisplayGroupHeadImage(final ImageView view, final int group_id, final int size)
	{
		if (view == null)
			return;
		
		int image_version = OrganizationDao.GetGroupHeadImageVersion(group_id);
		
		DisplayHeadImage(view, group_id, size, image_version, true, null);
	}
	
	/**
	 * Shows the gender placeholder first (sex "1" selects the women image) so the view is never
	 * blank while loading. Version 0 means the contact has no avatar. Otherwise the result of the
	 * full overload is returned, which is true for any nonzero version.
	 */
	static public boolean DisplayHeadImage(final ImageView view, int contact_id, final int size)
	{
		if (view == null)
			return false;

		if("1".equals(ContactDao.getContactSex(contact_id))){
			view.setImageResource(R.drawable.imagebutton_women);
		}else{
			view.setImageResource(R.drawable.imagebutton_man);
		}
		int image_version = ContactDao.GetHeadImageVersion(contact_id);
		if (image_version == 0)
		{
			// 表明没有头像
			return false;
		}
		else
		{
			return DisplayHeadImage(view, contact_id, size, image_version, false, null);
		}
	}

	/**
	 * Non-group shortcut that passes a callback through to the full overload.
	 */
	public static void DisplayHeadImage(final ImageView view, final int contact_id, final int size, final int image_version, ImageLoadCallBack callback)
	{
		DisplayHeadImage(view, contact_id, size, image_version, false, callback);
	}
	
	/**
	 * Any pending work for the view is cancelled first so a reused view cannot receive an older
	 * request's avatar. A memory hit is shown at once; a miss waits 500 ms and then runs
	 * DoLoadHeadImage on the UI thread. Returns false only when image_version is 0, and a group
	 * view then gets the default group image.
	 */
	public static boolean DisplayHeadImage(final ImageView view, final int contact_id, final int size, final int image_version, final boolean isGroup, final ImageLoadCallBack callback)
	{
		ImageRefresher.CancelRefreshWorker(view);
		
		if (image_version == 0)
		{
			// 表明没有头像
			if(isGroup)
				view.setImageResource(R.drawable.ecm_default_group_avatar);
			return false;
		}
		else
		{
			Bitmap bmp = GetContactAvatarFromMem(contact_id, size, image_version);
			if(bmp != null)
			{
				// 从内存中直接载入，不记录到文件
				view.setImageBitmap(bmp);
			}
			else
			{
				ImageRefresher.PostRefreshWorker(view, 500, new Runnable(){
					public void run(){
						DoLoadHeadImage(view, contact_id, size, image_version, isGroup, callback);
					}});
			}
			
			return true;
		}
	}
	
	/**
	 * Builds the participant key from at most the first six ids, each followed by a comma: [12,
	 * 34] gives "12,34,". Each Long is narrowed to int. An empty list shows the default group
	 * avatar and returns true. A null view or list, and every other path, returns false.
	 */
	static public boolean DisplayHeadImage(final ImageView view, final String conversation_id, final List<java.lang.Long> participants)
	{
		if (view == null)
			return false;
		
		if (participants == null)
			return false;
		
		ImageRefresher.CancelRefreshWorker(view);
		
		StringBuilder builder = new StringBuilder();
		final List<Integer> contactIds = new ArrayList<Integer>();
		for(java.lang.Long id : participants)
		{
			Integer contact_id = (int) (long)id;
			builder.append(contact_id);
			builder.append(',');
			
			contactIds.add(contact_id);
			if (contactIds.size() == 6)
			{
				// 只取前6个
				break;
			}
		}
		
		final String str_participants = builder.toString();
		if (str_participants.length() == 0)
		{
			view.setImageResource(R.drawable.ecm_default_group_avatar);
			return true;
		}
		
		final SparseIntArray versions = new SparseIntArray();
		// Fills versions with each member's expected image version. The returned value is the
		// expected composite version, which is matched against the cached group avatar.
		final int expectVersion = ContactDao.GetHeadImageVersions(contactIds, versions);

		final GroupAvatar groupAvatar = GetGroupAvatarFromMem(conversation_id, expectVersion, str_participants);
		String strCacheFile = getGroupAvartarFilePath(conversation_id, HEAD_IMAGE_SIZE);
		File cacheFile = new File(strCacheFile);
		long lastModifiedTime = cacheFile.lastModified();

		// A memory hit needs the same participant string and version, an existing composite file,
		// and a recorded modification time equal to the file's current one. Rewriting the file on
		// disk therefore forces a reload.
		if (groupAvatar != null && cacheFile.exists() && groupAvatar.Avatar.Avatar != null && groupAvatar.Avatar.ModifiedTime == lastModifiedTime)
		{
			// 直接从内存中读取
			view.setImageBitmap(groupAvatar.Avatar.Avatar);
		}
		else
		{
			ImageRefresher.PostRefreshWorker(view, 500, new Runnable(){
				public void run(){
					doLoadDisscussionGroupHeadImage(conversation_id, contactIds, str_participants, expectVersion, HEAD_IMAGE_SIZE, versions, view);
				};
			});
		}
		
		return false;
	}
	
	/**
	 * A single static flag shared by every conversation. doLoadDisscussionGroupHeadImage sets it
	 * when it starts any member download, and DownHeadAvatar's failure path reads it to decide
	 * whether to call the callback with null.
	 */
	private static boolean isUpdatingDisscussionGroupHeadImage;
	/**
	 * Starts a download for each member whose expected version is nonzero and whose cached version
	 * differs or whose rounded file is absent, but only when the network is available. Each
	 * successful member download calls back on the UI thread and regenerates the composite, so
	 * several downloads regenerate it several times. If none were started, the composite is built
	 * at once from the files on disk.
	 */
	private static void doLoadDisscussionGroupHeadImage(final String conversation_id,
			final List<Integer> contactIds, final String str_participants, final int expectVersion,
			final int size, final SparseIntArray versions, final ImageView view) {
		ImageLoadCallBack callback = new ImageLoadCallBack(){

			@Override
			public void Loaded(Bitmap bitmap) {
				//当头像加载完成后更新"讨论组"头像
				generateDiscussionGroupHeadImage(conversation_id, expectVersion,
						expectVersion, contactIds, str_participants, versions, view);
			}};
		
			//更新网络头像
			isUpdatingDisscussionGroupHeadImage = false;
			SparseIntArray cacheVersions = new SparseIntArray();
			int minVersion = ContactDao.GetCachetHeadImageVersions(contactIds, size, cacheVersions);
			for(Integer contactId : contactIds)
			{
				int expectContactVersion = versions.get(contactId);
				int cacheContactVersion = cacheVersions.get(contactId);
				
				// This path depends only on contact id and size, so the exists check sees
				// whichever version was last downloaded. The version comparison is what detects a
				// stale file.
				String contactAvatarFileName = getAvatarFilePath(contactId, size, expectContactVersion);
				File file = new File(contactAvatarFileName);
				// Example: expected 3 and cached 2 triggers a download. An expected version of 0
				// means the member has no avatar, so the member is skipped and later drawn with a
				// placeholder.
				if (expectContactVersion != 0 && (expectContactVersion != cacheContactVersion || !file.exists()))
				{
					if (Util.IsNetworkAvailable())
					{
						isUpdatingDisscussionGroupHeadImage = true;
						DoLoadHeadImage(null, contactId, size, expectContactVersion, false, callback);
					}
				}
			}
			
			//更新本地"讨论组"头像
			if(!isUpdatingDisscussionGroupHeadImage)generateDiscussionGroupHeadImage(conversation_id, minVersion, expectVersion, contactIds, str_participants, versions, view);
	}
	
	/**
	 * Runs on the cached thread pool. It decodes each member's rounded file, using the man icon
	 * when the version is 0 or the decode fails, and composes them through AvartarGenerator into
	 * destFile. Then, on the UI thread, it caches the result with the file's modification time and
	 * shows it.
	 */
	private static void generateDiscussionGroupHeadImage(final String conversation_id,final int minVersion,
			final int expectVersion,final List<Integer> contactIds, final String str_participants,
			final SparseIntArray versions, final ImageView view){
		ThreadPoolCached.getInstance().execute(
				new Runnable(){
					public void run(){
						ArrayList<Bitmap> images = new ArrayList<Bitmap>();
						for (Integer id : contactIds)
						{
							int v = versions.get(id);
							if(v == 0){
								Bitmap b = BitmapFactory.decodeResource(Util.getContext().getResources(), R.drawable.icon_man);
								images.add(b);
							}else{
								String filePath = getAvatarFilePath(id, HEAD_IMAGE_SIZE, v);
								if(!TextUtils.isEmpty(filePath)){
									Bitmap bmp = BitmapFactory.decodeFile(filePath);
									if(bmp != null){
										images.add(bmp);
									}
									else{
										Bitmap b = BitmapFactory.decodeResource(Util.getContext().getResources(), R.drawable.icon_man);
										images.add(b);
									}
									
								}
							}
						}	
						
						// Stores the smaller version. Example: minVersion 4 and expectVersion 5
						// stores 4, so the next DisplayHeadImage lookup for version 5 misses and
						// refreshes again. From the download callback both arguments are equal.
						final int nowContactVersion = minVersion >= expectVersion ? expectVersion : minVersion;
						final String destFile = getGroupAvartarFilePath(conversation_id, HEAD_IMAGE_SIZE);
						final Bitmap result = AvartarGenerator.Instance().GenerateFromBitmap(200, destFile, images);
						
						Util.runOnUiThread(
								new Runnable(){
									public void run(){
										File cacheFile = new File(destFile);
										// Recording the file time lets the check in
										// DisplayHeadImage keep hitting until the file is
										// rewritten. A missing file records 0.
										long lastModifiedTime = cacheFile.exists() ? cacheFile.lastModified() : 0;
										SaveGroupAvatarToMem(conversation_id, HEAD_IMAGE_SIZE, nowContactVersion, result, lastModifiedTime, str_participants);
										view.setImageBitmap(result);
									}
								}
						);
					}
				});
	}

	/**
	 * Produces "<enterprise>/headfile/conversation/<conversationId>_<size>" under the documents
	 * path and creates the parent directories as a side effect.
	 */
	private static String getGroupAvartarFilePath(String conversationId, int size) {
		String fileName = String.format("%s/headfile/conversation/%s_%d", ClientConfigDao.getCurrentEnterprise(), conversationId, size);
		String path = Util.getPathAtDocuments(fileName);
		File parentFile = new File(path).getParentFile();
		if(!parentFile.exists())parentFile.mkdirs();
		return path;
	}
		
	/**
	 * Formats the id as 8 uppercase hex digits, and the last two form a subdirectory. Example:
	 * contact 300 gives "0000012C" and the path "<enterprise>/headfile/2C/0000012C_96_rounded" at
	 * size 96. A negative id uses its two's complement, so -1 gives "FFFFFFFF".
	 */
	private static String getAvatarFilePath(int contact_id, int size, int version){
		String hex_contact_id = String.format("%08X", contact_id);
		
		//低2个十六进制的字符串作为二级目录
		String secondPath = hex_contact_id.substring(6, 8);
		
		return Util.getPathAtDocuments(String.format("%s/headfile/%s/%s_%d_rounded",ClientConfigDao.getCurrentEnterprise(), secondPath, hex_contact_id, size));
	}
	
	/**
	 * Fetches a server-made conversation avatar. It fills the {[conversationId]} and {[size]}
	 * placeholders in the configured URL template with encoded values, and shows the cached memory
	 * or file image when the conversation has a nonzero cached version. It downloads only when the
	 * expected version or the participant string differs from the cached one.
	 */
	private static void DoLoadDisscussionGroupHeadImage(final String conversation_id,
			final List<Integer> contactIds, final String str_participants, final int expectVersion,
			final int size, final SparseIntArray versions, final ImageView view) {
		
			ImageLoadCallBack callback = new ImageLoadCallBack(){

			@Override
			public void Loaded(Bitmap bitmap) {
				
			}};
			
			String contacts = str_participants.substring(0, str_participants.length() - 1);
			
			String strUrl = UrlUtility.HandleVariables(Util.getConversationAvatarUrl());
			
			// replaceAll takes a regular expression, so the braces and brackets of the placeholder
			// are escaped.
			strUrl = strUrl.replaceAll("\\{\\[conversationId\\]\\}", UrlUtility.valueEncoded(conversation_id, true));
			strUrl = strUrl.replaceAll("\\{\\[size\\]\\}", UrlUtility.valueEncoded(String.valueOf(size), true));

			//头像图片数据的保存路径
			String cacheFile = Util.getPathAtDocuments(String.format("%s/headfile/conversation/%s_%d", ClientConfigDao.getCurrentEnterprise(), conversation_id, size));
			
			//根据讨论组ID和头像大小获取已生成头像的参与成员和版本号
			String cacheParticipant = ConversationDao.GetCachetHeadImageParticipant(conversation_id, size);
			int minVersion = ConversationDao.GetCachetHeadImageVersions(conversation_id, size);
			
			Bitmap bitmap = null;
			if(minVersion != 0){
				GroupAvatar groupAvatar = GetGroupAvatarFromMem(conversation_id, minVersion, cacheParticipant);
				if(groupAvatar == null){
					bitmap = LoadGroupAvatarFromFile(conversation_id, size, minVersion, cacheParticipant);
				}else{
					bitmap = groupAvatar.Avatar.Avatar;
				}
				
				if(bitmap != null){
					if(view != null) view.setImageBitmap(bitmap);
					callback.Loaded(bitmap);
				}else{
					// The cache record exists but the image cannot be read, so it is treated as
					// absent and the download below runs.
					minVersion = 0;
				}
			}
	
			if(expectVersion == minVersion && str_participants.equals(cacheParticipant)){
				return;
			}else{
				DownHeadAvatar(view, conversation_id, str_participants, size, expectVersion, callback, strUrl, cacheFile, true, false);
			}
	}
	
	/**
	 * versionSum here is the sum of the loaded members' versions. Members with version 0 or an
	 * unreadable image add nothing.
	 */
	private static void CombineAndDisplayImage(final List<Integer> contacts, final String contacts_str, final SparseIntArray versions, final ImageView view) {
		// Members with version 0 get a null slot, which the drawing loop later fills with a gender
		// placeholder. Members whose image cannot be found also stay null.
		List<Bitmap> bmpList = new ArrayList<Bitmap>();
		int versionSum = 0;
		for (Integer contactId : contacts)
		{
			int v = versions.get(contactId);
			if(v == 0) 
				bmpList.add(null);
			else
			{
				Bitmap bmp = GetContactAvatarFromMem(contactId, HEAD_IMAGE_SIZE, v);
				if (bmp != null)
				{
					versionSum += v;
					bmpList.add(toRoundBitmap(bmp));
				}
				else
				{
					bmp = LoadAvatarFromFile(contactId, HEAD_IMAGE_SIZE, v);
					if (bmp != null)
						versionSum += v;
					
					if(bmp != null) bmp = toRoundBitmap(bmp);
					
					bmpList.add(bmp);
				}
			}
		}
		
		Bitmap bmpGroup = null;
		Bitmap bmpGroupOut = null;
		Bitmap bmp = null;
		try {
			bmpGroup = Bitmap.createBitmap(HEAD_IMAGE_SIZE, HEAD_IMAGE_SIZE,Config.ARGB_8888);
			Canvas cvGroup = new Canvas(bmpGroup);
			
			// Columns come from GetColumnCount and rows are ceil(n/columns). Cell width is
			// 96/(1.1*columns+0.1), with a gap of 0.1 cell. Example with 3 images: 2 columns and 2
			// rows, so the cell is 96/2.3 ≈ 41.74, the gap ≈ 4.17 and the step ≈ 45.91.
			int nColumn = GetColumnCount(bmpList.size());
			int nRow = (bmpList.size() + nColumn - 1) / nColumn;
			
			float rectAvatarWidth = HEAD_IMAGE_SIZE / (1.1f * nColumn + 0.1f);
			
			float f_dx = rectAvatarWidth * 0.1f;
			float rectDeltaX = rectAvatarWidth + f_dx;
			float rectDeltaY = rectDeltaX;
			
			// Centres the grid vertically when there are fewer rows than columns. Example: 2
			// images give 2 columns and 1 row, so startY = step/2 ≈ 22.96.
			float startY = rectDeltaY * (nColumn - nRow) / 2;
			for (int nIndex = 0; nIndex < bmpList.size(); nIndex++)
			{
				bmp = bmpList.get(nIndex);
				if(bmp == null){
					bmp = toRoundBitmap("1".equals(ContactDao.getContact(contacts.get(nIndex)).getSex())? 
							BitmapFactory.decodeResource(Util.getContext().getResources(), R.drawable.icon_women)
							:BitmapFactory.decodeResource(Util.getContext().getResources(), R.drawable.icon_man));
				}
				
				int nRowGroup = nIndex / nColumn;
				int nColumnGroup = nIndex - nRowGroup * nColumn;
				
				// nLineCount is the number of images in this row, and startX centres a partial
				// row. Rows are placed from the bottom (nRow - nRowGroup - 1), so a short final
				// row sits on top. With 3 images, items 0 and 1 fill the bottom row and item 2 is
				// centred above with startX = step/2.
				int nLineCount = bmpList.size() - nRowGroup * nColumn;
				if (nLineCount > nColumn)
					nLineCount = nColumn;
				
				float startX = rectDeltaX * (nColumn - nLineCount) / 2;
				
				Rect rectBmp = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				RectF rectAvatar = new RectF();
				rectAvatar.left = startX + rectDeltaX * nColumnGroup + f_dx;
				rectAvatar.right = rectAvatar.left + rectAvatarWidth;

				rectAvatar.top = startY + rectDeltaY * (nRow - nRowGroup - 1) + f_dx;
				rectAvatar.bottom = rectAvatar.top + rectAvatarWidth;

				final Paint paint = new Paint();  
				paint.setAntiAlias(true); 
				int color = 0xFF424242;
				paint.setColor(0xFF000000 | color);
				float roundPx = f_dx;
				// The rounded rectangle is painted first as a mask. SRC_IN then keeps the avatar's
				// pixels only where that mask was drawn.
				cvGroup.drawRoundRect(rectAvatar, roundPx, roundPx, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				cvGroup.drawBitmap(bmp, rectBmp, rectAvatar, paint);
			}

			// Copies the composite onto a light grey square so the gaps between cells are not
			// transparent.
			final Bitmap bmpGroupResult = Bitmap.createBitmap(HEAD_IMAGE_SIZE, HEAD_IMAGE_SIZE,Config.ARGB_8888);
			bmpGroupOut = bmpGroupResult;
			Canvas cvGroupOut = new Canvas(bmpGroupResult);
			Paint paint = new Paint();
			paint.setColor(0xFFEEEEEE);
			cvGroupOut.drawRect(0, 0, HEAD_IMAGE_SIZE, HEAD_IMAGE_SIZE, paint);
			cvGroupOut.drawBitmap(bmpGroup, 0, 0, null);
			// The entry's Contacts field holds the member string here, and Version is versionSum.
			// The same size cap applies.
			synchronized(g_GroupAvatars)
			{
				GroupAvatar groupAvatar = new GroupAvatar();
				groupAvatar.Contacts = contacts_str;
				groupAvatar.Avatar = new AvatarItem();
				groupAvatar.Avatar.Avatar = bmpGroupResult;
				groupAvatar.Avatar.Version = versionSum;
				groupAvatar.Avatar.Size = HEAD_IMAGE_SIZE;
				g_GroupAvatars.add(groupAvatar);
				
				if (g_GroupAvatars.size() > CACHED_AVATAR_ITEMS)
					g_GroupAvatars.removeFirst();
			}

			Util.runOnUiThread(
					new Runnable(){
						public void run(){
							view.setImageBitmap(bmpGroupResult);
						}
					});
		}
		catch (OutOfMemoryError e)
		{
			// Only the output bitmap is freed here. The working bitmap is recycled in finally on
			// every path, after its pixels were copied into the output.
			if (bmpGroupOut != null && !bmpGroupOut.isRecycled())
				bmpGroupOut.recycle();
		}
		finally
		{
			if (bmpGroup != null && !bmpGroup.isRecycled())
				bmpGroup.recycle();
		}
	}
	
	/**
	 * Returns the version that was shown, or 0 when nothing cached could be read. A cached version
	 * whose bitmap is in neither memory nor file is reset to 0 so the download below runs. The
	 * file decode happens on the calling thread; from the refresher that is the UI thread.
	 */
	private static int DoLoadHeadImage(final ImageView view, int contact_id, int size, final int expect_version, final boolean isGroup, final ImageLoadCallBack callback)
	{
		int image_version = ContactDao.GetCachetHeadImageVersion(contact_id, size);

		String hex_contact_id = String.format("%08X", contact_id);
		final String secondPath = hex_contact_id.substring(6, 8);
		if (image_version != 0)
		{
			// 先取缓存中的图片(通讯录和聊天页面)
			Bitmap bmp = GetContactAvatarFromMem(contact_id, size, image_version);
			if(bmp == null)
			{
				bmp = LoadAvatarFromFile(contact_id, size, image_version);
			}
			
			if(bmp != null)
			{
				if(view != null) view.setImageBitmap(bmp);
			}
			else
			{
				// 缓存被清掉了。
				image_version = 0;
			}
		}
		
		String contactAvatarFileName = getAvatarFilePath(contact_id, size, expect_version);
		File file = new File(contactAvatarFileName);
		
		boolean bExistsHeadFile = file.exists();
		// Downloads when the cached version differs from the expected one or the rounded file is
		// absent.
		if ((image_version != expect_version || !bExistsHeadFile))
		{
			// 版本号不对了，需要重新下载文件，并且刷新缓存
			String strUrl = String.format("%s%s/%s_%d.jpg", ClientConfigDao.getHeadFileUrl(), secondPath, hex_contact_id, size);
			strUrl = UrlUtility.HandleVariables(strUrl);
			String strAvatarFileName = String.format("headfile/%s/%s_%d", secondPath, hex_contact_id, size);
			String strFilePath = Util.getCurrentEnterprisePath(strAvatarFileName);
			
			DownHeadAvatar(view, String.valueOf(contact_id), null, size, expect_version, callback, strUrl, strFilePath, false, isGroup);
		}
		
		return image_version;
	}
	
	/**
	 * Starts one new thread per call and sends a GET with a 30 s connect timeout. On HTTP 200 it
	 * streams the body to strFilePath, decodes it, writes a "_rounded" copy, records the version
	 * through the DAO, caches the bitmap and posts the callback or view update to the UI thread.
	 * On a non-200 answer or an exception, group and discussion views get the default group image.
	 */
	private static void DownHeadAvatar(final ImageView view, final String id, final String participants, final int size,
			final int contactImageVersion, final ImageLoadCallBack callback, final String url, final String strFilePath,
			final boolean isDisscussionGroup, final boolean isGroup) {
		Runnable downloadTask = new Runnable(){
			public void run(){
				HttpURLConnection conn = null;
				try {
					// 直接从服务器上下载文件
					Util.CreateFileDir(strFilePath);
					
					File file =  new File(strFilePath);
					if( !file.getParentFile().exists()){
						Log.e("image", "filecache is not exists! path = "+file.getAbsolutePath());
					}
					
					URL imgUrl = new URL(url);
					conn=(HttpURLConnection)imgUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(30000);
                    int resultCode = conn.getResponseCode();
                    if(resultCode==HttpURLConnection.HTTP_OK) 
                    {
                    	InputStream is = conn.getInputStream();
    					FileOutputStream out = null;
    					try {
    					byte[] bs = new byte[65536];
    					int len = 0;
    					out = new FileOutputStream(strFilePath);
    					// Copies in 64 KiB chunks until read returns -1 or 0.
    					while(true)
    					{
    						len = is.read(bs);
    						if (len > 0)
    							out.write(bs, 0, len);
    						
    						if (len <= 0)
    							break;
    					}
    					
    					} finally {
    						// Nested finally blocks close the input stream even if closing the
    						// output stream throws.
    						try {
    							if (out != null)
    								out.close();
    						} finally {
    							is.close();
    						}
    					}
    					
    					// 重新加载图片
    					Bitmap bmp = BitmapFactory.decodeFile(strFilePath);
    					final Bitmap bmp_circle;
    					if(bmp != null)
    					{
    						//加圆角
    						ArrayList<Bitmap> list = new ArrayList<Bitmap>();
    						list.add(bmp);
    						
    						// This "_rounded" file is the one getAvatarFilePath and
    						// LoadAvatarFromFile read. The raw download stays at strFilePath.
    						String outPath = strFilePath + "_rounded";
    						bmp_circle = AvartarGenerator.Instance().GenerateFromBitmap(200, outPath, list);
    					}
    					else
    					{
    						bmp_circle = null;
    					}
    					
    					// On success this branch updates the display only through the callback and
    					// never touches the view. The version is stored with the participant
    					// string so DoLoadDisscussionGroupHeadImage can compare both later.
    					if(isDisscussionGroup){
    						//下载讨论组头像成功,更新数据库版本号,更新内存,刷新头像
    						ConversationDao.SetCachedImage(id, participants, size, contactImageVersion);
    						if(bmp_circle != null)
							{
								// The modification time is taken from the raw file at strFilePath.
								File cacheFile = new File(strFilePath);
								long lastModifiedTime = cacheFile.exists() ? cacheFile.lastModified() : 0;
								SaveGroupAvatarToMem(id, size, contactImageVersion, bmp_circle, lastModifiedTime, participants);
															
								if(callback != null)
								{
									Util.runOnUiThread(
										new Runnable(){
											public void run(){
												callback.Loaded(bmp_circle);
											}
										});
								}
							}
							else
							{
								Util.runOnUiThread(
									new Runnable(){
										public void run(){
											view.setImageResource(R.drawable.ecm_default_group_avatar);
										}
									});
							}
    					}else{
    						//下载联系人头像成功,更新数据库版本号,更新内存,刷新头像
    						int contact_id = Integer.parseInt(id);
    						ContactDao.SetCachedImage(contact_id, size, contactImageVersion);
    						if(bmp_circle != null)
							{
								SaveContactAvatarToMem(contact_id, size, contactImageVersion, bmp_circle);
															
								Util.runOnUiThread(
									new Runnable(){
										public void run(){
											if(callback != null)
											{
												callback.Loaded(bmp_circle);
											}
											
											if(view != null) view.setImageBitmap(bmp_circle);
										}
									});
							}
							else
							{
								Util.runOnUiThread(
									new Runnable(){
										public void run(){
											if(isGroup) view.setImageResource(R.drawable.ecm_default_group_avatar );
										}
									});
							}
    					}
	                
                    	if (!bmp.isRecycled())
	                		bmp.isRecycled();
                    }
                    else
                    {
                    	//下载头像失败(可能没有),设置默认头像
                    	Util.runOnUiThread(
                			new Runnable(){
                    		public void run(){
                    			// The callback gets null only while the static flag is set. For
                    			// discussion member downloads this still regenerates the
                    			// composite, with placeholders.
                    			if(isUpdatingDisscussionGroupHeadImage && callback != null)
	                            {
	                            	callback.Loaded(null);
	                            }
                    			
                    			if(isDisscussionGroup || isGroup) view.setImageResource(R.drawable.ecm_default_group_avatar);
                    		}
                    	});
                    }
				} catch (Exception e) {
					Log.e("http", "Download head image error:" + e.getMessage());
					//下载失败时,设置默认头像
					if(isDisscussionGroup || isGroup)
						Util.runOnUiThread(
							new Runnable()
							{
								public void run(){
									view.setImageResource(R.drawable.ecm_default_group_avatar);
								}
							});
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		};

		new Thread(downloadTask).start();
	}
	
	/**
	 * Returns the raw download path, without the "_rounded" suffix, under the current enterprise
	 * path. The file's existence is not checked.
	 */
	public static String getHeadImagePath(int contact_id, int size)
	{
		final int image_version = ContactDao.GetCachetHeadImageVersion(contact_id, size);
		
		String hex_contact_id = String.format("%08X", contact_id);
		final String secondPath = hex_contact_id.substring(6, 8);
		
		String strAvatarFileName = String.format("headfile/%s/%s_%d", secondPath, hex_contact_id, size);
		return Util.getCurrentEnterprisePath(strAvatarFileName);
	}

	/**
	 * Reads the rounded file named by contact id and size, and on success caches it in memory
	 * under the given version.
	 */
	private static Bitmap LoadAvatarFromFile(int contact_id, int size, int version) {
		String hex_contact_id = String.format("%08X", contact_id);
		
		//低2个十六进制的字符串作为二级目录
		String secondPath = hex_contact_id.substring(6, 8);
		String strAvartarFile = Util.getPathAtDocuments(String.format("%s/headfile/%s/%s_%d_rounded", ClientConfigDao.getCurrentEnterprise(), secondPath, hex_contact_id, size));
		
		Bitmap bmp = LoadFile(strAvartarFile);
		if(bmp != null)
		{
			SaveContactAvatarToMem(contact_id, size, version, bmp);
		}
		
		return bmp;
	}
	
	/**
	 * Reads the conversation composite and caches it with the file's modification time, so later
	 * freshness checks compare against this time.
	 */
	private static Bitmap LoadGroupAvatarFromFile(String id, int size, int version, String participants) {
		String strAvartarFile = Util.getPathAtDocuments(String.format("%s/headfile/conversation/%s_%d", ClientConfigDao.getCurrentEnterprise(), id, size));
		Bitmap bmp = LoadFile(strAvartarFile);
		if(bmp != null)
		{
			File cacheFile = new File(strAvartarFile);
			SaveGroupAvatarToMem(id, size, version, bmp, cacheFile.lastModified(), participants);
		}
		
		return bmp;
	}

	/**
	 * Matches an existing entry by Contacts equal to id and replaces its AvatarItem wholesale.
	 * Otherwise it appends a new entry and drops the first one when the list exceeds 50.
	 * Everything runs under the list lock.
	 */
	private static void SaveGroupAvatarToMem(String id, int size,
			int version, Bitmap bmp, long lastModifiedTime, String participants) {
		
		synchronized(g_GroupAvatars)
		{
			GroupAvatar groupAvatar = null;
			for(GroupAvatar item : g_GroupAvatars)
			{
				if(item.Contacts.equals(id))
				{
					groupAvatar = item;
					break;
				}
			}
			
			if (groupAvatar == null)
			{
				groupAvatar = new GroupAvatar();
				g_GroupAvatars.add(groupAvatar);
				if(g_GroupAvatars.size() > CACHED_AVATAR_ITEMS)
					g_GroupAvatars.removeFirst();
			}
				
			groupAvatar.Contacts = id;
			groupAvatar.Avatar = new AvatarItem();
			groupAvatar.Avatar.Avatar = bmp;
			groupAvatar.Avatar.Version = version;
			groupAvatar.Avatar.Size = size;
			groupAvatar.Avatar.ModifiedTime = lastModifiedTime;
			groupAvatar.Participants = participants;
		}
	}
	
	/**
	 * An older ".jpg" file is first renamed to the extensionless path. Returns null when the file
	 * is missing or undecodable; an OutOfMemoryError is logged, and the method then returns
	 * whatever was decoded before it.
	 */
	private static Bitmap LoadFile(String strAvartarFile) {	
		File file = new File(strAvartarFile + ".jpg");
		if(file.exists()) //如果原来的头像是jpg旧文件,则重命名
			file.renameTo(new File(strAvartarFile));
		
		Bitmap bmp = null;
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bmp = BitmapFactory.decodeFile(strAvartarFile, opts);
			bmp = BitmapFactory.decodeFile(strAvartarFile);
		}
		catch (OutOfMemoryError e)
		{
			Log.e(TAG_LOG, e.toString());
		}

		return bmp;
	}

	/**
	 * Contacts is the lookup key: the conversation id from SaveGroupAvatarToMem, or the member
	 * string from CombineAndDisplayImage. Participants is the comma-terminated member id string.
	 */
	private static class GroupAvatar {
		String Contacts;
		String Participants;
		AvatarItem Avatar;
	}
	
	/**
	 * ModifiedTime holds the composite file's time for group entries and stays 0 for contact
	 * entries.
	 */
	private static class AvatarItem {
		public int Version;
		public int Size;
		public long ModifiedTime;
		Bitmap Avatar;
	}
	
	/**
	 * One entry per contact, with one AvatarItem per (version, size) pair. Items are discarded
	 * only together with their contact entry.
	 */
	private static class ContactAvatar {
		int ContactId;
		final ArrayList<AvatarItem> Items = new ArrayList<AvatarItem>();
	}
	/** Cached avatars; the oldest entries are dropped beyond CACHED_AVATAR_ITEMS. */
	private final static LinkedList<ContactAvatar> g_Avatars = new LinkedList<ContactAvatar>(); 
	/**
	 * Composite cache, guarded by synchronizing on itself and capped at CACHED_AVATAR_ITEMS like
	 * g_Avatars.
	 */
	private final static LinkedList<GroupAvatar> g_GroupAvatars = new LinkedList<GroupAvatar>(); 
	
	/**
	 * Empties only the contact cache; cached group composites remain.
	 */
	public static void ClearAvatarCache()
	{
		synchronized(g_Avatars)
		{
			g_Avatars.clear();
		}
	}
	
	/** 从内存中取头像 */
	private static GroupAvatar GetGroupAvatarFromMem(String id, int version, String participants)
	{
		// Keeps scanning past an id match whose participants or version differ, and returns the
		// first entry that matches on all three.
		synchronized(g_GroupAvatars)
		{
			for(GroupAvatar avatar : g_GroupAvatars)
			{
				if(avatar.Contacts.equals(id))
				{
					if (avatar.Participants.equals(participants) && avatar.Avatar.Version == version)
					{
						return avatar;
					}
				}
			}
		}
		
		return null;
	}
	
	private static Bitmap GetContactAvatarFromMem(int contact_id, int size,
			int version) {
		// Linear scan under the list lock. Finding an entry does not move it, so frequently used
		// avatars can still be evicted.
		synchronized(g_Avatars)
		{
			for (ContactAvatar avatar : g_Avatars)
			{
				if(avatar.ContactId == contact_id)
				{
					for(AvatarItem item : avatar.Items)
					{
						if (item.Version == version && item.Size == size)
							return item.Avatar;
					}
				}
			}
		}
		
		return null;
	}
	
	private static void SaveContactAvatarToMem(int contact_id, int size,
			int version, Bitmap bitmap) {
		// Finds or appends the contact entry, then finds or adds the (version, size) item and
		// replaces its bitmap. Older versions for the same size remain in Items.
		synchronized(g_Avatars)
		{
			ContactAvatar avatar = null;
			for(ContactAvatar item : g_Avatars)
			{
				if (item.ContactId == contact_id)
				{
					avatar = item;
					break;
				}
			}
			
			if (avatar == null)
			{
				avatar = new ContactAvatar();
				avatar.ContactId = contact_id;
				g_Avatars.add(avatar);
				if(g_Avatars.size() > CACHED_AVATAR_ITEMS)
					g_Avatars.removeFirst();
			}

			AvatarItem item = null;
			for(AvatarItem node : avatar.Items )
			{
				if (node.Version == version && node.Size == size)
				{
					item = node;
					break;
				}
			}
			
			if (item == null)
			{
				item = new AvatarItem();
				item.Size = size;
				item.Version = version;
				avatar.Items.add(item);
			}
			
			item.Avatar = bitmap;
		}
	}
	
	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
	        // Maps the EXIF orientation to 90, 180 or 270 degrees. Any other value, including
	        // mirrored orientations, and any IOException give 0.
	        int degree  = 0;
	        try {
	                ExifInterface exifInterface = new ExifInterface(path);
	                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	                switch (orientation) {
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
	 * Returns a new bitmap. For 90 or 270 degrees the width and height swap, because createBitmap
	 * sizes the result to the rotated bounds and filters it.
	 */
	public static Bitmap rotateImageView(int degree,Bitmap bitmap) {
	        //旋转图片 动作   
	        Matrix matrix = new Matrix();
	        matrix.postRotate(degree);
	        // 创建新的图片
	        return Bitmap.createBitmap(bitmap, 0, 0,
	                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Crops a square and masks it with a circle of radius half the side. A wide image keeps its
	 * centre: 120x80 gives clip 20, source (20,0,100,80) and an 80x80 output. A tall image keeps
	 * its top square: 80x120 gives source (0,0,80,80). A null input returns null.
	 */
	private static Bitmap toRoundBitmap(Bitmap bitmap) {
		if(bitmap == null)return null;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int roundPx;
		float left;
		float top;
		int right;
		int bottom;
		float dst_left;
		float dst_top;
		float dst_right;
		float dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - (int) clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xFF424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, right, bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF000000 | color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 0 or 1 image gives 1 column, 2 to 4 give 2, and 5 or more give 3. Six images therefore fill
	 * a 3x2 grid.
	 */
	private static int GetColumnCount(int nCount)
	{
		if (nCount > 4)
			return 3;
		
		if (nCount > 1)
			return 2;
		
		return 1;
	}
}
