package com.callevex.replaymstrot;

import android.app.Application;

import com.callevex.replaymstrot.data.UserInfo;
import com.callevex.replaymstrot.db.DBManager;
import com.callevex.replaymstrot.network.Net;

/**
 * The app's Application class (named in the manifest). Holds the stored user, the one database
 * helper and the one Net client that the screens share.
 */
public class ApplicationSetting extends Application {

    /**
     * The show's code that every call to the server sends first.
     */
    public static final String CLASS = "mstrot";

    private UserInfo m_me = null;
    private DBManager m_dbManager = null;
    private Net m_web = null;

    public UserInfo getMe() {
        if (m_me == null) {
            m_me = UserInfo.load(this);
        }
        return m_me;
    }

    public DBManager getDbManager() {
        if (m_dbManager == null) {
            m_dbManager = new DBManager(this);
        }
        return m_dbManager;
    }

    /**
     * Built once, with the server address from the server_url setting.
     */
    public Net getWeb() {
        if (m_web == null) {
            m_web = new Net(this, getString(R.string.server_url));
        }
        return m_web;
    }
}
