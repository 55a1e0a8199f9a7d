/*
 * Opens the local message.db database at version 1. On first creation it builds one table named
 * message with an autoincrement _id, a BIGINT message_id and a TEXT message_user column. The
 * public constants supply those names to queries.
 */
package com.drabedex.babypath.operation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageManager extends SQLiteOpenHelper {

    public static final String ID = "_id";

    public static final String MESSAGE_ID = "message_id";

    public static final String USER_ID = "message_user";

    /**
     * Serves both as the table name and as a name for queries.
     */
    public static final String MESSAGE = "message";

    public MessageManager(Context context) {
        this(context, null);
    }

    public MessageManager(Context context, SQLiteDatabase.CursorFactory factory) {
        // Version 1 is fixed; raising it would call onUpgrade, which changes nothing.
        super(context, "message.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createDB(sqLiteDatabase);
    }

    private void createDB(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sql = new StringBuilder().append("CREATE TABLE ").append(MESSAGE).append(" ( ");
        sql.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(MESSAGE_ID).append(" BIGINT, ");
        sql.append(USER_ID).append(" TEXT)");
        sqLiteDatabase.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
