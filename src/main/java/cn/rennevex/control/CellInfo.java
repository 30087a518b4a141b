/*
 * Holds the data and widget references for one cell of an EditTable: its CellType, title, image
 * path, typed values, range, options, layout settings and its click, value-change, selection and
 * long-click callbacks. Group cells also own a list of Sections that take the cell's table.
 * Whatever builds the cell's widgets stores them with setView, setImageView or setRadioButtons.
 * Refresh then copies the stored values back into those widgets, picking the value and the widget
 * cast by cell type.
 */
package cn.rennevex.control;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.rennevex.R;
import cn.rennevex.util.Util;

import java.io.File;
import java.util.ArrayList;

public class CellInfo
{
    private Object object;
    public Object getObject()
    {
        return object;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }

    private boolean singleLine = true;
    public boolean IsSingleLine() {
        return singleLine;
    }
    public void SetSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    private ArrayList<Section> m_Sections = new ArrayList<Section>();


    /**
     * Returns null for any type other than Group. The new Section takes this cell's current table,
     * so setTable must come first; a later setTable does not reach sections already created.
     */
    public Section AddSection() {
        if (Type != CellType.Group)
            return null;
        Section s = new Section();
        m_Sections.add(s);
        s.setTable(getTable());
        return s;
    }
    public CellGravity getCellGravity() {
        return CellGravity;
    }

    public void setCellGravity(CellGravity cellGravity) {
        CellGravity = cellGravity;
    }

    public int GetSectionCount() {

        return m_Sections.size();
    }
    /**
     * Throws IndexOutOfBoundsException for any i outside 0 to GetSectionCount() - 1.
     */
    public Section GetSectionAtIndex(int i) {

        return m_Sections.get(i);
    }
    private CellGravity CellGravity;

    private int CellId;

    public int getCellId() {
        return CellId;
    }

    /**
     * A stored size of 0, the default for an unset field, reads as 18; any other value is returned
     * as set.
     */
    public int getFontSize()
    {
        if (fontSize == 0)
            return 18;
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    private int fontSize;
    public void setCellId(int cellId) {
        CellId = cellId;
    }

    private boolean DisplayTitle = true;
    public boolean isDisplayTitle() {
        return DisplayTitle;
    }

    public void setDisplayTitle(boolean displayTitle) {
        DisplayTitle = displayTitle;
    }

    private int CellHeight;

    public int getCellHeight() { return CellHeight; }
    public void setCellHeight(int cellHeight) {
        CellHeight = cellHeight;
    }

    /**
     * Only stored here; Refresh does not apply it to the widget.
     */
    private int visibility;

    public int getVisibility() {
        return visibility;
    }
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Refresh switches on this value, so it must be set before Refresh, since switching on a null
     * enum throws NullPointerException.
     */
    private CellType Type;

    public CellType getType() {
        return Type;
    }
    public void setType(CellType type) {
        Type = type;
    }

    private String Title;
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }

    private String Image;
    public String getImage() {
        return Image;
    }
    public void setImage(String image) {
        Image = image;
    }

    private float Min;
    public float getMin() {
        return Min;
    }
    public void setMin(float min) {
        Min = min;
    }

    private float Max;
    public float getMax() {
        return Max;
    }
    public void setMax(float max) {
        Max = max;
    }

    private float FloatValue;
    public float getFloatValue() {
        return FloatValue;
    }
    public void setFloatValue(float floatValue) {
        FloatValue = floatValue;
    }

    private int IntValue;
    public int getIntValue() {
        return IntValue;
    }
    public void setIntValue(int intValue) {
        IntValue = intValue;
    }

    private boolean BoolValue;
    public boolean getBoolValue() { return BoolValue; }
    public void setBoolValue(boolean boolValue) {
        BoolValue = boolValue;
    }

    private String StringValue;
    public String getStringValue() {
        return StringValue;
    }
    public void setStringValue(String stringValue) {
        StringValue = stringValue;
    }

    /**
     * Created with the cell and exposed only by reference, so callers fill the list in place.
     */
    private ArrayList<String> Options = new ArrayList<String>();
    public ArrayList<String> getOptions() {
        return Options;
    }

    private boolean IsPassword;

    public boolean IsPassword() {
        return IsPassword;
    }

    public void setIsPassword(boolean isPassword) {
        IsPassword = isPassword;
    }

    private EditTable Table;
    public EditTable getTable() {
        return Table;
    }

    public void setTable(EditTable table) {
        Table = table;
    }

    private Section section;

    public void setSection(Section section) { this.section = section; }
    public Section getSection() { return this.section; }

