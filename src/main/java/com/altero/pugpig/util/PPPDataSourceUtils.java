/*
 * Static helpers that delegate page-number entry lookups on a DocumentDataSource to
 * KGFilteredDataSource, checking whether the lookup is supported and fetching the entry for a
 * page.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;

public class PPPDataSourceUtils {

    public static boolean implementsEntryForPageNumber(DocumentDataSource dataSource) {
        return KGFilteredDataSource.implementsEntryForPageNumber(dataSource);
    }

    public static AtomEntry entryForPageNumber(DocumentDataSource dataSource, int page) {
        return KGFilteredDataSource.entryForPageNumber(dataSource, page);
    }

}
