/*
 * Holds SQL plus an optional bind-argument array, and forwards both with the database supplied to
 * invoke.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.execSQLWithArgsLambda]
 */
internal class ExecSQLWithArgsLambda(
    val sql: String,
    val bindArgs: Array<out Any?>?
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * A null bindArgs is forwarded unchanged. A non-null array is the caller's own, so edits made
     * before this call are included.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.execSQLWithArgsLambda(sql, bindArgs, db)
    }
}
