/*
 * Asks the listener to load the page described by the given Pagination.
 */
package com.solrelix.dottery.android.ui;

import com.solrelix.dottery.android.model.Pagination;

public interface PaginationListener {

    void onLoadNextPage(Pagination pagination);

}
