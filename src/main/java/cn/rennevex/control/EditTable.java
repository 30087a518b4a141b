/*
 * Builds a scrollable settings-style table from sections of typed cells inside a NavigationView.
 * Sections are registered with AddSection or AddSectionWithValue, and on the first attach to a
 * window CreateTableContent renders each section's header, optional edit header, cells and footer
 * into one vertical LinearLayout. Each cell becomes a row whose background and margins depend on
 * its position, filled by a builder chosen by the cell type, which usually stores its main widget
 * back into the CellInfo with setView. Clicks, checks and text edits are reported both to the
 * table-wide delegate and to the cell's own callbacks. Group cells push a new EditTable built from
 * the cell's nested sections onto the navigation controller.
 */
package cn.rennevex.control;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.activity.BrowseImageActivity;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Contact;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;

import java.util.ArrayList;

public class EditTable extends NavigationView {
	/**
	 * Vertical container that receives every header, row and footer view. It sits inside m_Scroll
	 * so tall tables scroll, and CreateTableContent empties and refills it.
	 */
	protected LinearLayout m_Root;
	protected ScrollView m_Scroll;
	/**
	 * Sections in display order. SetBackground compares a section's stored index with this list's
	 * size to find the last section, so the indexes must match the positions here.
	 */
	protected ArrayList<Section> m_Sections = new ArrayList<>();

	/**
	 * Set on the first attach so the content is built only once. Later attaches keep the views
	 * that already exist.
	 */
	boolean m_Initialised;
	/**
	 * Text size in dip, applied with COMPLEX_UNIT_DIP so text scales with screen density.
	 */
	static final float TEXT_SIZE = 16.f;

	/**
	 * Ten dip converted to pixels once per table. It is used as the left and right margin of most
	 * labels and widgets.
	 */
	private int borderMargin = Util.getDipPx(10);

	public EditTable(Context context) {
		super(context);
		Init();
	}

	public EditTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	/**
	 * Table-wide listener that is told about selection, button clicks and value changes from every
	 * cell whose getTable() returns this table. When it is null, only the per-cell callbacks run.
	 */
	EditTableDelegate delegate;

