/*
 * Creates, rebuilds and upgrades the SQLite database behind BaseProvider by driving the table
 * definitions held in BaseProvider's static tableMap. The file name comes from the provider when
 * the helper is built, and the version comes from BaseProvider.databaseVersion. On create, each
 * mapped table runs its create SQL. On downgrade, every table is dropped and then recreated, so
 * existing rows are lost. On upgrade, only tables in groups whose version lies in (oldVersion,
 * newVersion] get their own onUpgrade call.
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

public class BaseDbHelper extends SQLiteOpenHelper {
    final BaseProvider provider;
    
    public BaseDbHelper(BaseProvider provider, Context context) {
        // getDatabaseName throws when DeviceInfo.startTime is not positive, and it records the
        // value in the provider's cachedUserId.
        super(context, provider.getDatabaseName(), null, BaseProvider.databaseVersion);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Set<Map.Entry> entrys = BaseProvider.tableMap.entrySet();
        for (Map.Entry e : entrys) {
            BaseTable table = (BaseTable) e.getValue();
            db.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.log(this, "DOWNGRADEING");
        Set<Map.Entry> entrys = BaseProvider.tableMap.entrySet();
        for (Map.Entry e : entrys) {
            BaseTable table = (BaseTable) e.getValue();
            db.execSQL("DROP TABLE IF EXISTS " + table.tableName);
        }
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A set lets a table named by several groups be upgraded only once. For example, going
        // from 1 to 3 collects CareAchievement (2), VideoPathItem (3) and QueueVideoItem (3).
        HashSet<BaseTable> tables = new HashSet<BaseTable>();
        if (BaseProvider.upgradeGroups.length > 0) {
            for (TableGroup group : BaseProvider.upgradeGroups) {
                if (group.version <= oldVersion) continue;//已经包含了
                if (group.version > newVersion) continue;//还没到
                tables.addAll(group.tables);
            }
        }
        // Each table receives the full old and new versions, so it must handle the whole range
        // itself. HashSet order also means tables upgrade in no fixed order.
        for (BaseTable table : tables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
