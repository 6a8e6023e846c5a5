/*
 * Click on a list row, reporting the position of that row.
 */
package io.calrerex.messenger.interfaces;

public interface MyItemClickListener {
    void onClicked(int position);
}
