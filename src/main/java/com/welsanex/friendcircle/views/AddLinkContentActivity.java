/*
 * A screen for composing and publishing a link post with optional text, emoji and a privacy
 * choice. The target URL comes from the launching intent or the link field. A background thread
 * fetches that page's HTML and sends it with the URL to the link-info service, whose reply fills
 * the preview title and image. The fields url, pictureUrl, title and viewGroup are written by
 * those lookups and by the privacy screen's result, and read when the send menu item builds the
 * message. The publish callback reports through AddLinkHandler, which closes the progress dialog
 * and either returns the new post to the caller or shows a toast.
 */
package com.welsanex.friendcircle.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.bean.Emoji;
import com.welsanex.friendcircle.bean.GroupInfo;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.bean.PublishResult;
import com.welsanex.friendcircle.bean.QueryLinkInfo;
import com.welsanex.friendcircle.bean.QueryLinkInfoResult;
import com.welsanex.friendcircle.bean.Result;
import com.welsanex.friendcircle.express.ExpressLayout;
import com.welsanex.friendcircle.global.App;
import com.welsanex.friendcircle.global.CommonUtil;
import com.welsanex.friendcircle.global.Constants;
import com.welsanex.friendcircle.global.HttpUtil;
import com.welsanex.friendcircle.global.JsonUtil;
import com.welsanex.friendcircle.global.SoftKeyboardStateHelper;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.lang.ref.WeakReference;
import java.util.UUID;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements the keyboard listener so the emoji pager and the soft keyboard are never shown
 * together.
 */
