/*
 * Callback that receives the list item of type T a user tapped.
 */
package com.dradara.televizyonrehberi.listener;

public interface OnRecyclerViewItemClickListener<T> {
    void onItemClick(T t);
}
