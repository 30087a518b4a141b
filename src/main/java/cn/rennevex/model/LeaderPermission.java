package cn.rennevex.model;

/**
 * Who may look at a leader's schedule: a contact (member type 1) or an organisation (other types) from a security level on.
 */
public class LeaderPermission {
    private int id;
    private int leaderId;
    private int memberType;
    private int member;
    private int level;

    public void setId(int id) {
        this.id = id;
    }

    public void setLeaderId(int leaderId) {
        this.leaderId = leaderId;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMember() {
        return member;
    }

    public void setMember(int member) {
        this.member = member;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
