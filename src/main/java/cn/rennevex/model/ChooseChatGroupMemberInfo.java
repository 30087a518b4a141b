/*
 * Pairs a contact with its index letter for a member picker list, sorting by letter and then by
 * contact name.
 */
package cn.rennevex.model;

public class ChooseChatGroupMemberInfo implements Comparable<ChooseChatGroupMemberInfo>{

    private Contact contact;
    // 字母
    private String sortLetter;

    public ChooseChatGroupMemberInfo() {
    }

    public ChooseChatGroupMemberInfo(Contact contact, String sortLetter) {
        this.contact = contact;
        this.sortLetter = sortLetter;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    @Override
    public int compareTo(ChooseChatGroupMemberInfo o) {
        // Entries with the same letter fall back to the contact names, and count as equal if this
        // contact or its name is missing. Different letters compare as strings, so "A" comes
        // before "B".
        if (this.sortLetter.equals(o.getSortLetter())) {
            if (this.contact != null && this.contact.getName() != null) {
                return this.contact.getName().compareTo(o.getContact().getName());
            } else {
                return 0;
            }
        } else {
            return this.sortLetter.compareTo(o.getSortLetter());
        }
    }
}