    //刷新
    public void Refresh()
    {
        // Each case reads the stored widget and casts it to the class its type expects. A case is
        // skipped if no widget was stored, but a widget of another class throws
        // ClassCastException. GroupWithImage, EditSlider, PhoneNumber, EditTextMode, EditModeToAdd
        // and ContactHead have no case and are left untouched.
        View v;
        switch (getType()) {
            case Group:
                v = getView();
                if (v != null) {
                    TextView t = (TextView) v;
                    t.setText(StringValue);
                }
                break;
            case EditText:
                v = getView();
                if (v != null) {
                    EditText me = (EditText) v;
                    me.setText(StringValue);

                }
                break;
            case Text:
                v = getView();
                if (v != null) {
                    TextView t = (TextView) v;
                    t.setText(StringValue);
                }
                // The image is cleared first. It is reloaded only when getImage names an existing
                // file, and getImage must be non-null here, since new File(null) throws.
                ImageView imageView = getImageView();
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                    File file = new File(getImage());
                    if (file.exists()) {
                        // Below API 24 a plain file URI is used; from API 24 the file goes through
                        // the FileProvider authority.
                        if (Build.VERSION.SDK_INT < 24)
                            imageView.setImageURI(Uri.fromFile(file));
                        else
                            imageView.setImageURI(FileProvider.getUriForFile(Util.getContext(), "cn.rennevex.fileProvider", file));
                    }
                    else
                        imageView.setImageBitmap(null);
                }
                break;
            // Button and DeleteButton show Title rather than StringValue.
            case Button:
            case DeleteButton:
                v = getView();
                if (v != null) {
                    ((TextView) v).setText(Title);
                }
                break;
            case EditSwitch:
                v = getView();
                if (v != null) {
                    ((CheckBox) v).setChecked(BoolValue);
                }
                break;
            // Each radio button is checked only if its position equals IntValue. For example,
            // IntValue 2 checks the third and unchecks the others, and an out-of-range value
            // unchecks all. setRadioButtons must have been called first.
            case WithSegment:
                int index = 0;
                for (CompoundButton r : getGroupRadioButton()) {

                    r.setChecked(index == IntValue);
                    index++;
                }
                break;
            // When BoolValue is true a check mark is shown; otherwise the image is removed.
            case WithList:
                v = getView();
                if (v != null) {
                    if (getBoolValue()) {
                        ((ImageView) v).setImageResource(R.drawable.check);
                    } else {
                        ((ImageView) v).setImageDrawable(null);
                    }
                }
                break;
            // Unlike WithList, the false case shows a background image instead of nothing.
            case WithListAndButton:
                v = getView();
                if (v != null) {
                    if (getBoolValue()) {
                        ((ImageView) v).setImageResource(R.drawable.check);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.checkbg);
                    }
                }
                break;
            // Notify makes the bar visible before setting FloatValue as its progress;
            // ProgressWithWord only sets the progress.
            case Notify:
                v = getView();
                if (v != null) {
                    if ( ((ProgressWithText) v).getVisibility() != View.VISIBLE)
                        ((ProgressWithText) v).setVisibility(View.VISIBLE);
                    ((ProgressWithText) v).setProgress(FloatValue);
                }
                break;
            case ProgressWithWord:
                v = getView();
                if (v != null) {
                    ((ProgressWithText) v).setProgress(FloatValue);
                }
                break;
        }

    }

    /**
     * The callbacks are only stored here; the owner of the widgets decides when to invoke them.
     */
    private ButtonClickDelegate OnClick;
    public ButtonClickDelegate getOnClick() {
        return OnClick;
    }
    public void setOnClick(ButtonClickDelegate onClick) {
        OnClick = onClick;
    }

    private CellValueChangedDelegate OnValueChange;
    public CellValueChangedDelegate getOnValueChange() {
        return OnValueChange;
    }
    public void setOnValueChange(CellValueChangedDelegate onValueChange) {
        OnValueChange = onValueChange;
    }

    private CellSelectedDelegate OnCellSelected;
    public CellSelectedDelegate getOnCellSelected() {
        return OnCellSelected;
    }
    public void setOnCellSelected(CellSelectedDelegate onCellSelected) {
        OnCellSelected = onCellSelected;
    }

    /**
     * The widget Refresh writes into; its expected class depends on Type, such as TextView,
     * EditText, CheckBox, ImageView or ProgressWithText.
     */
    private android.view.View view;
    public android.view.View getView() {
        return view;
    }
    public void setView(android.view.View a) {
        view = a;
    }

    private ArrayList<? extends CompoundButton> groupRadioButton;

    public void setRadioButtons(ArrayList<? extends CompoundButton> groupRadioButton) {this.groupRadioButton = groupRadioButton; };
    public ArrayList<? extends CompoundButton> getGroupRadioButton() {return this.groupRadioButton; }

    /**
     * Used only by the Text case of Refresh.
     */
    private ImageView imageView;
    public ImageView getImageView() { return imageView; }
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    private CellLongClickDelegate OnCellLongClicked;
    public CellLongClickDelegate getOnCellLongClicked() { return OnCellLongClicked; };
    public void setOnCellLongClicked(CellLongClickDelegate onCellLongClicked) { OnCellLongClicked = onCellLongClicked; }
}