	/**
	 * Called by both constructors so that m_Scroll and m_Root exist before any section is
	 * rendered. The root is added with WRAP_CONTENT height so the scroll view can measure the
	 * whole table.
	 */
	private void Init() {
		m_Scroll = new ScrollView(getContext());
		addView(m_Scroll, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		m_Root = new LinearLayout(getContext());
		m_Scroll.addView(m_Root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_Root.setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.app_bg);
	}

	/**
	 * Views that a caller adds to this container are removed the next time CreateTableContent
	 * runs.
	 */
	public LinearLayout GetRootView() {
		return m_Root;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Content is built here rather than in the constructor so that sections added after
		// construction but before display are included.
		if (m_Initialised)
			return;
		m_Initialised = true;
		CreateTableContent();
	}

	/**
	 * Clears m_Root and then renders every section in list order. It can be called again after
	 * sections change. Each rerun creates new widgets, and the builders store those new widgets in
	 * the cells with setView.
	 */
	public void CreateTableContent() {
		m_Root.removeAllViews();
		for (final Section section : m_Sections)
			CreateSection(section);
	}

	/**
	 * Example: for a section of three cells, index 0 gives First, 1 gives Normal and 2 gives Last.
	 * With a single cell the result is Single whatever the index, because the cell-count check
	 * comes first.
	 */
	CellPosition GetPosition(Section section, int index) {
		if (section.GetCellCount() == 1)
			return CellPosition.Single;
		if (index == 0)
			return CellPosition.First;
		if (index == section.GetCellCount() - 1)
			return CellPosition.Last;
		return CellPosition.Normal;
	}

	/**
	 * Appends views in a fixed order: plain header, edit header, one row per cell, then the
	 * footer. A header and an edit header both show section.Header, so setting both flags shows
	 * the title twice.
	 */
	private void CreateSection(final Section section) {
		if (section.DisplayHeader) {
			TextView lb = new TextView(getContext());
			lb.setEllipsize(TruncateAt.END);
			lb.setSingleLine(true);
			lb.setText(section.Header);
			lb.setTextColor(getContext().getResources().getColor(R.color.textcolor));

			LinearLayout.LayoutParams lbParmas = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			// The negative bottom margin of 10 dip pulls the first row up under the header text,
			// so the label sits close to its group.
			lbParmas.setMargins(Util.getDipPx(15), Util.getDipPx(12), 0, Util.getDipPx(-10));
			lb.setLayoutParams(lbParmas);

			m_Root.addView(lb);
		}
		// The edit header is a 32 dip row holding the section title, a cancel label that starts
		// hidden, and an edit label on the right.
		if (section.DisplayEditHeader) {
			LinearLayout editLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Util.getDipPx(32));
			editLayoutParams.setMargins(0, 0, 0, Util.getDipPx(-10));
			editLayout.setLayoutParams(editLayoutParams);

			TextView editTextView = new TextView(getContext());
			editTextView.setEllipsize(TruncateAt.END);
			editTextView.setSingleLine(true);
			editTextView.setText(section.Header);
			editTextView.setTextColor(getContext().getResources().getColor(R.color.textcolor));

			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			editParams.setMargins(Util.getDipPx(15), Util.getDipPx(12), 0, Util.getDipPx(-10));
			editTextView.setLayoutParams(editParams);

			editLayout.addView(editTextView);

			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The cancel and edit labels share this params object, so both get the same 12 dip top
			// margin and 25 dip right margin.
			buttonLayoutParams.setMargins(0, Util.getDipPx(12), Util.getDipPx(25), 0);

			final TextView cancelTextView = new TextView(getContext());
			cancelTextView.setId(R.id.button_mm_title_cancel);
			cancelTextView.setLayoutParams(buttonLayoutParams);
			cancelTextView.setTextColor(getContext().getResources().getColor(R.color.blue));
			cancelTextView.setText("取消");
			cancelTextView.setVisibility(View.GONE);

			cancelTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			editLayout.addView(cancelTextView);

			final TextView editLable = new TextView(getContext());
			editLable.setId(R.id.edit);
			editLable.setLayoutParams(buttonLayoutParams);
			editLable.setText("编辑");
			editLable.setTextColor(getContext().getResources().getColor(R.color.blue));

			editLable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (section.IsEditMode) {

					}
				}
			});
			editLayout.addView(editLable);
			m_Root.addView(editLayout);
		}
		// Cells are built by index so that CreateCellView can work out each row's position within
		// the section.
		for (int i = 0; i < section.GetCellCount(); i++)
			CreateCellView(section, i);
		// The footer uses default layout params and has no margins.
		if (section.DisplayFooter) {
			TextView footerTextView = new TextView(getContext());
			footerTextView.setEllipsize(TruncateAt.END);
			footerTextView.setSingleLine(true);
			footerTextView.setText(section.Footer);
			footerTextView.setTextColor(getContext().getResources().getColor(R.color.textcolor));

			m_Root.addView(footerTextView);
		}
	}

	/**
	 * Adds the row to m_Root first, then sets its position-based background, then lets the builder
	 * for the cell's type fill it. The order matters: CreateDeleteButtonCell overrides the
	 * background and params set by SetBackground. The returned row is ignored by CreateSection.
	 */
	private View CreateCellView(final Section section, final int index) {
		final CellInfo cell = section.GetCellAtIndex(index);

		LinearLayout layout = new LinearLayout(getContext());
		// SetBackground may replace these params.
		m_Root.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A 52 dip minimum keeps rows with short content at the same height as the other rows.
        layout.setMinimumHeight(Util.getDipPx(52));
        layout.setClickable(true);
        // Each tap first reports CellSelected to the delegate and then to the cell's own callback,
        // and only after that runs the type-specific action. The cell's table is read at click
        // time, so it follows any later setTable call.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cell.getTable().delegate != null)
                    cell.getTable().delegate.CellSelected(cell);

                if (cell.getOnCellSelected() != null)
                    cell.getOnCellSelected().CellSelected(cell);

                switch (cell.getType()) {
                    // Both button kinds notify the delegate's ButtonClicked and then the cell's
                    // own onClick. Neither one stops the other.
                    case Button:
                    case DeleteButton:
                        if (cell.getTable().delegate != null) {
                            cell.getTable().delegate.ButtonClicked(cell);
                        }
                        if (cell.getOnClick() != null)
                            cell.getOnClick().ButtonClicked(cell);
                        break;
                    case EditText:
                        ((EditText) cell.getView()).requestFocus();
                        break;
                    case EditSwitch:
                        // The stored flag is flipped and Refresh is called so that the cell can
                        // update its widget from the new value.
                        cell.setBoolValue(!cell.getBoolValue());
                        cell.Refresh();
                        break;
                    case WithList:
                        // Single selection across the whole section. Example: tapping index 1 of
                        // three cells sets SelectedIndex to 1 and the flags to false, true, false,
                        // then refreshes each cell.
                        section.SelectedIndex = index;
                        for (int i = 0; i < section.GetCellCount(); i++) {
                            CellInfo c = section.GetCellAtIndex(i);
                            c.setBoolValue(i == index);
                            c.Refresh();
                        }
                        break;
                    case WithListAndButton:
                        section.SelectedIndex = index;
                        for (int i = 0; i < section.GetCellCount(); i++) {
                            CellInfo c = section.GetCellAtIndex(i);
                            c.setBoolValue(i == index);
                            c.Refresh();
                        }
                        break;
                    case Group:
                        // A sub-table opens only when the cell has no OnCellSelected callback and
                        // this table has a navigation controller. A cell with a callback has
                        // already been handled above.
                        if (cell.getOnCellSelected() == null) {
                            if (getController() != null) {
                                CreateSubTable(cell);
                            }
                        }
                        break;
                    case Notify:
                        // Notify cells report only to their own onClick. The delegate's
                        // ButtonClicked is not called for them.
                        if (cell.getOnClick() != null)
                            cell.getOnClick().ButtonClicked(cell);
                        break;
                    // Text, GroupWithImage and the other remaining types get only the selection
                    // notifications made above.
                    default:
                        break;
                }
            }
        });

		layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (cell.getOnCellLongClicked() != null)
					cell.getOnCellLongClicked().CellLongClicked(cell);
				// Returning false reports the long click as not consumed, after the cell's
				// long-click callback has run.
				return false;
			}
		});

		// The tag lets code that holds only the row view get back to its CellInfo.
		layout.setTag(cell);

		SetBackground(section, index, layout);
		// Types with no builder listed here keep an empty row that has only its background.
		switch (cell.getType()) {
		case Button:
			CreateButtonCell(layout, cell);
			break;
		case DeleteButton:
			CreateDeleteButtonCell(layout, cell);
			break;
		case EditText:
			CreateEditTextCell(layout, cell);
			break;
		case EditSwitch:
			CreateSwitchCell(layout, cell);
			break;
		case WithList:
			CreateListCell(layout, cell);
			break;
		case WithListAndButton:
			CreateListAndButtonCell(layout, cell);
			break;
		case Group:
			CreateGroupCell(layout, cell);
			break;
		case Notify:
			CreateNotifyCell(layout, cell);
			break;
		case GroupWithImage:
			CreateGroupWithImageCell(layout, cell);
			break;
		case Text:
			CreateTextCell(layout, cell);
			break;
		case EditTextMode:
			CreateEditTextModeCell(layout, cell);
			break;
		case EditModeToAdd:
			CreateEditModeToAddCell(layout, cell);
			break;
		case WithSegment:
			CreateSegmentCell(layout, cell);
			break;
		case PhoneNumber:
			CreatePhoneNumberCell(layout, cell);
			break;
		case ProgressWithWord:
			CreateProgressWithWordCell(layout, cell);
			break;
		case ContactHead:
			CreateContactHeardCell(layout, cell);
			break;
		default:
			break;

		}
		return layout;
	}

	/**
	 * The title comes first, then a 16 dip high progress bar. Its weight of 1 makes it take the
	 * remaining width, and it shows the cell's float value.
	 */
	private void CreateProgressWithWordCell(LinearLayout layout,
			CellInfo cellinfo) {
		TextView label = AddTitleView(layout, cellinfo);

		ProgressWithText ptext = new ProgressWithText(getContext());
		LinearLayout.LayoutParams ptext_Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (Util.OneDip * 16));
		ptext_Params.gravity = Gravity.CENTER_VERTICAL;
		ptext_Params.setMargins(Util.getDipPx(5), 0, Util.getDipPx(5), 0);
		ptext_Params.weight = 1.0f;
		ptext.setLayoutParams(ptext_Params);
		ptext.setProgress(cellinfo.getFloatValue());
		cellinfo.setView(ptext);
		layout.addView(ptext);
	}

	/**
	 * Check image on the left (check when selected, checkbg otherwise), a stretched title in the
	 * middle and a detail arrow on the right. The check image is stored as the cell's view.
	 */
	private void CreateListAndButtonCell(LinearLayout layout, CellInfo cellinfo) {
		ImageView checkImage = new ImageView(getContext());
		if (cellinfo.getBoolValue())
			checkImage.setImageResource(R.drawable.check);
		else
			checkImage.setImageResource(R.drawable.checkbg);
		layout.addView(checkImage);

		LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		imageLayoutParam.setMargins(0, 0, 0, 0);
		checkImage.setLayoutParams(imageLayoutParam);
		cellinfo.setView(checkImage);

		TextView label = AddTitleView(layout, cellinfo);
		LinearLayout.LayoutParams labelParmas = ((LinearLayout.LayoutParams) label
				.getLayoutParams());
		labelParmas.weight = 1.0f;
		label.setLayoutParams(labelParmas);

		ImageView detailImage = new ImageView(getContext());
		detailImage.setImageResource(R.drawable.detail);
		LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		detailParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		detailParams.setMargins(0, 0, Util.getDipPx(5), 0);
		detailImage.setLayoutParams(detailParams);
		layout.addView(detailImage);
		detailImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	/**
	 * The title stretches and a check mark on the right appears only for the selected cell.
	 * Unselected cells keep an empty image slot, so the titles stay aligned.
	 */
	private void CreateListCell(LinearLayout layout, CellInfo cellinfo) {
		TextView label = AddTitleView(layout, cellinfo);
		LinearLayout.LayoutParams labelParmas = ((LinearLayout.LayoutParams) label
				.getLayoutParams());
		labelParmas.weight = 1.0f;
		label.setLayoutParams(labelParmas);

		ImageView checkImage = new ImageView(getContext());
		if (cellinfo.getBoolValue())
			checkImage.setImageResource(R.drawable.check);
		else
			checkImage.setImageDrawable(null);
		layout.addView(checkImage);
		LinearLayout.LayoutParams checkImageParmas = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		checkImageParmas.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		checkImageParmas.setMargins(0, 0, Util.getDipPx(5), 0);
		checkImage.setLayoutParams(checkImageParmas);
		cellinfo.setView(checkImage);
	}

	/**
	 * Shows the value as read-only text, masked when the cell is a password, and adds a message
	 * icon that sends a short message to the value.
	 */
	private void CreatePhoneNumberCell(LinearLayout layout,
									   final CellInfo cellinfo) {
		TextView label = AddTitleView(layout, cellinfo);

		// value
		TextView textView = new TextView(getContext());

		// Text is read from the cell when the row is built, so later changes to the value appear
		// only after the table is rebuilt.
		textView.setText(cellinfo.getStringValue());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		if (cellinfo.IsPassword())
			textView.setTransformationMethod(new PasswordTransformationMethod());
		layout.addView(textView);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(Util.getDipPx(10), 0, Util.getDipPx(10), 0);
		layoutParams.weight = 1.0f;
		textView.setLayoutParams(layoutParams);
		cellinfo.setView(textView);

		// short message button
		ImageView smsImage = new ImageView(getContext());
		smsImage.setImageResource(R.drawable.email_icon);
		LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The icon sits 15 dip from the right edge and is as tall as the row.
		imageLayoutParam.setMargins(0, 0, Util.getDipPx(15), 0);
		smsImage.setLayoutParams(imageLayoutParam);
		layout.addView(smsImage);
		smsImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without SEND_SMS the permission is requested, and the message is sent only from
				// the grant callback. With the permission already held, it is sent at once.
				if (!ManifestUtil
						.checkSelfPermission(Manifest.permission.SEND_SMS)) {
					ManifestUtil.requestPermissions(Manifest.permission.SEND_SMS, ManifestUtil.SEND_SMS_CODE,
							new ManifestUtil.IPermissionResponse() {
								@Override
								public void grantSuccess() {
									// The number is read from the cell when the grant arrives, not
									// when the icon was tapped.
									Util.SendShortMessage(cellinfo
											.getStringValue());
								}
							});
				} else {
					Util.SendShortMessage(cellinfo.getStringValue());

				}
			}
		});
	}

	/**
	 * Adds a "sent short message" entry to the conversation history of the
	 * given contact; nothing is recorded for the logged-in user.
	 */
	void addHistoryRecords(int id, String addWords,String name) {
		// The message is not recorded when the target is the last logged-on contact.
		if (id == ClientConfigDao.LastLogonContactId.get())
			return;
		Contact contact = ContactDao.getContact(id);
		String addContactName = contact.getName();
		// The entry text is "发送", then the contact's name, then addWords, then "短信(" plus name
		// plus ")". Example: contact name A, addWords X and name N give 发送AX短信(N).
		ImManage.Instance().GetConversationByContactId(id).HistoryRecords("发送"
				+ addContactName + addWords + "短信(" + name
				+ ")", id, addContactName);
	}

	/**
	 * Builds a table from the cell's nested sections and pushes it onto the given controller,
	 * titled with the cell's title. AddSectionWithValue points those same Section and CellInfo
	 * objects at the new table, so their later events go to the new table's delegate. The new
	 * table is returned so the caller can set that delegate.
	 */
	public static EditTable CreateSubTable(CellInfo cell,
                                           NavigationController c) {
		EditTable t = new EditTable(Util.getContext());
		for (int i = 0; i < cell.GetSectionCount(); i++)
			t.AddSectionWithValue(cell.GetSectionAtIndex(i));
		c.Push(t, cell.getTitle());
		return t;
	}

	/**
	 * Same as the static version, but it uses this table's controller and does not return the new
	 * table, so the new table's delegate stays null.
	 */
	public void CreateSubTable(CellInfo cell) {
		EditTable t = new EditTable(Util.getContext());
		for (int i = 0; i < cell.GetSectionCount(); i++)
			t.AddSectionWithValue(cell.GetSectionAtIndex(i));
		getController().Push(t, cell.getTitle());
	}

	/**
	 * The title fills the row, centred, with a left and right margin. setTextSize(15) uses scaled
	 * pixels, the default unit.
	 */
	private void CreateButtonCell(LinearLayout layout, final CellInfo cellinfo) {
		TextView label = new TextView(getContext());
		label.setText(cellinfo.getTitle());
		label.setTextSize(15);
		label.setTextColor(getResources().getColor(R.color.gray_black));
		label.setGravity(Gravity.CENTER);
		layout.addView(label);

		cellinfo.setView(label);

		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		labelParams.setMargins(borderMargin, 0, borderMargin, 0);
		label.setLayoutParams(labelParams);
	}

	/**
	 * Overrides what SetBackground set: the background becomes the exit-button drawable, and the
	 * row gets a fixed 46 dip height with side margins and a 20 dip top margin. The title is
	 * white.
	 */
	private void CreateDeleteButtonCell(LinearLayout layout,
			final CellInfo cellinfo) {
		TextView label = new TextView(getContext());
		label.setText(cellinfo.getTitle());
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		layout.addView(label);

		cellinfo.setView(label);

		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		labelParams.setMargins(borderMargin, 0, borderMargin, 0);
		label.setLayoutParams(labelParams);
		layout.setBackgroundResource(R.drawable.button_contact_group_exit);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Util.getDipPx(46));
		layoutParams.setMargins(Util.getDipPx(9), Util.getDipPx(20), Util.getDipPx(9), 0);
		layout.setLayoutParams(layoutParams);

	}

	/**
	 * The title stretches so the inflated check box sits on the right. The check box shows the
	 * cell's string value as its text and starts checked from the bool value.
	 */
	private void CreateSwitchCell(LinearLayout layout, final CellInfo cellinfo) {
		TextView label = AddTitleView(layout, cellinfo);
		LinearLayout.LayoutParams labelParmas = ((LinearLayout.LayoutParams) label
				.getLayoutParams());
		labelParmas.weight = 1f;
		label.setLayoutParams(labelParmas);

		// value
		CheckBox switchView = (CheckBox) View.inflate(getContext(),
				R.layout.custom_checkbox, null);

		switchView.setText(cellinfo.getStringValue());
		switchView.setChecked(cellinfo.getBoolValue());
		layout.addView(switchView);

		LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		switchParams.setMargins(borderMargin, 0, borderMargin, 0);
		switchParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		switchView.setLayoutParams(switchParams);
		cellinfo.setView(switchView);
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The bool value is stored before anyone is notified, so both the delegate and the
				// cell's callback read the new state.
				cellinfo.setBoolValue(isChecked);
				if (cellinfo.getTable().delegate != null)
					cellinfo.getTable().delegate.CellValueChanged(cellinfo);
				if (cellinfo.getOnValueChange() != null)
					cellinfo.getOnValueChange().CellValueChanged(cellinfo);
			}
		});
	}

	/**
	 * One column of equal weight per option, each holding a radio button above its label. The
	 * buttons are not in a RadioGroup, so the listener below unchecks the others by hand.
	 */
	private void CreateSegmentCell(LinearLayout layout, final CellInfo cellinfo) {
		// label
		TextView label = AddTitleView(layout, cellinfo);

		// segment control
		LinearLayout segmentLayout = new LinearLayout(getContext());
		segmentLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(segmentLayout);
		LinearLayout.LayoutParams segmentLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		segmentLayoutParam.gravity = Gravity.CENTER;
		segmentLayoutParam.weight = 1.0f;
		segmentLayout.setLayoutParams(segmentLayoutParam);

		final ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
		cellinfo.setRadioButtons(radioButtons);

		// Option counter. The button whose position equals the cell's int value starts checked.
		// Example: options A, B, C with int value 1 check B.
		int j = 0;
		for (String s : cellinfo.getOptions()) {
			LinearLayout buttonLayout = new LinearLayout(getContext());
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
			segmentLayout.addView(buttonLayout);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			buttonLayout.setLayoutParams(buttonLayoutParams);

			RadioButton radioButton = new RadioButton(getContext());
			buttonLayout.addView(radioButton);

			radioButtons.add(radioButton);
			radioButton.setChecked(j == cellinfo.getIntValue());
			j++;

			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Unchecking the other buttons calls this listener again with isChecked false.
					// Those calls are ignored, so only the newly checked button notifies.
					if (isChecked) {
						// check which radiobutton was pressed
						cellinfo.setIntValue(radioButtons.indexOf(buttonView));
						for (RadioButton i : radioButtons) {
							if (i != buttonView) {
								i.setChecked(false);
							}
						}
						if (cellinfo.getTable().delegate != null)
							cellinfo.getTable().delegate
									.CellValueChanged(cellinfo);
						if (cellinfo.getOnValueChange() != null)
							cellinfo.getOnValueChange().CellValueChanged(
									cellinfo);
					}
				}
			});

			TextView l = new TextView(getContext());
			l.setText(s);
			l.setTextColor(Color.BLACK);
			l.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
			buttonLayout.addView(l);
		}
	}

	private void CreateEditTextCell(LinearLayout layout, final CellInfo cellinfo) {
		TextView label = AddTitleView(layout, cellinfo);

		// value
		EditText editText = new EditText(getContext());

		editText.setSingleLine(true);
		// The initial text is set before the watcher is attached, so filling the field does not
		// report a change.
		editText.setText(cellinfo.getStringValue());
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		editText.setTextColor(Color.BLACK);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		// Removing the background makes the editor blend into the row's drawable.
		editText.setBackgroundDrawable(null);

		layout.addView(editText);
		cellinfo.setView(editText);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, keystrokes included, so the stored value always matches the
				// field and both listeners fire each time.
				cellinfo.setStringValue(s.toString());
				if (cellinfo.getTable().delegate != null)
					cellinfo.getTable().delegate.CellValueChanged(cellinfo);
				if (cellinfo.getOnValueChange() != null)
					cellinfo.getOnValueChange().CellValueChanged(cellinfo);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		LinearLayout.LayoutParams editTextParmas = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		editTextParmas.setMargins(borderMargin, Util.getDipPx(2), borderMargin, 0);
		editTextParmas.gravity = Gravity.CENTER_VERTICAL;
		editTextParmas.weight = 1f;
		editText.setLayoutParams(editTextParmas);

		if (cellinfo.IsPassword())
			editText.setTransformationMethod(new PasswordTransformationMethod());
	}

	/**
	 * Inflates a prebuilt layout and fills its title and value views. The whole inflated view is
	 * stored as the cell's view.
	 */
	private void CreateEditTextModeCell(LinearLayout layout, CellInfo cellinfo) {
		View cellView = Inflate(R.layout.cellinfo_edit_mode);
		TextView tv = (TextView) cellView.findViewById(R.id.textView_cell_title);
		tv.setText(cellinfo.getTitle());
		tv = (TextView) cellView.findViewById(R.id.textView_cell_value);
		tv.setText(cellinfo.getStringValue());
		layout.addView(cellView);
		cellinfo.setView(cellView);
	}

	/**
	 * Shows an add icon followed by the title. No view is stored in the cell, so getView returns
	 * whatever was set before.
	 */
	private void CreateEditModeToAddCell(LinearLayout layout, CellInfo cellinfo) {
		LinearLayout headLayout = new LinearLayout(getContext());
		headLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams headLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		headLayout.setLayoutParams(headLayoutParam);

		ImageView imageView_Unconfirmed = new ImageView(getContext());
		imageView_Unconfirmed.setImageResource(R.drawable.meeting_add);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.setMargins(Util.getDipPx(12), 0, 0, 0);
		imageView_Unconfirmed.setLayoutParams(imageLayoutParams);
		headLayout.addView(imageView_Unconfirmed);

		TextView contectLabel = new TextView(getContext());
		contectLabel.setEllipsize(TruncateAt.END);
		contectLabel.setSingleLine(true);
		contectLabel.setText(cellinfo.getTitle());
		contectLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		contectLabel.setTextColor(getContext().getResources().getColor(R.color.black));

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams.setMargins(Util.getDipPx(15), 0, 0, 0);
		contectLabel.setLayoutParams(contentParams);

		headLayout.addView(contectLabel);

		layout.addView(headLayout);
	}

	/**
	 * With Center_Text_Right, a plain title takes the remaining width and the value is
	 * right-aligned. Otherwise the title comes from AddTitleView (icon plus label) and the value
	 * stretches. The value is gray, 14 dip, and can be limited to one ellipsized line.
	 */
	private void CreateTextCell(LinearLayout layout, CellInfo cellinfo) {

		// value
		TextView textView = new TextView(getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		textView.setText(cellinfo.getStringValue());
		textView.setTextColor(Color.GRAY);

		if (cellinfo.IsSingleLine())
			textView.setEllipsize(TruncateAt.END);
		textView.setSingleLine(cellinfo.IsSingleLine());

		if (CellGravity.Center_Text_Right == cellinfo.getCellGravity()) {
			TextView label = new TextView(getContext());
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
			label.setText(cellinfo.getTitle());
			label.setTextColor(Color.BLACK);
			label.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(label);

			LinearLayout.LayoutParams labelParmas = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			labelParmas.setMargins(borderMargin, 0, borderMargin, 0);
			labelParmas.weight = 1f;
			label.setLayoutParams(labelParmas);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			textParams.setMargins(borderMargin, 0, borderMargin, 0);
			textView.setLayoutParams(textParams);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		} else {

			textView.setGravity(Gravity.CENTER_VERTICAL);
			AddTitleView(layout, cellinfo);

			LinearLayout.LayoutParams labelParmas = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			labelParmas.setMargins(borderMargin, 0, borderMargin, 0);
			labelParmas.weight = 1f;
			textView.setLayoutParams(labelParmas);
		}

		// The optional image is shown as a new 96 dip view that takes the existing view's
		// drawable, and that new view replaces the cell's image view. It is placed between the
		// title and the value.
		if (cellinfo.getImageView() != null) {
			ImageView headimageView = new ImageView(Util.getContext());
			headimageView.setImageDrawable(cellinfo.getImageView().getDrawable());
			LinearLayout.LayoutParams imageviewParams = new LinearLayout.LayoutParams(
					Util.getDipPx(96), Util.getDipPx(96));

			imageviewParams.setMargins(Util.getDipPx(5), Util.getDipPx(5), Util.getDipPx(5), Util.getDipPx(5));
			headimageView.setLayoutParams(imageviewParams);
			layout.addView(headimageView);
			cellinfo.setImageView(headimageView);
		}
		layout.addView(textView);
		cellinfo.setView(textView);
	}

	/**
	 * The row is vertical: a single line of text sits above a 14 dip progress bar.
	 */
	private void CreateNotifyCell(LinearLayout layout, CellInfo cellinfo) {
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		TextView label = new TextView(getContext());
		label.setEllipsize(TruncateAt.END);
		label.setSingleLine(true);
		label.setText(cellinfo.getStringValue());
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(label);

		LinearLayout.LayoutParams labelParmas = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		labelParmas.setMargins(borderMargin, 0, borderMargin, 0);
		labelParmas.weight = 1f;
		label.setLayoutParams(labelParmas);

		final ProgressWithText progress = new ProgressWithText(getContext());

		LinearLayout.LayoutParams progressLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (Util.OneDip * 14));

		// The top and bottom margins of 3 and 5 are raw pixels, not dip.
		progressLayoutParam.setMargins(Util.getDipPx(10), 3, Util.getDipPx(10), 5);
		progressLayoutParam.weight = 1f;
		progress.setVisibility(View.GONE);
		progress.setLayoutParams(progressLayoutParam);
		progress.setProgress(cellinfo.getFloatValue());
		// The cell's own visibility replaces the GONE set just above, so the bar shows only when
		// the cell asks for it.
		progress.setVisibility(cellinfo.getVisibility());
		cellinfo.setView(progress);
		layout.addView(progress);
	}

	/**
	 * Title, a stretched value, then a 22 dip chevron that points to the sub-table opened on tap.
	 */
	private void CreateGroupCell(LinearLayout layout, CellInfo cellinfo) {
		TextView label = AddTitleView(layout, cellinfo);

		// value
		TextView textView = new TextView(getContext());
		textView.setText(cellinfo.getStringValue());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		layout.addView(textView);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textParams.setMargins(borderMargin, 0, borderMargin, 0);
		textParams.weight = 1f;
		textView.setLayoutParams(textParams);
		cellinfo.setView(textView);

		ImageView nextLevelImage = new ImageView(getContext());
		nextLevelImage.setImageResource(R.drawable.mm_submenu_normal_2);
		LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(
				Util.getDipPx(22), Util.getDipPx(22));
		imageLayoutParam.setMargins(0, 0, Util.getDipPx(10), 0);
		imageLayoutParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		nextLevelImage.setLayoutParams(imageLayoutParam);
		layout.addView(nextLevelImage);
	}

	/**
	 * The optional avatar area is 46 dip wide and holds the cell's image at 40 dip, with an unread
	 * badge pinned to its top right. After it come a bold stretched title and a 25 dip chevron.
	 */
	private void CreateGroupWithImageCell(LinearLayout layout,
			CellInfo cellinfo) {
		if (cellinfo.getImageView() != null) {
			RelativeLayout heardImageLayout = new RelativeLayout(getContext());
			LinearLayout.LayoutParams headLayoutParam = new LinearLayout.LayoutParams(
					Util.getDipPx(46), LinearLayout.LayoutParams.WRAP_CONTENT);
			headLayoutParam.gravity = Gravity.CENTER_VERTICAL;
			heardImageLayout.setLayoutParams(headLayoutParam);

			// The cell's own ImageView is moved into this layout. A view can have only one parent,
			// so it is detached from any earlier parent before it is added here.
			ImageView heardImageView = cellinfo.getImageView();
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					Util.getDipPx(40), Util.getDipPx(40));
			imageParams.setMargins(Util.getDipPx(6), 0, 0, 0);
			imageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			heardImageView.setLayoutParams(imageParams);

			// A view can have only one parent. The image is detached from any earlier row, for
			// example from a previous CreateTableContent run, before it is added here.
			if (heardImageView.getParent() != null)
				((ViewGroup) heardImageView.getParent()).removeView(heardImageView);
			heardImageLayout.addView(heardImageView);

			TextView unreadChats = new TextView(getContext());
			unreadChats.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
			unreadChats.setTextColor(Color.WHITE);
			unreadChats.setGravity(Gravity.CENTER);
			unreadChats.setBackgroundResource(R.drawable.tab_unread_bg);
			unreadChats.setText(cellinfo.getStringValue());
			// A null string hides the badge with INVISIBLE rather than GONE, so the avatar layout
			// keeps its size.
			if (cellinfo.getStringValue() != null) {
				unreadChats.setVisibility(View.VISIBLE);
			} else {
				unreadChats.setVisibility(View.INVISIBLE);
			}

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			heardImageLayout.addView(unreadChats, params);

			layout.addView(heardImageLayout);
		}

		TextView label = new TextView(getContext());
		label.setEllipsize(TruncateAt.END);
		label.setSingleLine(true);
		label.setText(cellinfo.getTitle());
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);
		Typeface labelFont = label.getTypeface();
		label.setTypeface(labelFont, Typeface.BOLD);

		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		labelParams.setMargins(Util.getDipPx(10), 0, Util.getDipPx(10), 0);
		labelParams.weight = 1f;
		label.setLayoutParams(labelParams);
		layout.addView(label);

		ImageView nextLevelImage = new ImageView(getContext());
		nextLevelImage.setImageResource(R.drawable.mm_submenu_normal);
        LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(Util.getDipPx(25), Util.getDipPx(25));
		imageLayoutParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		imageLayoutParam
				.setMargins(0, Util.getDipPx(10), Util.getDipPx(11), Util.getDipPx(10));
		nextLevelImage.setLayoutParams(imageLayoutParam);

		layout.addView(nextLevelImage);

	}
	/**
	 * The cell's object must be a Contact or null. A null contact leaves the inflated header
	 * blank, though it is still stored and shown.
	 */
	private void CreateContactHeardCell(LinearLayout layout,
			CellInfo cellinfo) {
		View cellView = Inflate(R.layout.contact_head);
		final Contact contact = (Contact)cellinfo.getObject();
		if (contact != null) {
			RoundedImageView headImageView = (RoundedImageView)cellView.findViewById(R.id.image_contacthead);
			// The head image is loaded at size 640, and tapping it opens the image viewer with the
			// path for that same size.
			ImageUtility.DisplayHeadImage(headImageView, contact.getId(), 640);

			headImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Util.getActiveActivity(),
							BrowseImageActivity.class);
					intent.putExtra("path", ImageUtility.getHeadImagePath(contact.getId() , 640));
					Util.getContext().startActivity(intent);
				}
			});
			TextView textView = (TextView)cellView.findViewById(R.id.textview_contacthead_account);
			String account = contact.getAccount();
			// When login prefixes are enabled, the account is shown with its prefix removed.
			textView.setText((Util.isLoginPrefixEnable()) ? Util
	                .getClearLoginPrefixAccount(account) : account);

			textView = (TextView)cellView.findViewById(R.id.textview_contacthead_name);
			textView.setText(contact.getName());

			textView = (TextView)cellView.findViewById(R.id.textview_contacthead_status);
			textView.setText(ClientConfigDao.GetLoginStatus());
		}

		cellinfo.setView(cellView);
		layout.addView(cellView);
	}
	
	/**
	 * First rows get 10 dip above and below. Normal rows change only their background. Last rows
	 * get the single-item drawable, plus a 10 dip bottom margin only in the table's last section.
	 * A lone cell gets the single drawable and 10 dip above.
	 */
	private void SetBackground(Section section, int index, LinearLayout layout) {
		CellPosition position = GetPosition(section, index);
		switch (position) {
		case First: {
			layout.setBackgroundResource(R.drawable.layout_listitem);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, Util.getDipPx(10), 0, Util.getDipPx(10));
			layout.setLayoutParams(layoutParams);
		}
			break;

		case Normal: {
			layout.setBackgroundResource(R.drawable.layout_listitem);
		}
			break;
		case Last: {
			layout.setBackgroundResource(R.drawable.layout_listitem_single);
			// The check relies on getIndex matching the section's position in m_Sections. Sections
			// added through AddSectionWithValue keep whatever index they already had.
			if (section.getIndex() == m_Sections.size() - 1) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, Util.getDipPx(10));
				layout.setLayoutParams(layoutParams);
			}
				
		}
			break;
		case Single: {
			layout.setBackgroundResource(R.drawable.layout_listitem_single);
			if (index == 0) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, Util.getDipPx(10), 0, 0);
				layout.setLayoutParams(layoutParams);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a 25 dip icon slot and then the title label, and returns the label so callers can
	 * change its weight. The slot is always added and has an image only for six exact titles. The
	 * title must not be null, because equals is called on it.
	 */
	private TextView AddTitleView(LinearLayout layout, CellInfo cellinfo) {

		ImageView icon = new ImageView(getContext());
		LinearLayout.LayoutParams icon_Params = new LinearLayout.LayoutParams(
				Util.getDipPx(25), Util.getDipPx(25));
		// The 13 dip top margin lines the icon up with the label's text inside a 52 dip row.
		icon_Params.setMargins(Util.getDipPx(20), Util.getDipPx(13), 0, 0);
		icon.setLayoutParams(icon_Params);

		String title_str = cellinfo.getTitle();

		if(title_str.equals("登录设置"))
		{
			icon.setImageResource(R.drawable.devices_with_login);
		}
		else if(title_str.equals("同步设置"))
		{
			icon.setImageResource(R.drawable.devices_with_synchronization);	
		}
		else if(title_str.equals("个人设置"))
		{
			icon.setImageResource(R.drawable.devices_with_personage);
		}
		else if(title_str.equals("安全设置"))
		{
			icon.setImageResource(R.drawable.devices_with_safety);
		}
		else if(title_str.equals("WPS集成"))
		{
			icon.setImageResource(R.drawable.devices_with_wps);
		}
		else if(title_str.equals("关于"))
		{
			icon.setImageResource(R.drawable.devices_with_respect);
		}
		layout.addView(icon);

		TextView label = new TextView(getContext());
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		label.setText(cellinfo.getTitle());
		label.setTextColor(getResources().getColor(R.color.gray_black));
		// This later call wins, so the label ends up 15 sp and not TEXT_SIZE dip.
		label.setTextSize(15);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setEllipsize(TruncateAt.END);
		label.setSingleLine(true);
		layout.addView(label);

		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		labelParams.setMargins(borderMargin, 0, borderMargin, 0);
		label.setLayoutParams(labelParams);
		return label;
	}

	/**
	 * The index is set to the size before the add. The first section gets 0, which is what
	 * SetBackground expects for its position.
	 */
	public Section AddSection() {
		Section s = new Section();
		s.setIndex(m_Sections.size());
		m_Sections.add(s);
		s.setTable(this);
		return s;
	}

	/**
	 * The section and each of its cells are pointed at this table, so clicks reach this table's
	 * delegate. The section's index is not reassigned.
	 */
	public void AddSectionWithValue(Section section) {
		m_Sections.add(section);
		section.setTable(this);
		for (CellInfo i : section.m_Cells)
			i.setTable(this);
	}

	public int GetSectionCount() {
		return m_Sections.size();
	}

	/**
	 * Returns the live list. Changes to it are rendered only by the next CreateTableContent.
	 */
	public ArrayList<Section> getSections() {
		return m_Sections;
	}

	Section GetSectionAtIndex(int index) {
		return m_Sections.get(index);
	}

}
