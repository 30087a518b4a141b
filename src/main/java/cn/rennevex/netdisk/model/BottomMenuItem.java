/*
 * Holds an int icon and a name for one entry in a bottom menu.
 */
package cn.rennevex.netdisk.model;

public class BottomMenuItem {
    public BottomMenuItem() {

    }
    public BottomMenuItem(int icon, String name) {
        Icon = icon;
        Name = name;
    }
    public int Icon;
    public String Name;
}