public class AddLinkContentActivity extends BaseActivity implements
		SoftKeyboardStateHelper.SoftKeyboardStateListener {
	/**
	 * Created in onCreate and used by the publish callbacks to move results onto the main thread.
	 */
	private AddLinkHandler mHandler;
	ProgressDialog progressDialog;
	EmojiconEditText textContent;
	SimpleDraweeView linkIcon;
	TextView linkTitle;
	EditText linkInput;
	RelativeLayout linkLayout;
	LinearLayout inputLayout;
	/**
	 * A helper field that takes focus when the keyboard closes, so textContent loses focus and the
	 * emoji panel hides.
	 */
	EditText focusEdit;
	ImageView eyeIcon;
	ImageView nextIcon;
	TextView pubStatus;
	RelativeLayout privacyLayout;
	ExpressLayout express;
	/**
	 * The URL last looked up; a sent link gets pictureUrl only if it matches this value.
	 */
	private String url;
	/**
	 * Stays null unless the intent supplies a non-empty picture or a lookup reply provides an
	 * image.
	 */
	private String pictureUrl = null;
	private String title;
	/**
	 * Visibility target sent with the post: null for public, "-" for private, or a group id list.
	 */
	private String viewGroup;
	/**
	 * Assigned in onCreateOptionsMenu and read by the content text watcher.
	 */
	private MenuItem mSendMenu;
	public static final int REQUEST_CODE_PRIVACY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_link_content);
		textContent = (EmojiconEditText) findViewById(R.id.textContent);
		linkIcon = (SimpleDraweeView) findViewById(R.id.linkIcon);
		linkTitle = (TextView) findViewById(R.id.linkTitle);
		linkLayout = (RelativeLayout) findViewById(R.id.linkLayout);
		focusEdit = (EditText) findViewById(R.id.focusEdit);
		inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
		eyeIcon = (ImageView) findViewById(R.id.eye_icon);
		nextIcon = (ImageView) findViewById(R.id.next_icon);
		pubStatus = (TextView) findViewById(R.id.pubStatus);
		privacyLayout = (RelativeLayout) findViewById(R.id.privacyLayout);
		express = (ExpressLayout) findViewById(R.id.express);
		linkInput = (EditText) findViewById(R.id.linkInput);
		
		privacyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddLinkContentActivity.this,PrivacyActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PRIVACY);
			}
		});
		// The title text means "publish link".
		setTitieText("发表链接");
		mHandler = new AddLinkHandler(this);
		// Watches the decor view's layout so onSoftKeyboardOpened and onSoftKeyboardClosed are
		// called.
		new SoftKeyboardStateHelper(getWindow().getDecorView())
				.addSoftKeyboardStateListener(this);
		// The emoji panel is shown only while the content field has focus.
		textContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					express.setVisibility(View.VISIBLE);
				} else {
					express.setVisibility(View.GONE);
				}
			}
		});
		textContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					mSendMenu.setEnabled(true);
				} else {
					mSendMenu.setEnabled(true);
				}
			}
		});

		express.setOnExpressClickListener(new ExpressLayout.OnExpressClickListener() {

			@Override
			public void onExpressClick(Emoji emoji) {
				// The entry whose description is "删除" acts as backspace; it sends a DEL key event
				// so the field deletes as if the key were pressed.
				if (emoji.getDesc().equals("删除")) {
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL);
					textContent.onKeyDown(KeyEvent.KEYCODE_DEL, event);
				} else {
					// Any other emoji is inserted as its description text at the cursor.
					textContent.getText().insert(
							textContent.getSelectionStart(), emoji.getDesc());
				}
			}
		});

		express.getCheckBox().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ViewPager viewPager = express.getViewPager();
						// Opening the emoji pager hides the keyboard, so the two do not share the
						// screen.
						if (isChecked) {
							viewPager.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									textContent.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							ViewGroup.LayoutParams layoutParams = viewPager
									.getLayoutParams();
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									dm);
							// The pager height is 125 dp converted to pixels; at a density of 2.0
							// that gives 250 px.
							layoutParams.height = (int) TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 125,
											dm);
							viewPager.setLayoutParams(layoutParams);

						} else {
							// Closing the pager brings the keyboard back for textContent.
							viewPager.setVisibility(View.GONE);
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(textContent, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
		final Intent intent = getIntent();
		url = intent.getStringExtra("Url");
		String pictureUrl = intent.getStringExtra("PictureUrl");
		// An empty PictureUrl extra is ignored, so the field stays null and the lookup result can
		// fill it.
		if (pictureUrl != null && pictureUrl.length() > 0)
			this.pictureUrl = pictureUrl;
		// With no Url extra the field shows the bare scheme as a hint, and no lookup is started.
		if (url == null)
			url = "http://";
		linkInput.setText(url);
		if (!url.equals("http://")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = linkInput.getText().toString().replaceAll(" ",
							"");
					// The page fetch runs on a worker thread because it is network I/O, which
					// Android does not allow on the main thread.
					String html = HttpUtil.getHtmlContent(AddLinkContentActivity.this.url);
					QueryLinkInfo queryLinkInfo= new QueryLinkInfo(url, html);
					parseQueryLinkInfo(queryLinkInfo);
				}
			}).start();
		}
		linkInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The lookup runs each time the link field loses focus.
				if (!hasFocus) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String url = linkInput.getText().toString()
									.replaceAll(" ", "");
							if(!url.startsWith("http://") && !url.startsWith("https://"))
							{
								url = "http://" + url;
							}
							// A changed URL drops the earlier picture so the new page's image can
							// be used.
							if (!url.equals(AddLinkContentActivity.this.url))
								AddLinkContentActivity.this.pictureUrl = null;
							AddLinkContentActivity.this.url = url;
							String html = HttpUtil.getHtmlContent(url);
							QueryLinkInfo queryLinkInfo= new QueryLinkInfo(url, html);
							parseQueryLinkInfo(queryLinkInfo);
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Sends the URL and page HTML to the link-info service; on success it stores title and, if
	 * still unset, pictureUrl, then refreshes the preview views.
	 */
	private void parseQueryLinkInfo(QueryLinkInfo queryLinkInfo)
	{
		App.getFriendsOperation().QueryLinkInfo(queryLinkInfo).enqueue(new Callback<QueryLinkInfoResult>() {
			@Override
			public void onResponse(Response<QueryLinkInfoResult> response, Retrofit retrofit) {
				if (response.body() == null) return;
				final QueryLinkInfoResult result = response.body();
				if (result.getStatus() == Constants.ResultType.Success) {
					// A picture from the intent or an earlier lookup takes priority over the
					// service's image.
					if (pictureUrl == null)
						pictureUrl = result.getImageUrl();
					title = result.getTitle();
					// The callback's view updates are posted with runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result.getTitle() != null) {
								linkTitle.setText(result.getTitle());
							} else {
								linkTitle.setText("Url解析失败.");
							}
							// Image choice order: stored pictureUrl, then the reply's image, then
							// a bundled resource URI.
							if (pictureUrl != null)
								linkIcon.setImageURI(Uri.parse(pictureUrl));
							else {
								if (result.getImageUrl() != null) {
									linkIcon.setImageURI(Uri.parse(result.getImageUrl()));
								} else {
									linkIcon.setImageURI(Uri.parse("res://com.welsanex.friendcircle/2131232334"));
								}
							}
						}
					});
				} else {
					linkTitle.setText("Url解析失败.");
					linkIcon.setImageURI(Uri.parse("res://com.welsanex.friendcircle/2131232334"));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// A failed lookup is only logged; title and preview keep their previous values.
				t.printStackTrace();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_link_content, menu);
		// The first item of the inflated menu is the send action.
		mSendMenu = menu.getItem(0);
		mSendMenu.setEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.send) {
			String linkUrl = linkInput.getText().toString();
			// An empty link field blocks sending with a toast saying the URL may not be empty.
			if (linkUrl == null || linkUrl.length() == 0) {
				Toast.makeText(this, "链接Url不允许为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			// When CommonUtil.isLimitSendText returns true, nothing is sent and the event is still
			// reported as handled.
			if (CommonUtil.isLimitSendText(textContent.getText().toString())) {
				return true;
			}
			// A dialog is created only if none is showing, so repeated taps do not stack dialogs.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(this, null,
						"正在提交数据");
			}
			final MessageInfo message = new MessageInfo();
			message.setType("Link");
			message.setContent(textContent.getText().toString());
			message.setAccount(CommonUtil.getUserAccount());
			// A random id is set before publishing and replaced by the server's id in the
			// response.
			message.setMessageId(UUID.randomUUID().toString());
			String sendUrl = linkUrl.replaceAll(" ", "");
			if (!sendUrl.startsWith("http://") && !sendUrl.startsWith("https://"))
				sendUrl = "http://" + sendUrl;
			message.setUrl(sendUrl);
			message.setPictureUrl(sendUrl.equals(url) || linkUrl.equals(url) ? pictureUrl : null);
			message.setTitle(title);
			// A null viewGroup means the post is public.
			message.setViewGroup(viewGroup);
			App.getFriendsOperation().PublishLink(message).enqueue(new Callback<PublishResult>() {
				@Override
				public void onResponse(Response<PublishResult> response, Retrofit retrofit) {
					// A reply without a body is reported to the handler with the connection error
					// code.
					if (response.body() == null) {
						Message errorMsg = mHandler.obtainMessage();
						errorMsg.arg1 = 2;
						mHandler.sendMessage(errorMsg);
						return;
					}
					PublishResult result = response.body();
					final MessageDetail detail = new MessageDetail();
					message.setMessageId(result.getMessageId());
					// The post time is stored in whole seconds, not milliseconds.
					message.setTime(System.currentTimeMillis()
							/ DateUtils.SECOND_IN_MILLIS);
					detail.setMessage(message);
					detail.setMessageIndex(result.getMessageIndex());
					detail.setUserName(CommonUtil.getUserName());
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					// The handler reads both entries by these keys.
					data.putSerializable("Result", result);
					data.putSerializable("MessageDetail", detail);
					msg.setData(data);
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(Throwable t) {
					t.printStackTrace();
					// Network failures also use code 2; the Error text is put in the bundle, but
					// the handler shows a fixed message.
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("Error", t.getMessage());
					msg.setData(data);
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 软键盘打开
	 */
	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {
		// Unchecking the box also runs the checkbox listener's hide branch, which asks for the
		// keyboard again.
		express.getViewPager().setVisibility(View.GONE);
		express.getCheckBox().setChecked(false);
	}

	/**
	 * 软键盘关闭
	 */
	@Override
	public void onSoftKeyboardClosed() {
		// With the emoji pager closed, focus moves to focusEdit; textContent's focus listener then
		// hides the emoji panel.
		if (!express.getCheckBox().isChecked()) {
			textContent.clearFocus();
			focusEdit.requestFocus();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back brings no data (and RESULT_CANCELED, the code of PUBLIC): the choice stays.
		if(requestCode == REQUEST_CODE_PRIVACY && data != null)
		{
			// Privacy result codes: 0 sets "公开" and clears viewGroup; 1 stores "-"; 2
			// stores the chosen group ids joined by commas; 3 stores the same list prefixed with
			// "-". For example, groups 4 and 7 give "4,7" for code 2 and "-4,7" for code 3.
			switch (resultCode) {
			case PrivacyActivity.PUBLIC:
				viewGroup = null;
				pubStatus.setText("公开");
				break;
			case PrivacyActivity.PRIVATE:
				viewGroup = "-";
				pubStatus.setText("私密");
				break;
			case PrivacyActivity.CAN_SEE:
				String selectedGroup = data
						.getStringExtra("SelectedGroup");
				// The extra holds a JSON array of groups; an empty array returns early and keeps
				// the earlier choice.
				GroupInfo[] selectedGroupArray = JsonUtil.getGson().fromJson(
						selectedGroup, GroupInfo[].class);
				if (selectedGroupArray.length <= 0) return;
				String ids = "";
				String names = "";
				for (GroupInfo group : selectedGroupArray) {
					ids += group.getGroupId() + ",";
					names += group.getGroupName() + ",";
				}
				// Removes the trailing comma added by the loop.
				viewGroup = ids.substring(0, ids.length() - 1);
				pubStatus.setText(names.substring(0, names.length() - 1));
				break;
			case PrivacyActivity.CANT_SEE:
				String selectedGroup2 = data.getStringExtra("SelectedGroup");
				GroupInfo[] selectedGroupArray2 = JsonUtil.getGson().fromJson(
						selectedGroup2, GroupInfo[].class);
				if (selectedGroupArray2.length <= 0) return;
				String ids2 = "";
				String names2 = "";
				for (GroupInfo group : selectedGroupArray2) {
					ids2 += group.getGroupId() + ",";
					names2 += group.getGroupName() + ",";
				}
				// The leading "-" marks the listed groups as excluded; the label reads "除去"
				// (except) followed by the names.
				viewGroup = "-"
						+ ids2.substring(0, ids2.length() - 1);
				pubStatus.setText("除去 " + names2.substring(0, names2.length() - 1));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a closed activity in memory.
	 */
	static class AddLinkHandler extends Handler {

		WeakReference<AddLinkContentActivity> weakReference;

		public AddLinkHandler(AddLinkContentActivity activity) {
			weakReference = new WeakReference<AddLinkContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AddLinkContentActivity activity = weakReference.get();
			// If the activity has been collected, the message is dropped.
			if (activity == null) {
				return;
			}
			// Each message dismisses the progress dialog, whatever its code.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			Bundle data = msg.getData();
			// Codes: 1 carries the publish result, 2 means the server could not be reached, and 0
			// and others are ignored.
			switch (msg.arg1) {
			case 0:
				break;
			case 1:
				final Result result = (Result) data.getSerializable("Result");
				if (result != null) {
					// On success the new MessageDetail is returned to the caller with RESULT_OK
					// and the screen closes.
					if (result.getStatus() == Constants.ResultType.Success) {
						MessageDetail messageDetail = (MessageDetail) data
								.getSerializable("MessageDetail");
						Intent i = new Intent();
						i.putExtra("MessageDetail", messageDetail);
						activity.setResult(RESULT_OK, i);
						activity.finish();
					} else {
						// A non-success status shows the server's message and leaves the screen
						// open so the user can retry.
						Toast.makeText(activity, result.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2:
				// The toast says the server cannot be reached and to try again later.
				Toast.makeText(activity, "无法连接服务器，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	}
}
