/*
 * Builds a three-tab screen inside the navigation stack, where a row of buttons switches between a
 * contact-group list, a discussion list and a favorite-group list, each held in its own frame from
 * the inflated layout. The group tab is built during construction. The discussion and favorite
 * tabs are built on their first click and then kept, so their frame fields stay null until then.
 * Those two views start listening when created and stop when this view is popped.
 */
package cn.rennevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.util.Util;

public class GroupManageView extends NavigationView
{
	private Button m_GroupButton;
	private Button m_DiscussionButton;
	private Button m_FavoriteButton;
	
	/**
	 * Child views for the three tabs. The no-argument constructor sets only m_GroupView; the other
	 * two stay null until their tab is first opened.
	 */
	ContactGroupView m_GroupView;
	MessageListDiscussionView m_DiscussionView;
	FavoriteGroupView m_FavoriteView;
	
	/**
	 * Frames from the inflated layout that host each tab's view. The click handler null-checks the
	 * discussion and favorite frames because they are looked up only when their tab is created.
	 */
	FrameLayout m_GroupContentView;
	FrameLayout m_DisContentView;
	FrameLayout m_FavoriteContentView;
		
	/**
	 * Takes the context from Util and runs Init, which is what fills the screen with its layout,
	 * buttons and group tab.
	 */
	public GroupManageView(){
		super(Util.getContext());
		
		Init();
	}
	public GroupManageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    private void Init()
    {
    	// Inflation has to come first, because the findViewById calls below search the attached
    	// layout and would find nothing before it is added.
    	addView(Inflate(R.layout.main_group_manage));
    	
    	m_GroupButton = (Button) findViewById(R.id.button_groups);
    	m_DiscussionButton = (Button) findViewById(R.id.button_discussion);
    	m_FavoriteButton = (Button) findViewById(R.id.button_favorite);
    	
    	m_GroupButton.setOnClickListener(onClickListener);
    	m_DiscussionButton.setOnClickListener(onClickListener);
    	m_FavoriteButton.setOnClickListener(onClickListener);
    	
    	// Only the group tab is built eagerly; the other two wait for their buttons.
    	CreateGroupsView();
    }
	
