/*
 * Callback for list rows, passing the clicked row's position and a caller-defined tag.
 */
package com.lanravan.xzh.utils;

public interface ListItemClickHelp {
    void onListViewItemClick(int position, int tag);
    void onListViewItemLongClick(int position, int tag);
}
