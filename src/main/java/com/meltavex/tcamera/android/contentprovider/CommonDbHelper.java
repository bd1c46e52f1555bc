/*
 * Creates, rebuilds and upgrades the single "common.db" database behind CommonProvider, using that
 * provider's static tableMap, version and upgrade groups. Create runs each mapped table's SQL.
 * Downgrade drops all tables and recreates them, losing their rows. Upgrade calls onUpgrade on
 * tables from groups whose version lies in (oldVersion, newVersion].
 */
package com.meltavex.tcamera.android.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltavex.tcamera.android.db.BaseTable;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommonDbHelper extends SQLiteOpenHelper {
    public CommonDbHelper(Context context) {
        // Unlike BaseDbHelper, the name is fixed and does not depend on any runtime value.
        super(context, CommonProvider.databaseName, null, CommonProvider.databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppUtils.log(this, "-------create account table ");
        Set<Map.Entry> entrys = CommonProvider.tableMap.entrySet();
        for (Map.Entry e : entrys) {
            BaseTable table = (BaseTable) e.getValue();
            db.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Set<Map.Entry> entrys = CommonProvider.tableMap.entrySet();
        for (Map.Entry e : entrys) {
            BaseTable table = (BaseTable) e.getValue();
            // IF EXISTS keeps the drop from failing on a table that was never created at the old
            // version.
            db.execSQL("DROP TABLE IF EXISTS " + table.tableName);
        }
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, going from 2 to 4 collects groups 3, 3 and 4. DystickerChild appears in two
        // of them but is upgraded once, with (2, 4).
        HashSet<BaseTable> tables = new HashSet<BaseTable>();
        if (CommonProvider.upgradeGroups.length > 0) {
            for (TableGroup group : CommonProvider.upgradeGroups) {
                // A group at exactly oldVersion is skipped, since that database already includes
                // it.
                if (group.version <= oldVersion) continue;//已经包含 通过这个版本更新的数据 直接跳到下一组
                if (group.version > newVersion) continue;//还到达不了这一组的版本
                tables.addAll(group.tables);
            }
        }
        for (BaseTable table : tables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }
    
}