	/**
	 * One listener serves all three buttons and dispatches on the clicked view's id. Each branch
	 * gives the chosen button the blue background and white text, resets the other two to no
	 * background (resource 0) and gray-black text, shows the chosen frame and hides the others.
	 */
	private OnClickListener onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(v.getId() == R.id.button_groups)
			{
				m_GroupButton.setBackgroundResource(R.color.actionsheet_blue);
				m_GroupButton.setTextColor(getResources().getColor(R.color.white));
				m_DiscussionButton.setBackgroundResource(0);
				m_DiscussionButton.setTextColor(getResources().getColor(R.color.gray_black));
				m_FavoriteButton.setBackgroundResource(0);
				m_FavoriteButton.setTextColor(getResources().getColor(R.color.gray_black));
				m_GroupContentView.setVisibility(View.VISIBLE);
				if(m_DisContentView != null) m_DisContentView.setVisibility(View.GONE);
				if(m_FavoriteContentView != null) m_FavoriteContentView.setVisibility(View.GONE);
			}
			else if (v.getId() == R.id.button_discussion)
			{
				// The first click on this tab builds the discussion view, which also sets
				// m_DisContentView, so the unguarded setVisibility below never sees null.
				if(m_DisContentView == null)
				{
					CreateDiscussionView();
				}
				
				m_GroupButton.setBackgroundResource(0);
				m_GroupButton.setTextColor(getResources().getColor(R.color.gray_black));
				m_FavoriteButton.setBackgroundResource(0);
				m_FavoriteButton.setTextColor(getResources().getColor(R.color.gray_black));
				m_DiscussionButton.setBackgroundResource(R.color.actionsheet_blue);
				m_DiscussionButton.setTextColor(getResources().getColor(R.color.white));
				m_DisContentView.setVisibility(View.VISIBLE);
				m_GroupContentView.setVisibility(View.GONE);
				if(m_FavoriteContentView != null) m_FavoriteContentView.setVisibility(View.GONE);
			}
			else if (v.getId() == R.id.button_favorite)
			{	
				// Same lazy creation as the discussion tab; after this call m_FavoriteContentView
				// is set.
				if(m_FavoriteContentView == null)
				{	
					CreateFavoriteView();
				}
				
				m_FavoriteButton.setBackgroundResource(R.color.actionsheet_blue);
				m_FavoriteButton.setTextColor(getResources().getColor(R.color.white));
				m_GroupButton.setBackgroundResource(0);
				m_GroupButton.setTextColor(getResources().getColor(R.color.gray_black));
				m_DiscussionButton.setBackgroundResource(0);
				m_DiscussionButton.setTextColor(getResources().getColor(R.color.gray_black));
				m_FavoriteContentView.setVisibility(View.VISIBLE);
				m_GroupContentView.setVisibility(View.GONE);
				if(m_DisContentView != null) m_DisContentView.setVisibility(View.GONE);
			}
			
		}
	};
	
	private void CreateGroupsView()
	{
		m_GroupContentView = (FrameLayout) findViewById(R.id.frameLayout_groups);
		
		m_GroupView = new ContactGroupView();
		// Hides the child's own title layout so only this screen's tab row heads the content.
		m_GroupView.findViewById(R.id.ecm_title_layout).setVisibility(View.GONE);
		
		m_GroupContentView.addView(m_GroupView);
	}
	
	private void CreateDiscussionView()
	{
		m_DisContentView = (FrameLayout) findViewById(R.id.frameLayout_discussion);
		
		m_DiscussionView = new MessageListDiscussionView(getController());
		// Listening starts as soon as the view exists, and OnPop makes the matching
		// StopEventListen call.
		m_DiscussionView.StartEventListen();
		m_DiscussionView.findViewById(R.id.ecm_title_layout).setVisibility(View.GONE);
		
		m_DisContentView.addView(m_DiscussionView);
	}
	
	private void CreateFavoriteView()
	{
		m_FavoriteContentView = (FrameLayout) findViewById(R.id.frameLayout_favorite);
		
		m_FavoriteView = new FavoriteGroupView(1, getController());
		// Started here and stopped in OnPop, as with the discussion view.
		m_FavoriteView.StartListen();
		
		// Must run after m_FavoriteView is assigned, since it inserts the create-group row into
		// that view.
		CreateNewFavoriteGroupView();
		
		m_FavoriteView.findViewById(R.id.ecm_title_layout).setVisibility(View.GONE);
		
		m_FavoriteContentView.addView(m_FavoriteView);
	}
	
	private void CreateNewFavoriteGroupView()
	{
		LinearLayout cell = new LinearLayout(Util.getContext());
		// Full-width row whose height comes from Util.getDipPx(58); children are centered
		// vertically.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getDipPx(58));
		cell.setLayoutParams(params);
		cell.setGravity(Gravity.CENTER_VERTICAL);
		cell.setBackgroundResource(R.drawable.layout_listitem);
		
		TextView nameView = new TextView(Util.getContext());
		// Weight 1 lets the label take the free width, which pushes the icon added after it to the
		// right end of the row.
		LinearLayout.LayoutParams nameViewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		nameViewparams.setMargins(Util.getDipPx(10), 0, 0, 0);
		nameView.setLayoutParams(nameViewparams);
		nameView.setTextAppearance(Util.getContext(), R.style.MMFontTitleInList);
		
		nameView.setText(R.string.main_group_manage_create_collection_name);
		
		cell.addView(nameView);
		
		ImageView imageView = new ImageView(Util.getContext());
		LinearLayout.LayoutParams imageViewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageViewparams.setMargins(0, 0, Util.getDipPx(10), 0);		
		imageView.setLayoutParams(imageViewparams);
		imageView.setImageResource(R.drawable.mm_submenu_normal);
		
		cell.addView(imageView);
		
		cell.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				//创建收藏组
				FavoriteGroupManage.ShowAddGroup(getController(), getContext().getString(R.string.main_group_manage_create_collection_name), FavoriteGroup.INERT_GROUP_TYPE);
			}
		});
		
		// Index 0 puts this row ahead of anything FavoriteGroupView already holds.
		m_FavoriteView.addView(cell, 0);
	}

	@Override
	protected void OnPop(NavigationController controller)
	{
		super.OnPop(controller);
		
		if(m_DiscussionView != null) m_DiscussionView.StopEventListen();
		if(m_FavoriteView != null) m_FavoriteView.StopListen();
	}
}
