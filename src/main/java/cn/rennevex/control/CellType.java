/*
 * Cell kinds. CellInfo.Refresh picks its widget and value by this type, and AddSection works only
 * for Group.
 */
package cn.rennevex.control;

public enum CellType {
    Group,
    GroupWithImage,
    Text,
    EditText,
    WithSegment,
    WithList,
    WithListAndButton,
    EditSlider,
    EditSwitch,
    Button,
    PhoneNumber,
    Notify,
    ProgressWithWord,
    EditTextMode,
    EditModeToAdd,
    ContactHead,
    DeleteButton
    ;
}
