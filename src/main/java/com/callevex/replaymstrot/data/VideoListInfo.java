/*
 * Plain row holder; DBManager.getMyLikeList() fills in idx, title and link.
 */
package com.callevex.replaymstrot.data;

import java.io.Serializable;

public class VideoListInfo implements Serializable
{
    public String idx;
    public String title;
    public String link;
    public String p_class;
}
