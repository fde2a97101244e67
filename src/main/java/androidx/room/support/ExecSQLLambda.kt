/*
 * Holds one SQL string and forwards it, with the database passed later, to the static exec helper.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.execSQLLambda]
 */
internal class ExecSQLLambda(val sql: String) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * No parsing or checking happens here.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.execSQLLambda(sql, db)
    }
}
