/*
 * Callback that receives a row position to delete from the list.
 */
package com.vivo.scanner.object.adapter;

public interface ItemDeleteListener {
    void onItemDelete(int itemPos);
}
