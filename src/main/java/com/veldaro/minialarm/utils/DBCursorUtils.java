package com.veldaro.minialarm.utils;

import android.database.Cursor;

public class DBCursorUtils {

    // Gets a value from the current row by column name, typed by the column's type
    public static Object getColumnValue(Cursor cursor, String columnName) {
        // The cursor must be open and positioned on a row.
        if (cursor == null || columnName == null || cursor.isClosed()) {
            throw new IllegalArgumentException("Cursor or columnName is null or cursor is closed");
        }

        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            throw new IllegalArgumentException("Column '" + columnName + "' does not exist in the cursor");
        }

        int type = cursor.getType(columnIndex);
        // A SQL NULL value reaches default and throws, so callers must handle NULL columns
        // themselves.
        switch (type) {
            case Cursor.FIELD_TYPE_INTEGER:
                // SQLite integers take up to 64 bits, so they are returned as a Long.
                return cursor.getLong(columnIndex);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(columnIndex);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(columnIndex);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(columnIndex);
            default:
                throw new IllegalArgumentException("Unsupported column type");
        }
    }
}
