/*
 * Plain holder for one shared user: UserShareDevTask fills both fields from the server, and
 * UserItemClickListener sends the id to remove that share.
 */
package cn.model.bean;

/**
 * A user that a device is shared with.
 */
public class UserInfo {
    private String id;
    private String userName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
