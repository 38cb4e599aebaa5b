/*
 * Keeps a set of distinct message strings as AFEntityStatistic rows in the shared database from
 * AFFacade.getDB(). config adds a message only when an equal one is not already stored, while
 * getFirst reads and deleteFirst removes the row returned by the same unfiltered query, so pairing
 * them lets a caller take messages one at a time. Errors are logged, not thrown, and getFirst
 * falls back to an empty string.
 */
package com.x.dauglas.atfirstsight.main.controller.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityStatistic;

import java.util.List;

/**
 * 配置项，自定义
 */
public class AFDBStatConfigUtils {
    private DbUtils _db;

    public AFDBStatConfigUtils(Context context) {
        _db = AFFacade.getDB();

        try {
            _db.createTableIfNotExist(AFEntityStatistic.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 保存配置项
     * @param message
     *      值
     */
    public void config(String message) {
        // The lock keeps the duplicate check and the insert atomic for this instance, so
        // concurrent calls with one message still store it once.
        synchronized(this) {
            try {
                Selector selector = Selector.from(AFEntityStatistic.class).where("message", "==", message);
                AFEntityStatistic statistic = _db.findFirst(selector);
                // An equal message already present is left untouched, so repeated reports collapse
                // into one row.
                if (statistic == null) {
                    statistic = new AFEntityStatistic();
                    statistic.setMessage(message);
                    _db.save(statistic);
                }
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 获取配置项
     */
    public String getFirst() {
        synchronized(this) {

            try {
                // No where clause or ordering is set, so this is whichever row the database yields
                // first.
                Selector selector = Selector.from(AFEntityStatistic.class);
                AFEntityStatistic statistic = (AFEntityStatistic) _db.findFirst(selector);

                if (statistic == null) {
                    return "";
                }

                return statistic.getMessage();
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
            _db.deleteAll(AFEntityStatistic.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 删除配置项
     * @param message
     */
    public void delete(String message) {
        try {
            Selector selector = Selector.from(AFEntityStatistic.class).where("message", "==", message);
            AFEntityStatistic statistic = _db.findFirst(selector);
            if (statistic != null) {
                _db.delete(statistic);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 删除第一项
     */
    public void deleteFirst() {
        // Same unfiltered selector as getFirst, so after a getFirst this removes that row if the
        // table has not changed in between.
        Selector selector = Selector.from(AFEntityStatistic.class);

        try {
            AFEntityStatistic statistic = _db.findFirst(selector);
            if (statistic != null) {
                _db.delete(statistic);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 打印配置项内容
     */
    public void print() {
        String out = "statistic params: \n";

        try {
            List<AFEntityStatistic> stats = _db.findAll(AFEntityStatistic.class);
            if (stats.isEmpty())
                out += "it is empty...";
            else {
                for (AFEntityStatistic stat: stats) {
                    // Each line shows the padded id and the message, e.g. "id:03 - hello".
                    String line = String.format("id:%02d - %s\n", stat.getId(), stat.getMessage());
                    out += line;
                }
            }
        } catch (DbException e) {
            out += "happy error, " + e.getMessage();
        }

        LogUtils.d(out);
    }
}
