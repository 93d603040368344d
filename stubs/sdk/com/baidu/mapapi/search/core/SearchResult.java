// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.SearchResult): base of the search
// results, with the error code AddressMapActivity checks (the GeoCoder stand-in always answers
// NO_ERROR).
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        /**
         * Only NO_ERROR exists in this stub; the Baidu enum also has failure codes such as
         * RESULT_NOT_FOUND.
         */
        NO_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
