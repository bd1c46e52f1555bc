/*
 * Stores and reads login accounts in the account table, one row per account name. saveAccount
 * marks the saved account as the current login (last_login = 1, isdefault = 1) and XOR-encodes pwd
 * and sessionkey with xorKey. loadAccounts decodes those two fields, builds one JsonObject per row
 * keyed by account name, and refills DeviceInfo.dataList along the way. queryAccounts reads
 * directly through a lazily created CommonDbHelper, while every write goes through the
 * ContentResolver at AccountTable's content URI. logout clears the session secret and the
 * isdefault flag, and updateHeadUrl and updateHeadPhoto target the row whose uid equals
 * DeviceInfo.startTime.
 */
package com.meltavex.tcamera.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.contentprovider.CommonDbHelper;
import com.meltavex.tcamera.android.db.AccountTable;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.utils.json.JsonObject;

/**
 * 账号管理
 *
 */
public class AccountDao implements Dao {
    // 密码和 sessionkey 按字符异或此值存储
    private static char xorKey = 'c';

    /**
     * Reverses encryptField. XOR is its own inverse, so XOR-ing each char with xorKey again
     * restores the stored text: the stored chars 0x02, 0x01 become 0x61, 0x62, which is "ab". Null
     * input stays null.
     */
    private String decryptField(String encryptOri) {
        String out = null;
        if (encryptOri != null) {
            char[] chars = encryptOri.toCharArray();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < chars.length; i++) {
                sb.append((char) (chars[i] ^ xorKey));
            }
            out = sb.toString();
        }
        return out;
    }

    /**
     * Encodes a value for storage by XOR-ing each UTF-16 char with xorKey ('c', 0x63), so the
     * length does not change. For example, "ab" (0x61, 0x62) becomes the chars 0x02, 0x01. Null
     * input returns null, which ContentValues stores as SQL NULL.
     */
    public String encryptField(String decryptOri) {
        String out = null;
        if (decryptOri != null) {
            char[] chars = decryptOri.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                sb.append((char) (chars[i] ^ xorKey));
            }
            out = sb.toString();
        }
        return out;
    }

    /**
     * Created on first use by queryAccounts from the application context and then reused. The
     * write methods in this class go through the ContentResolver instead of this helper.
     */
    CommonDbHelper accountDbHelper;

    /**
     * 查询账号信息
     *
     */
    public Cursor queryAccounts(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries the account table with AccountTable's projection map, so a requested projection
        // may only name columns present in that map.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("account");
        qb.setProjectionMap(AccountTable.getInstance().getProjectionMap(AccountTable.getInstance().getColumnsClass()));

        // Creates the helper from the application context, not from the context argument, and only
        // when no helper exists yet.
        if (accountDbHelper == null && TCameraApplication.getContext() != null) {
            accountDbHelper = new CommonDbHelper(TCameraApplication.getContext());
        }
        SQLiteDatabase db = accountDbHelper.getReadableDatabase();
        Cursor c = null;
        // A query failure is printed and swallowed, so callers receive null and must check for it,
        // as loadAccounts and saveAccount do.
        try {
            c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * 把所有账号信息都加载进内存
     *
     */
    public JsonObject loadAccounts(Context context) {
        // Returns an empty JsonObject when there are no rows or the query fails.
        JsonObject accounts = new JsonObject();
        // DeviceInfo.dataList is rebuilt from scratch on each load, so afterwards it holds only
        // the names found in this read.
        DeviceInfo.dataList.clear();
        Cursor c = null;
        try {
            // 读取账号信息
            c = queryAccounts(context, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws
                // IllegalArgumentException for a missing column, and the catch below turns that
                // into a log line and an empty result.
                int idColumn = c.getColumnIndexOrThrow("_id");
                int uidColumn = c.getColumnIndexOrThrow("uid");
                int userColumn = c.getColumnIndexOrThrow("account");
                int pwdColumn = c.getColumnIndexOrThrow("pwd");
                int proxyColumn = c.getColumnIndexOrThrow("proxy");
                int sessionKeyColumn = c.getColumnIndexOrThrow("sessionkey");
                int ticketColumn = c.getColumnIndexOrThrow("ticket");
                int webTicketColumn = c.getColumnIndexOrThrow("web_ticket");
                int uniqKeyColumn = c.getColumnIndexOrThrow("uniq_key");
                int isDefaultColumn = c.getColumnIndexOrThrow("isdefault");
                int lastLoginColumn = c.getColumnIndexOrThrow("last_login");
                int headPhotoColumn = c.getColumnIndexOrThrow("headphoto");
                int nameColumn = c.getColumnIndexOrThrow("name");
                int srtKeyColumn = c.getColumnIndexOrThrow("srt_key");
                int headUrlColumn = c.getColumnIndexOrThrow("head_url");
                int userStateColumn = c.getColumnIndexOrThrow("user_state");

                do {
                    JsonObject account = new JsonObject();
                    account.putLong("_id", c.getLong(idColumn));
                    AppUtils.logDebug((Object) "", "--cursor.getString(userColumn)==" + c.getString(userColumn));
                    account.putLong("uid", c.getLong(uidColumn));
                    account.putString("account", c.getString(userColumn));
                    // pwd and sessionkey are stored XOR-encoded by saveAccount and decoded here;
                    // every other field is copied as stored.
                    account.putString("pwd", decryptField(c.getString(pwdColumn)));
                    account.putString("proxy", c.getString(proxyColumn));
                    account.putString("sessionkey", decryptField(c.getString(sessionKeyColumn)));
                    account.putString("isdefault", c.getString(isDefaultColumn));
                    account.putString("ticket", c.getString(ticketColumn));
                    account.putString("web_ticket", c.getString(webTicketColumn));
                    account.putString("uniq_key", c.getString(uniqKeyColumn));
                    // last_login is read as an int and widened to long; saveAccount only ever
                    // writes 0 or 1 into it.
                    account.putLong("last_login", c.getInt(lastLoginColumn));
                    account.putBytes("headphoto", c.getBlob(headPhotoColumn));
                    account.putString("name", c.getString(nameColumn));
                    account.putString("srt_key", c.getString(srtKeyColumn));
                    account.putString("head_url", c.getString(headUrlColumn));
                    account.putLong("user_state", c.getLong(userStateColumn));

                    // An account whose name is empty still gets a JsonObject entry but is left out
                    // of DeviceInfo.dataList.
                    if (!"".equals(c.getString(userColumn))) {
                        DeviceInfo.dataList.add(c.getString(userColumn));
                    }

                    // Entries are keyed by account name, the same column that saveAccount and
                    // updateAccountInfo match on.
                    accounts.putObject(c.getString(userColumn), account);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // A failure partway through the loop keeps the entries built so far, and the finally
            // block closes the cursor either way.
            Log.d("dao", "error " + e);
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return accounts;
    }

    /**
     * 更新账号信息
     */
    public boolean updateHeadUrl(Context context, String headUrl) {
        boolean success = false;
        if (context != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("head_url", headUrl);
                // The write runs only when DeviceInfo.startTime is non-zero and targets rows whose
                // uid equals it; when startTime is 0, nothing is written and false is returned.
                // success becomes true once update returns, whether or not any row matched.
                if (DeviceInfo.startTime != 0) {
                    context.getContentResolver().update(AccountTable.getInstance().getContentUri(), values,
                            "uid = " + DeviceInfo.startTime, null);
                    success = true;
                }
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * 更新头像
     */
    public boolean updateHeadPhoto(Context context, byte[] head) {
        boolean success = false;
        if (context != null) {
            try {
                ContentValues values = new ContentValues();
                // The bytes go into the headphoto blob that loadAccounts reads back with getBlob;
                // a null array stores SQL NULL.
                values.put("headphoto", head);
                // Uses the same guard as updateHeadUrl: when DeviceInfo.startTime is 0, the update
                // is skipped and false is returned.
                if (DeviceInfo.startTime != 0) {
                    context.getContentResolver().update(AccountTable.getInstance().getContentUri(), values,
                            "uid = " + DeviceInfo.startTime, null);
                    success = true;
                }
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * 更新个人信息
     * 
     * 按 account 更新 name, user_state
     */
    public boolean updateAccountInfo(JsonObject info, Context context) {
        boolean success = false;
        if (context != null) {
            // info must be non-null. Only name and user_state are written, on rows matched by the
            // account column.
            String account = info.getString("account");
            long user_state = info.getLong("user_state");
            String name = info.getString("name");
            Cursor c = null;
            try {
                // 更新账号信息
                ContentValues values = new ContentValues();
                values.put("user_state", user_state);
                values.put("name", name);
                // success is set once update returns, even if no row has that account name; only a
                // thrown exception yields false.
                context.getContentResolver().update(AccountTable.getInstance().getContentUri(), values,
                        "account=?", new String[] { String.valueOf(account) });
                success = true;
            } catch (Exception e) {
                success = false;
            } finally {
                if (c != null)
                    c.close();
            }
        }

        return success;
    }


    /**
     * 保存账号信息
     */
    public boolean saveAccount(JsonObject user, Context context) {
        boolean success = false;
        if (context == null) {
            return false;
        }
        // All fields are read up front, and pwd and sessionkey are encoded just before each write.
        long uid = user.getLong("uid");
        String account = user.getString("account");
        String pwd = user.getString("pwd");

        String name = user.getString("name");

        String sessionKey = user.getString("sessionkey");
        String ticket = user.getString("ticket");
        String webTicket = user.getString("web_ticket");
        String uniqKey = user.getString("uniq_key");
        String srtKey = user.getString("srt_key");
        String headUrl = user.getString("head_url");
        long user_state = user.getLong("user_state");
        Cursor c = null;
        try {
            // Checks whether a row already exists for this account name; the cursor stays open
            // until the finally block.
            c = queryAccounts(context, new String[] {
                "_id"
            }, "account=?", new String[] { String.valueOf(account) }, null);

            // 设置所有last_login=0
            ContentValues zero = new ContentValues();
            // Clears the current-login mark on every row first, so afterwards only the account
            // saved below has last_login = 1.
            zero.put("last_login", 0);
            context.getContentResolver()
                    .update(AccountTable.getInstance().getContentUri(), zero, "last_login = 1", null);

            // Existing account: every written column is overwritten, proxy is reset to "0", and
            // the row becomes the default and the last login. headphoto is not in these values, so
            // the stored photo is kept.
            if (c != null && c.moveToFirst()) {
                // 账号已经存在，设置为当前登录
                // 更新账号信息
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("account", account);
                values.put("pwd", encryptField(pwd));
                values.put("proxy", "0");
                values.put("sessionkey", encryptField(sessionKey));
                values.put("ticket", ticket);
                values.put("web_ticket", webTicket);
                values.put("uniq_key", uniqKey);
                values.put("isdefault", "1");
                values.put("last_login", 1);
                values.put("srt_key", srtKey);
                values.put("name", name);
                values.put("head_url", headUrl);
                values.put("user_state", user_state);

                context.getContentResolver().update(AccountTable.getInstance().getContentUri(), values,
                        "account=?", new String[] { String.valueOf(account) });
                success = true;

            } else {
                // 设置所有账号的is_default=0
                ContentValues values = new ContentValues();
                // New account: isdefault is cleared on all rows before the insert, so the new row
                // ends up as the only default.
                values.put("isdefault", "0");
                context.getContentResolver().update(AccountTable.getInstance().getContentUri(), values, "isdefault=1",
                        null);
                // 设置is_default=1
                ContentValues cv = new ContentValues();
                cv.put("uid", uid);
                cv.put("account", account);

                cv.put("pwd", encryptField(pwd));
                cv.put("proxy", "0");
                cv.put("sessionkey", encryptField(sessionKey));
                cv.put("isdefault", "1");
                cv.put("ticket", ticket);
                cv.put("web_ticket", webTicket);
                cv.put("uniq_key", uniqKey);
                cv.put("last_login", 1);
                cv.put("srt_key", srtKey);
                cv.put("name", name);
                cv.put("head_url", headUrl);
                cv.put("user_state", user_state);

                // headphoto is not set on insert; within this class, only updateHeadPhoto writes
                // it.
                context.getContentResolver().insert(AccountTable.getInstance().getContentUri(), cv);
                success = true;

            }

        } catch (Exception e) {
            // Any failure in the lookup, the reset or the write returns false. Steps already
            // applied, such as the last_login reset, are not rolled back.
            success = false;

        } finally {
            if (c != null)
                c.close();
        }

        return success;
    }

    /**
     * 注销当前账号
     *
     */
    public void logout(Context context, boolean fromData) {
        // 注销session
        ApiClient.resetSessionSecret();
        // The intent uses the action string from resources plus the extra from=tcamera, and it is
        // broadcast only when fromData is true; the table and DeviceInfo are reset either way.
        Intent intent = new Intent();
        intent.setAction(context.getResources().getString(R.string.action_log_out));
        intent.putExtra("from", "tcamera");
        if (fromData) {
            context.sendBroadcast(intent);
        }
        // 设置所有账号的is_default=0
        ContentValues values = new ContentValues();
        // Clears the default flag on every row, so no account is default after logout; last_login
        // and the stored credentials stay in the table.
        values.put("isdefault", "0");
        context.getContentResolver().update(AccountTable.getInstance().getContentUri(), values, "isdefault=1", null);

        // DeviceInfo state is reset last, after the table update.
        DeviceInfo.resetState();

    }

}
