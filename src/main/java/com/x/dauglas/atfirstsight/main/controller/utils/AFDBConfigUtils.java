/*
 * Stores named settings as text in AFEntityAccount rows of the shared database from
 * AFFacade.getDB(), looked up by the name column. Each typed config overload turns its value into
 * a string with String.valueOf and hands it to config(String, String), which updates the matching
 * row or inserts a new one. Each typed getter reads back through getString and parses the text.
 * The constructor creates the table if it is missing, and database errors are logged rather than
 * thrown, with getString falling back to an empty string.
 */
package com.x.dauglas.atfirstsight.main.controller.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityAccount;

import java.util.List;

/**
 * 配置项，自定义
 */
public class AFDBConfigUtils {
    /**
     * Database handle shared through AFFacade; this class never closes it.
     */
    private DbUtils _db;

    /**
     * The context argument is not read; only the table creation uses the database here.
     */
    public AFDBConfigUtils(Context context) {
        _db = AFFacade.getDB();

        try {
            _db.createTableIfNotExist(AFEntityAccount.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 保存配置项
     * @param name
     *      键
     * @param value
     *      值
     */
    public void config(String name, boolean value) {
        // Booleans are stored as "true" or "false", which getBoolean parses back with
        // Boolean.valueOf.
        config(name, String.valueOf(value));
    }

    /**
     * 保存配置项
     * @param name
     *      键
     * @param value
     *      值
     */
    public void config(String name, float value) {
        config(name, String.valueOf(value));
    }

    /**
     * 保存配置项
     * @param name
     *      键
     * @param value
     *      值
     */
    public void config(String name, double value) {
        config(name, String.valueOf(value));
    }

    /**
     * 保存配置项
     * @param name
     *      键
     * @param value
     *      值
     */
    public void config(String name, String value) {
        // The lock keeps the find-then-insert-or-update step atomic among callers of this
        // instance, so two concurrent calls for a new name cannot both insert a row; delete and
        // clear do not take it.
        synchronized(this) {
            Selector selector = Selector.from(AFEntityAccount.class).where("name", "==", name);
            try {
                AFEntityAccount account = _db.findFirst(selector);
                // No row for this name yet, so one is inserted with both columns set; e.g.
                // config("sound", 1) on an empty table saves name "sound" with value "1".
                if (account == null) {
                    account = new AFEntityAccount();
                    account.setName(name);
                    account.setValue(value);
                    _db.save(account);
                }
                else {
                    // An existing row keeps its id and name and only its value is overwritten.
                    account.setValue(value);
                    _db.update(account);
                }
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 保存配置项
     * @param name
     *      键
     * @param value
     *      值
     */
    public void config(String name, long value) {
        // config("t", 12L) stores "12", which getLong reads back, as does getInt while the number
        // fits an int.
        config(name, String.valueOf(value));
    }

    /**
     * 保存配置项
     * @param name
     *      键
     * @param value
     *      值
     */
    public void config(String name, int value) {
        config(name, String.valueOf(value));
    }

    /**
     * 获取配置项
     * @param name
     *      键
     * @return
     */
    public boolean getBoolean(String name)  {
        // Any text other than "true", ignoring case, parses to false, so a stored "1" gives false.
        String data = getString(name);
        if (data == null) {
            return false;
        }
        else if (data == "") {
            return false;
        }
        else {
            return Boolean.valueOf(data);
        }
    }

    /**
     * 获取配置项
     * @param name
     *      键
     * @return
     */
    public float getFloat(String name)  {
        String data = getString(name);

        if (data.isEmpty())
            return 0;
        // Text that is not a number makes Float.valueOf throw NumberFormatException to the caller;
        // a value saved with config(name, 2.5f) reads back as 2.5.
        return Float.valueOf(data);
    }

    /**
     * 获取配置项
     * @param name
     *      键
     * @return
     */
    public int getInt(String name)  {
        String data = getString(name);

        if (data.isEmpty())
            return 0;
        // Integer.valueOf rejects decimal text, so "2.5" saved through the float or double
        // overloads cannot be read here.
        return Integer.valueOf(data);
    }

    /**
     * 获取配置项
     * @param name
     *      键
     * @return
     */
    public long getLong(String name)  {
        String data = getString(name);

        if (data.isEmpty())
            return 0;
        return Long.valueOf(data);
    }

    /**
     * 获取配置项
     * @param name
     *      键
     * @return
     */
    public double getDouble(String name)  {
        String data = getString(name);

        if (data.isEmpty())
            return 0.0d;
        return Double.valueOf(data);
    }

    /**
     * 获取配置项
     * @param name
     *      键
     * @return 值
     */
    public String getString(String name) {
        // Returns "" both for a missing name and for a failed query, so callers cannot tell the
        // two apart.
        synchronized(this) {
            Selector selector = Selector.from(AFEntityAccount.class).where("name", "==", name);
            try {
                AFEntityAccount account = _db.findFirst(selector);
                if (account == null) {
                    return "";
                }

                return account.getValue();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }

            return "";
        }
    }

    /**
     * 清空配置项
     */
    public void clear() {
        try {
            // Removes every AFEntityAccount row at once; the table itself stays.
            _db.deleteAll(AFEntityAccount.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 删除配置项
     * @param name
     */
    public void delete(String name) {
        // Only the first matching row is deleted; a name with no row changes nothing.
        Selector selector = Selector.from(AFEntityAccount.class).where("name", "==", name);
        try {
            AFEntityAccount account = _db.findFirst(selector);
            if (account != null) {
                _db.delete(account);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 打印配置项内容
     */
    public void print() {
        String out = "account params: \n";

        try {
            List<AFEntityAccount> accounts = _db.findAll(AFEntityAccount.class);
            if (accounts.isEmpty())
                out += "it is empty...";
            else {
                for (AFEntityAccount account: accounts) {
                    // %02d pads the id to two digits, e.g. id 7 prints as "id:07 - sound: 1".
                    String line = String.format("id:%02d - %s: %s\n", account.getId(), account.getName(), account.getValue());
                    out += line;
                }
            }
        } catch (DbException e) {
            out += "happy error, " + e.getMessage();
        }

        LogUtils.d(out);
    }
}
