/*
 * Plain mutable holder for one union user's id, access token and real-name type; each field stays
 * null or 0 until its setter runs, and tests fill only the id and token.
 */
package com.evdelix.channel_base.bean;

/**
 * The logged-in union user, as the union SDK hands it in.
 */
public class UnionUserInfo {
    private String union_user_id;
    private String access_token;
    /**
     * Holds 0 until setUnion_realname_type is called.
     */
    private int union_realname_type;

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUnion_realname_type(int union_realname_type) {
        this.union_realname_type = union_realname_type;
    }
}
