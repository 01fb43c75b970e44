/*
 * Fills SQL templates that join two tables under the aliases t1 and t2 and return distinct rows.
 */
package com.elsalia.video.search.database;

public class QueryBuilder {
    public static String buildInnerJoinQuery(String table1, String table2,
                                             String key, String refKey,
                                             String field, String value) {
        // value is inserted verbatim after the equals sign, so callers can append clauses such as
        // ORDER BY.
        String queryWithString = "select distinct * from %s t1 inner join %s t2 on t1.%s = t2.%s where t2.%s = %s";
        return String.format(queryWithString, table1, table2, key, refKey, field, value);
    }

    public static String buildLeftJoinQuery(String table1, String table2,
                                            String key, String refKey) {
        String queryWithString = "select distinct * from %s t1 left join %s t2 on t1.%s = t2.%s";
        return String.format(queryWithString, table1, table2, key, refKey);
    }

}
