/*
 * Pairs a schema version with the tables whose onUpgrade must run when a database moves past that
 * version. addTable returns the group so each group is built in one expression.
 */
package com.meltavex.tcamera.android.contentprovider;

import com.meltavex.tcamera.android.db.BaseTable;

import java.util.HashSet;

public class TableGroup {
        public TableGroup(int version) {
            this.version = version;
        }
        public int version = 0;
        /**
         * A set, so adding the same table twice keeps one entry.
         */
        public HashSet<BaseTable> tables = new HashSet<BaseTable>();
        public TableGroup addTable(BaseTable table) {
            tables.add(table);
            return this;
        }
}
