/*
 * Declares what a list row supplies: a title, an enabled flag and the text for its disabled state.
 */
package com.callevex.replaymstrot.adapter;

public interface DemoListViewItem {
    String getTitle();

    boolean isEnabled();

    String getDisabledText();
}
