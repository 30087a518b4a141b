/*
 * Hosts a tabbed file browser that either lists files for viewing or lets the user pick files and
 * hand them to a caller. InitPager builds the tab list and a pager whose pages are built by a
 * factory keyed on the tab name. Each page reports checks and unchecks to one shared
 * FileSelectionHandler, which keeps m_SelectedFiles and the footer's size, count and button in
 * step. Pressing the send button passes the current set to the IFileSelected callback through
 * FireSelected, then finishes the hosting FileActivity or pops this view.
 */
package cn.rennevex.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.DelayCreateTabPageAdapter;
import cn.rennevex.control.CustomPagerView;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.TabTitleControl;
import cn.rennevex.fileexplorer.FileActivity;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.fileexplorer.SdCardFileView;
import cn.rennevex.model.KeyValue;
import cn.rennevex.model.TabInfo;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileManageView extends NavigationView {
	/**
	 * Receives the picked files once, when the user confirms; the array order follows HashSet
	 * iteration, not the order in which files were selected.
	 */
	public interface IFileSelected{
		public void Selected(FileInfo[] files);
}
	NavigationController m_Controller;
	boolean m_IsSelectMode;
	boolean m_isSingleSelection;
	private boolean m_IsActivityMode;
	private IFileSelected m_Callback;
	/**
	 * Shared by every tab page through m_SelectionHandler; as a set, adding a file that is already
	 * in it has no effect.
	 */
	HashSet<FileInfo> m_SelectedFiles=new HashSet<FileInfo>();
	FileSelectionHandler m_SelectionHandler=new FileSelectionHandler();
	RecentFileView recentFileView;
	MyDocumentFileView documentFileView;
	private MyDocumentFileView localDocumentFileView;
	/**
	 * Null lists the full set of file types; ".PPT" limits every tab to presentation extensions;
	 * any other value leaves the typed tabs empty and the SD card tab without a page.
	 */
	String m_FileExtension;
	/**
	 * Leaves activity mode and single selection false and the extension null, so all file types
	 * are listed.
	 */
	public FileManageView(NavigationController controller,boolean selectMode){
		super(Util.getContext());
		m_Controller=controller;
		m_IsSelectMode=selectMode;
		
		
		InitPager();
	}
	public FileManageView(NavigationController controller,boolean selectMode,boolean isActivityMode){
		super(Util.getContext());
		m_Controller=controller;
		m_IsSelectMode=selectMode;
		m_IsActivityMode=isActivityMode;
		
		InitPager();
	}
	
	/**
	 * Fields are assigned before InitPager because it reads m_IsSelectMode at once, and the page
	 * factory reads the rest when pages are built.
	 */
	public FileManageView(NavigationController controller,String extension,boolean selectMode,boolean isSingleSelection,boolean isActivityMode){
		super(Util.getContext());
		m_Controller=controller;
		m_IsSelectMode=selectMode;
		m_isSingleSelection=isSingleSelection;
		m_IsActivityMode=isActivityMode;
		m_FileExtension=extension;
		InitPager();
	}
	TabTitleControl titleControl;
	public void SetCallback(IFileSelected callback)
	{
		m_Callback=callback;
	}
	
	
	/**
	 * Copies the set into an array of exactly its size for the callback, which is skipped when
	 * none was set; the view is dismissed either way.
	 */
	void FireSelected(){
		if(m_Callback !=null)
		{
			FileInfo[] selectedFiles=new FileInfo[m_SelectedFiles.size()];
			
			m_Callback.Selected(m_SelectedFiles.toArray(selectedFiles));
		}
		
		
		// In activity mode the whole FileActivity is finished instead of popping this view from
		// the controller.
		if(m_IsActivityMode){
			if(FileActivity.Instance() !=null)
				FileActivity.Instance().finish();
		}else{
		
			this.Pop();
		}
	 }
	/**
	 * Swaps the plain title text for the tab strip built in InitPager, so titleControl must
	 * already exist; removeAllViews keeps repeated calls from adding the strip twice.
	 */
	@Override
	public  void UpdateTitle(String title) {
		super.UpdateTitle(title);
		
	View titleView=	findViewById(R.id.title_text);
		titleView.setVisibility(View.GONE);
	 LinearLayout layoutTitle=(LinearLayout)findViewById(R.id.title_layout);
	 layoutTitle.removeAllViews();
	 layoutTitle.setVisibility(View.VISIBLE);
	 layoutTitle.addView(titleControl);
	 // Only in activity mode is the back button shown, and it finishes FileActivity instead of
	 // navigating back.
	 if(m_IsActivityMode){
	 Button buttonTitleGoBack=(Button)findViewById(R.id.button_title_goBack);
	 buttonTitleGoBack.setVisibility(View.VISIBLE);
	 buttonTitleGoBack.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(FileActivity.Instance() !=null)
				FileActivity.Instance().finish();
			
		}
	});
	 }
	}

	
	private void InitPager(){
		ViewGroup root_file_manage= (ViewGroup) Inflate(R.layout.main_file_manage);
		this.addView(root_file_manage);
		String[] titleTexts=null;
		
		// Tab order fixes page order: the optional first tab, then "本地", then "SD卡"; index counts
		// up so each TabInfo gets its position, e.g. 0, 1, 2 with a first tab or 0, 1 without.
		CopyOnWriteArrayList<TabInfo> listTab=new CopyOnWriteArrayList<TabInfo>();
		int index=0;
		// Browsing mode always gets the "最近" tab; select mode gets "已编" only when
		// Util.isWpsTabEdit() returns true, and otherwise has just two tabs.
		if(!m_IsSelectMode){
			titleTexts=new String[]{"最近","本地","SD卡"};
		
			View view=Inflate(R.layout.tab_texttop);
			TabInfo tabInfo=new TabInfo(index++, titleTexts[0], view, R.drawable.btn_colourless_radius, R.drawable.btn_blue_radius, R.color.white, R.color.ecm_title_name_color);
			listTab.add(tabInfo);
		}else{
			
			if(Util.isWpsTabEdit()){
				titleTexts=new String[]{"已编","本地","SD卡"};
			View view=Inflate(R.layout.tab_texttop);
			TabInfo tabInfo=new TabInfo(index++, titleTexts[0], view, R.drawable.btn_colourless_radius, R.drawable.btn_blue_radius, R.color.white, R.color.ecm_title_name_color);
			listTab.add(tabInfo);
			}
		}
			
			View view=Inflate(R.layout.tab_texttop);
			TabInfo tabInfo=new TabInfo(index++, "本地", view, R.drawable.btn_colourless_radius, R.drawable.btn_blue_radius, R.color.white, R.color.ecm_title_name_color);
			listTab.add(tabInfo);
			
			 view=Inflate(R.layout.tab_texttop);
			 tabInfo=new TabInfo(index++, "SD卡", view, R.drawable.btn_colourless_radius, R.drawable.btn_blue_radius, R.color.white, R.color.ecm_title_name_color);
			listTab.add(tabInfo);		
			titleControl=new TabTitleControl(Util.getContext());
		   LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					Util.getDipPx(36));
		   CustomPagerView pagerView=new CustomPagerView(Util.getContext());
		   pagerView.setCanScroll(false);
		   titleControl.init( listTab,pagerView);
	  
			titleControl.setLayoutParams(params);
			
			// Pages are built from the tab name when the adapter requests them, so the child view
			// fields stay null until the adapter asks for that tab.
			pagerView.setAdapter(new DelayCreateTabPageAdapter(listTab, new DelayCreateTabPageAdapter.IGetTabView() {
				
				@Override
				public View GetTabView(TabInfo tabInfo) {
					String tag=tabInfo.getName();
					if(tag.equals("最近")){
						recentFileView=new RecentFileView(m_Controller,m_IsSelectMode);
						recentFileView.SetCallback(m_SelectionHandler);
						return recentFileView;
						
					}else if(tag.equals("已编")){
						String[] tabTexts;
						// Tab labels and conditions are parallel lists, one KeyValue of
						// comma-separated extensions per label, so both must change together.
						ArrayList<KeyValue> listCondition=new ArrayList<KeyValue>();
						if(m_FileExtension==null){
						tabTexts = new String[]{"WORD","EXCEL","PPT","其他"};
								listCondition.add(new KeyValue(".doc,.docx,.dot,.wps,.wpt", "false"));
								listCondition.add(new KeyValue(".xls,.xlsx,.et,.ett", "false"));
								listCondition.add(new KeyValue(".ppt,.pptx,.dps,.dpt,.pps,.pot", "false"));
								listCondition.add(new KeyValue(".txt", "false"));
						}else if(m_FileExtension.equals(".PPT")){
							tabTexts = new String[]{"PPT"};
							listCondition.add(new KeyValue(".ppt,.pptx,.dps,.dpt,.pps,.pot", "false"));
						}else{
							tabTexts = new String[]{};
						}
						documentFileView=new MyDocumentFileView(true,tabTexts, listCondition,m_IsSelectMode,m_isSingleSelection);
						documentFileView.SetCallback(m_SelectionHandler);
						return documentFileView;
					}else if(tag.equals("本地")){
						String[] tabTexts;
						ArrayList<KeyValue> listCondition=new ArrayList<KeyValue>();
						if(m_FileExtension==null){
						tabTexts = new String[]{"文档","图片","影音","其他"};
								listCondition.add(new KeyValue(".doc,.docx,.dot,.wps,.wpt,.xls,.xlsx,.et,.ett,.ppt,.pptx,.dps,.dpt,.pps,.pot", "false"));
								listCondition.add(new KeyValue(".jpg,png,.gif,.jpeg", "false"));
								listCondition.add(new KeyValue(".3gp,.mp4,.mp3,.avi,.mkv", "false"));
								// This fourth condition repeats every extension of the first three
								// and carries "true", unlike the others, which carry "false".
								listCondition.add(new KeyValue(".doc,.docx,.dot,.wps,.wpt,.xls,.xlsx,.et,.ett,.ppt,.pptx,.dps,.dpt,.pps,.pot,.jpg,png,.gif,.jpeg,.3gp,.mp4,.mp3,.avi,.mkv", "true"));
						}else if(m_FileExtension.equals(".PPT")){
							tabTexts = new String[]{"PPT"};
							listCondition.add(new KeyValue(".ppt,.pptx,.dps,.dpt,.pps,.pot", "false"));
						}else{
							tabTexts = new String[]{};
						}
						localDocumentFileView = new MyDocumentFileView(false,tabTexts, listCondition,m_IsSelectMode,m_isSingleSelection);
						localDocumentFileView.SetCallback(m_SelectionHandler);
						return localDocumentFileView;
					
					}else if(tag.equals("SD卡")){
					   // For an extension other than ".PPT" neither branch matches and the factory
					   // falls through to return null.
					   if(m_FileExtension==null){
						SdCardFileView  sdCardView = new SdCardFileView(m_IsSelectMode);
						sdCardView.SetCallback(m_SelectionHandler);
						return sdCardView;
						
					   }else if(m_FileExtension.equals(".PPT")){
							SdCardFileView  sdCardView = new SdCardFileView(m_IsSelectMode,m_isSingleSelection,".PPT");
							sdCardView.SetCallback(m_SelectionHandler);
							return sdCardView;
					   }
					}
					
					return null;
				}
			}));
		
			// Footer controls are looked up in both modes so SelectionChange can update them,
			// though the footer is shown only in select mode.
			final View layoutFileFooter=findViewById(R.id.layout_file_footer);
			textFileSizeView=(TextView)findViewById(R.id.textView_fileSize);
			buttonSendFile=(Button)findViewById(R.id.button_sendFile);
			textFileSize=(TextView)findViewById(R.id.tv_send_file);
			buttonSendFile.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Returns early when Util.IsFastDoubleClick() reports true, so that tap does
					// not run FireSelected.
					if (Util.IsFastDoubleClick())
						return ;
					
					FireSelected();
				}
			});
			
			
		
			// In select mode the pager goes inside the content area beside the visible footer;
			// otherwise it is added straight to the inflated root and the footer is hidden.
			if(m_IsSelectMode){
				ViewGroup layoutFileContent=(ViewGroup)findViewById(R.id.layout_file_content);
				layoutFileFooter.setVisibility(View.VISIBLE);
				layoutFileContent.addView(pagerView);
			}else{
				layoutFileFooter.setVisibility(View.GONE);
				root_file_manage.addView(pagerView);
			}
			
		
	 }
  TextView textFileSizeView;
  Button buttonSendFile;
  TextView textFileSize;
	/**
	 * Receives every check change from all tab pages and recomputes the footer from the whole set
	 * each time, rather than adjusting a running total.
	 */
	public class FileSelectionHandler implements IFileSelection{
		@Override
		public void SelectionChange(FileInfo file,boolean bSelect) {
			
			if(bSelect){
				// Single selection empties the set first, so selecting B after A leaves only B.
				if(FileManageView.this.m_isSingleSelection)
					m_SelectedFiles.clear();
				
				m_SelectedFiles.add(file);
			}else
				m_SelectedFiles.remove(file);
			
			// Sizes that are zero or negative are skipped, e.g. sizes 1024 and -1 give a total of
			// 1024.
			long fileTotalSize=0;
			for(FileInfo fileInfo:m_SelectedFiles){
				long tmp=FileUtility.FileSize(fileInfo.filePath);
				if(tmp>0)
					fileTotalSize+=tmp;
			}
			
		
			textFileSizeView.setText(String.format("已选择%s", Util.GetSizeString(fileTotalSize)));
			// With at least one file the send button is enabled and the count shown, e.g. "(3)";
			// an empty set disables the button, resets its label and hides the count.
			if(m_SelectedFiles.size()>0){
				buttonSendFile.setEnabled(true);
				textFileSize.setVisibility(View.VISIBLE);
				textFileSize.setText(String.format("(%d)", m_SelectedFiles.size()));
				
			}else{
				buttonSendFile.setText("确定");
				textFileSize.setVisibility(View.GONE);
				buttonSendFile.setEnabled(false);
				
			}
		}
	}
	
	interface IFileSelection{
		public void SelectionChange(FileInfo file,boolean bChecked);
	}
	
	@Override
	protected void OnPush(NavigationController controller) {
		
		super.OnPush(controller);
		
	}
	@Override
	protected void OnPop(NavigationController controller) {

		super.OnPop(controller);
		if(recentFileView !=null){
			recentFileView.OnPop();
			
		}
		if(documentFileView !=null){
			documentFileView.OnPop();
			
		}
		
		if(localDocumentFileView != null)
		{
			localDocumentFileView.OnPop();
			
		}
	}

	/**
	 * Launches FileActivity by its action string with extras naming this view and the mode, then
	 * stores the callback statically on FileActivity.
	 */
	public static void StartFileManageActivity(boolean isSelectMode,IFileSelected callback) {
		
		Intent intent=new Intent("cn.rennevex.fileexplorer.FileActivity");
		intent.putExtra("cn.rennevex.fileexplorer", "FileManageView");
		intent.putExtra("isSelectMode", isSelectMode);
		Util.getContext().startActivity(intent);
		FileActivity.SetFileCallback(callback);
	}
}
