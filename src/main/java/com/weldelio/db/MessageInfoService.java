/*
 * Reads and writes rows of the message table through one static connection taken from
 * MarketDBHelper.dBopenHelper. addMessageInfo looks up a row by msgid and infotype and either
 * updates it or inserts a new one. Writes go through doDB, which wraps each statement in its own
 * transaction. Numbers are stored as text, so ids are turned into strings on the way in and parsed
 * back to int in queryAllMsg.
 */
package com.weldelio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldelio.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息数据库操作类
 */

public class MessageInfoService {
    // 共享的可写数据库连接，首次使用时创建
    public static SQLiteDatabase db_msg;

    /**
     * synchronized so that threads that race on first use open only one connection.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (db_msg == null) {
            db_msg = MarketDBHelper.dBopenHelper.getWritableDatabase();
            db_msg.setLockingEnabled(true);
        }

        return db_msg;
    }

    public static boolean checkMessageInfoExist(int msgid, int infotype) {
        boolean flag = false;
        String sql = "select * from message where msgid = ? and infotype = ?";
        Cursor cursor = getDatabase().rawQuery(sql,
                new String[]{msgid + "", infotype + ""});
        if (cursor.moveToNext())
            flag = true;
        cursor.close();
        return flag;
    }

    public static boolean addMessageInfo(MessageInfo mi) {
        try {
            // The check and updateMessageInfo both match msgid and infotype.
            if (checkMessageInfoExist(mi.getMsgid(), mi.getInfotype()))
                return updateMessageInfo(mi);
            else {
                // Only five columns are written; the other columns of the message table stay null.
                String sql = "insert into message(msgid,infotype,name,intro,createtime)values(?,?,?,?,?)";
                doDB(sql, new Object[]{mi.getMsgid() + "", mi.getInfotype() + "", mi.getName(),
                        mi.getIntro(), mi.getCreatetime()});
                // When doDB throws, the catch returns false instead.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean updateMessageInfo(MessageInfo mi) {
        try {
            // infotype is set to the value it is matched on, so in effect only name, intro and
            // createtime change.
            String upsql = "update message set infotype=?,name=?,intro=?,createtime=? where msgid = ? and infotype = ?";
            doDB(upsql, new Object[]{mi.getInfotype() + "", mi.getName(), mi.getIntro(),
                    mi.getCreatetime(), mi.getMsgid() + "", mi.getInfotype() + ""});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteMessageInfo(int msgid) {
        try {
            // Removes every row with this msgid, whatever its infotype.
            String upsql = "delete from message where msgid = ?";
            doDB(upsql, new Object[]{msgid + ""});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<MessageInfo> queryAllMsg() {
        SQLiteDatabase db = getDatabase();
        // Sorting on CAST(msgid AS INTEGER) orders the text ids numerically, highest first: '10'
        // comes before '9', where a text sort would put '9' first.
        Cursor c = db.query(false, "message", new String[]{"msgid", "infotype", "name", "intro",
                "createtime"}, null, null, null, null, "CAST(msgid AS INTEGER) DESC", null);
        List<MessageInfo> messages = new ArrayList<MessageInfo>();

        while (c.moveToNext()) {
            MessageInfo mi = new MessageInfo();
            // parseInt throws on a stored msgid or infotype that is not a number.
            mi.setMsgid(Integer.parseInt(c.getString(0)));
            mi.setInfotype(Integer.parseInt(c.getString(1)));
            mi.setName(c.getString(2));
            mi.setIntro(c.getString(3));
            mi.setCreatetime(c.getString(4));
            messages.add(mi);
        }
        c.close();
        return messages;
    }

    /**
     * 执行无返回值的sql语句
     *
     * @param sql:要执行的sql语句
     * @param obj:sql语句中的参数
     */
    private static void doDB(String sql, Object[] obj) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            if (db != null) {
                // Each statement runs in its own transaction. Errors are printed here and
                // rethrown, so callers such as addMessageInfo return false.
                db.beginTransaction();
                if (obj != null)
                    db.execSQL(sql, obj);
                else
                    db.execSQL(sql);

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // endTransaction runs in finally, so a statement that threw is rolled back, because
            // setTransactionSuccessful was never reached.
            db.endTransaction();
        }
    }
}
