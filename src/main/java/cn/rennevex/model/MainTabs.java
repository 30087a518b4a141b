/*
 * Holds a list of tab descriptions whose capitalized property names mirror the sample record kept
 * on TabEntity. MainTabs only wraps the list, and each TabEntity carries one tab's type, title,
 * root number, icon, selected icon and page URL through plain getters and setters.
 */
package cn.rennevex.model;

import java.util.List;

public class MainTabs {

    /**
     * Null until setTabs is called. The getter returns the same list object it was given, so
     * changes to it are seen by every holder.
     */
    private List<TabEntity> Tabs;

    public List<TabEntity> getTabs() {
        return Tabs;
    }

    public void setTabs(List<TabEntity> Tabs) {
        this.Tabs = Tabs;
    }

    /**
     * Describes one tab. Fields left unset stay null, and Root stays zero.
     */
    public static class TabEntity {
        /**
         * Type : AppStore
         * Title : 我的应用
         * Root : 1
         * Url : Work.html
         */

        private String Type;
        private String Title;
        private int Root;
        private String Icon;
        private String Url;
        private String SelectedIcon;

        public String getType() {
            return Type;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public int getRoot() {
            return Root;
        }

        public void setRoot(int Root) {
            this.Root = Root;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String Url) {
            this.Url = Url;
        }

        public String getSelectedIcon() {
            return SelectedIcon;
        }

        public void setSelectedIcon(String SelectedIcon) {
            this.SelectedIcon = SelectedIcon;
        }
    }
}
