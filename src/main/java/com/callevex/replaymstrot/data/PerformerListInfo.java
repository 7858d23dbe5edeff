/*
 * Serializable holder of a performer's name, picture URL and status strings.
 */
package com.callevex.replaymstrot.data;

import java.io.Serializable;

public class PerformerListInfo implements Serializable
{
    public String name;
    public String pic_url;
    public String user_status;
}
