/*
 * Builds the notice list for one channel as a group cell shown through EditTable. The list starts
 * with an optional section of buttons for the channel's offices, each opening another list through
 * NotifyManage with that office's name as the channel, followed by a section of notice cells
 * loaded ten at a time. The constructor loads page 1 and builds the sections. Show then either
 * pushes a placeholder page when that first page is empty or creates the sub-table, whose handle
 * m_View is used to redraw later refreshes. Loaded notices accumulate in m_Notifies, and the whole
 * notice section is rebuilt on each page load.
 */
package cn.rennevex.view;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.ButtonClickDelegate;
import cn.rennevex.control.CellInfo;
import cn.rennevex.control.CellType;
import cn.rennevex.control.EditTable;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.Section;
import cn.rennevex.dao.NotifyDao;
import cn.rennevex.dao.OfficeDao;
import cn.rennevex.model.Notify;
import cn.rennevex.model.Office;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

class NotifyItemView {
	private static final int PAGE_SIZE = 10;
	private static final int TEXT_SIZE = 16;
	private final String m_Channel;
	/**
	 * Root group cell whose sections EditTable renders; it is built before the table exists so
	 * Show can hand it over.
	 */
	private CellInfo m_ParentCell;
	
	/**
	 * 1-based number of the last page appended to m_Notifies.
	 */
	private int m_page = 1;
	private ArrayList<Notify> m_Notifies = new ArrayList<Notify>();
	private NavigationController m_Controller;
	private String m_Title;
	
	private EditTable m_View;
	
	public NotifyItemView(String title, String channel, NavigationController controller) {
		m_Channel = channel;
		
		m_Controller = controller;
		m_Title = title;
		m_ParentCell = new CellInfo();
		m_ParentCell.setTitle(title);
		m_ParentCell.setType(CellType.Group);
		
		final List<Notify> notifies = NotifyDao.getNotifies(m_page, PAGE_SIZE, m_Channel);
		m_Notifies.addAll(notifies);
		
		final ArrayList<Office> offices = OfficeDao.GetOffices(channel);
		if (offices.size() > 0) {
			Section section = m_ParentCell.AddSection();
			section.Header = "频道";
			section.DisplayHeader = true;
			for (final Office office : offices) {
				CellInfo cell = section.AddCell();
				cell.setType(CellType.Button);
				cell.setTitle(office.getName());
				cell.setIntValue(office.getId());
				cell.setOnClick(new ButtonClickDelegate() {

					@Override
					public void ButtonClicked(CellInfo cell) {
						NotifyManage.ShowUI(office.getDisplayName(), office.getName(), m_Controller);
					}
				});
			}
		}
		
		final Section notifySection = m_ParentCell.AddSection();
		// m_View is still null here, so this first fill only builds cells and skips the final
		// redraw.
		RefreshNotifies(notifySection);
	}
	
	private void NoContentView(String title) {
		NavigationView contentView = new NavigationView(Util.getContext());
		LinearLayout lvControl = new LinearLayout(Util.getContext());
		lvControl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		lvControl.setGravity(Gravity.CENTER);
		TextView tvTip = new TextView(Util.getContext());
		tvTip.setText("尚未发布内容");
		tvTip.setTextSize(24);
		tvTip.setTextColor(Util.getContext().getResources().getColor(R.color.grey));
		lvControl.addView(tvTip);
		contentView.addView(lvControl);
		m_Controller.Push(contentView, title);
	}
	
	private void RefreshNotifies(final Section notifySection) {
		// The section is cleared and rebuilt from every loaded notice, so each page load re-adds
		// earlier pages instead of appending to them.
		notifySection.ClearCell();
		for (final Notify notify : m_Notifies) {
			CellInfo cell = notifySection.AddCell();
			cell.setType(CellType.Notify);
			cell.setFontSize(TEXT_SIZE);
			// The notice content goes in the cell title and the notice title in its string value;
			// the click handler copies the title back into the notice as content before opening
			// the detail view.
			cell.setTitle(notify.getContent());
			cell.setVisibility(View.GONE);
			cell.setStringValue(notify.getTitle());
			cell.setIntValue(notify.getId());
			cell.setOnClick(new ButtonClickDelegate() {

				@Override
				public void ButtonClicked(CellInfo cell) {
					NotifyDetailView notifyDetailView = new NotifyDetailView(Util.getContext());
					notify.setContent(cell.getTitle());
					notifyDetailView.Create(notify);
					m_Controller.Push(notifyDetailView, notify.getTitle());
				}
				
			});
		}
		
		// Peeks at the following page only to decide whether a paging button is needed and what it
		// says; those notices are fetched again when the button is tapped.
		final int nextPageCount = NotifyDao.getNotifies(m_page + 1, PAGE_SIZE, m_Channel).size();
		if (nextPageCount > 0) {
			
			CellInfo cell = notifySection.AddCell();
			cell.setType(CellType.Button);
			// A short next page (fewer than PAGE_SIZE) is the last one, so the button shows its
			// exact count.
			if (nextPageCount < PAGE_SIZE) {
				cell.setTitle("查看最末" + nextPageCount + "条");
			} else {
				cell.setTitle("查看下" + PAGE_SIZE + "条");
			}
			cell.setOnClick(new ButtonClickDelegate() {
				
				@Override
				public void ButtonClicked(CellInfo cell) {
					// Advances the page, appends its notices, then rebuilds the section, which
					// also redraws the table.
					m_page = m_page + 1;
					m_View.CreateTableContent();
					m_Notifies.addAll(NotifyDao.getNotifies(m_page, PAGE_SIZE, m_Channel));
					RefreshNotifies(notifySection);
				}
			});
		}
		// Null until Show has created the table, e.g. during construction.
		if (m_View != null) {
			m_View.CreateTableContent();
		}
	}
	
	public void Show() {
		// The placeholder decision looks only at page 1; with no notices the group cell, including
		// any office buttons, is never shown.
		if (m_Notifies.size() == 0) {
			NoContentView(m_Title);
		} else {
			m_View = EditTable.CreateSubTable(m_ParentCell, m_Controller);
		}
	}
}
