/*
 * Declares a callback that replaces a list view's items with a new list.
 */
package com.bravolin.base.common.i;

import java.util.List;

public interface ISetListView<T> {

    void setList(List<T> newList);
}
