package com.solrelix.dottery.android.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PaginationTest {

    @Test
    public void nextPageIsAskedOnceFromEightRowsBeforeTheEnd() {
        Pagination pagination = new Pagination();
        pagination.currentPage = 1;
        pagination.pageCount = 3;

        assertFalse(pagination.needToLoadNextPage(11, 20));
        assertTrue(pagination.needToLoadNextPage(15, 20));
        pagination.getNextPage();
        assertFalse(pagination.needToLoadNextPage(16, 20));
    }
}
