/*
 * Holds one grid cell's name, picture URL and status strings. They are set through the constructor
 * or the matching setters and read back through plain getters.
 */
package com.callevex.replaymstrot.data;

public class GridViewListData {
    public String name;
    public String pic_url;
    public String user_status;

    public GridViewListData(String name, String picUrl, String userStatus) {
        this.name = name;
        pic_url = picUrl;
        user_status = userStatus;
    }

    /**
     * The constructor does not set this, so it stays null until a caller assigns it.
     */
    public UserInfo UserInfo;

    public String getname() {
        return name;
    }

    public String getpic_url() {
        return pic_url;
    }

    public String getuser_status() {
        return user_status;
    }

    public void setname(String name) {
        this.name = name;
    }

    public void setpic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setuser_status(String user_status) {
        this.user_status = user_status;
    }

}
