/*
 * Pairs a display text with a video id; both are public and can also be reached through plain
 * getters and setters.
 */
package com.callevex.replaymstrot.data;

public class ListData {
    public String text;
    public String videoId;

    public ListData(String Text, String VideoId) {
        text = Text;
        videoId = VideoId;
    }

    /**
     * The constructor leaves this null.
     */
    public UserInfo UserInfo;

    public String gettext() {
        return text;
    }

    public String getvideoId() {
        return videoId;
    }
    public void settext(String text) {
        this.text = text;
    }
    public void setvideoId(String videoId) {
        this.videoId = videoId;
    }


}
