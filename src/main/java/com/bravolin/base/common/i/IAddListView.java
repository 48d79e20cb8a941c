/*
 * Declares a callback that appends a new batch of items to a list view.
 */
package com.bravolin.base.common.i;

import java.util.List;

public interface IAddListView<T> {

    void addList(List<T> newList);
}
