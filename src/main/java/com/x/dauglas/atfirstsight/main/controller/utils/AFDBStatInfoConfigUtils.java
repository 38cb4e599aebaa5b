/*
 * Stores key/value settings as text in AFEntityStatInfo rows of the shared database from
 * AFFacade.getDB(), looked up by the key column. The typed config overloads convert their value
 * with String.valueOf and funnel into config(String, String), which updates the row for that key
 * or inserts one. Typed getters read the text through getString and parse it. The constructor
 * creates the table when missing, and database failures are logged instead of thrown, with
 * getString returning an empty string.
 */
package com.x.dauglas.atfirstsight.main.controller.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityStatInfo;

import java.util.List;

/**
 * 配置项，自定义
 */
public class AFDBStatInfoConfigUtils {
    /**
     * Database handle obtained from AFFacade; this class never closes it.
     */
    private DbUtils _db;

    /**
     * The context argument is not read here.
     */
    public AFDBStatInfoConfigUtils(Context context) {
        _db = AFFacade.getDB();

        try {
            _db.createTableIfNotExist(AFEntityStatInfo.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 保存配置项
     * @param key
     *      键
     * @param value
     *      值
     */
    public void config(String key, boolean value) {
        // Stored as "true" or "false", matching what getBoolean parses.
        config(key, String.valueOf(value));
    }

    /**
     * 保存配置项
     * @param key
     *      键
     * @param value
     *      值
     */
    public void config(String key, float value) {
        config(key, String.valueOf(value));
    }

    /**
     * 保存配置项
     * @param key
     *      键
     * @param value
     *      值
     */
    public void config(String key, double value) {
        config(key, String.valueOf(value));
    }

    /**
     * 保存配置项
     * @param key
     *      键
     * @param value
     *      值
     */
    public void config(String key, String value) {
        // Locking this instance makes lookup plus insert or update one step, so two threads saving
        // a new key cannot create two rows; delete and clear run without the lock.
        synchronized(this) {
            Selector selector = Selector.from(AFEntityStatInfo.class).where("key", "==", key);
            try {
                AFEntityStatInfo info = _db.findFirst(selector);
                // First save for this key inserts a row, e.g. config("count", 3) on an empty table
                // stores key "count" with value "3".
                if (info == null) {
                    info = new AFEntityStatInfo();
                    info.setKey(key);
                    info.setValue(value);
                    _db.save(info);
                }
                else {
                    // Existing row keeps its id and key; only the value text changes.
                    info.setValue(value);
                    _db.update(info);
                }
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 保存配置项
     * @param key
     *      键
     * @param value
     *      值
     */
    public void config(String key, long value) {
        config(key, String.valueOf(value));
    }

    /**
     * 保存配置项
     * @param key
     *      键
     * @param value
     *      值
     */
    public void config(String key, int value) {
        // Ints and longs both become plain decimal text, so either getter reads them while the
        // number fits its type.
        config(key, String.valueOf(value));
    }

    /**
     * 获取配置项
     * @param key
     *      键
     * @return
     */
    public boolean getBoolean(String key)  {
        // Boolean.valueOf returns true only for "true" in any case; "1" or "yes" give false.
        String data = getString(key);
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
     * @param key
     *      键
     * @return
     */
    public float getFloat(String key)  {
        String data = getString(key);

        if (data.isEmpty())
            return 0;
        // Non-numeric text makes Float.valueOf throw NumberFormatException to the caller.
        return Float.valueOf(data);
    }

    /**
     * 获取配置项
     * @param key
     *      键
     * @return
     */
    public int getInt(String key)  {
        String data = getString(key);

        if (data.isEmpty())
            return 0;
        // Integer.valueOf rejects decimal text such as "2.5" written by the float or double
        // overloads.
        return Integer.valueOf(data);
    }

    /**
     * 获取配置项
     * @param key
     *      键
     * @return
     */
    public long getLong(String key)  {
        String data = getString(key);

        if (data.isEmpty())
            return 0;
        // A value above the int range, e.g. "3000000000", is readable here but not through getInt.
        return Long.valueOf(data);
    }

    /**
     * 获取配置项
     * @param key
     *      键
     * @return
     */
    public double getDouble(String key)  {
        String data = getString(key);

        if (data.isEmpty())
            return 0.0d;
        return Double.valueOf(data);
    }

    /**
     * 获取配置项
     * @param key
     *      键
     * @return 值
     */
    public String getString(String key) {
        // A missing key and a failed query both yield "", so the caller sees no difference between
        // them.
        synchronized(this) {
            Selector selector = Selector.from(AFEntityStatInfo.class).where("key", "==", key);
            try {
                AFEntityStatInfo info = _db.findFirst(selector);
                if (info == null) {
                    return "";
                }

                return info.getValue();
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
            // Deletes all AFEntityStatInfo rows in one call; the table remains.
            _db.deleteAll(AFEntityStatInfo.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 删除配置项
     * @param key
     */
    public void delete(String key) {
        // Only the first row found for the key is deleted; an unknown key changes nothing.
        Selector selector = Selector.from(AFEntityStatInfo.class).where("key", "==", key);
        try {
            AFEntityStatInfo info = _db.findFirst(selector);
            if (info != null) {
                _db.delete(info);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 打印配置项内容
     */
    public void print() {
        String out = "statistic info params: \n";

        try {
            List<AFEntityStatInfo> infos = _db.findAll(AFEntityStatInfo.class);
            if (infos.isEmpty())
                out += "it is empty...";
            else {
                for (AFEntityStatInfo info: infos) {
                    // Each line shows the zero-padded id, key and value, e.g. "id:05 - count: 3".
                    String line = String.format("id:%02d - %s: %s\n", info.getId(), info.getKey(), info.getValue());
                    out += line;
                }
            }
        } catch (DbException e) {
            out += "happy error, " + e.getMessage();
        }

        LogUtils.d(out);
    }
}
