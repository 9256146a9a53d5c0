// Stand-in for the unserved Hyphenate conference SDK: only the members the app calls.
package com.hyphenate.chat;

/** A member of a room; its id is the member's user name. Equal when the ids are equal. */
public class EMConferenceMember {
    private final String memberId;

    EMConferenceMember(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EMConferenceMember && memberId.equals(((EMConferenceMember) o).memberId);
    }

    @Override
    public int hashCode() {
        return memberId.hashCode();
    }
}
