/*
 * Pairs a statement wrapper with a database function, so that once a database is supplied, all
 * three reach the static helper in one call.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.executeWithRefCountLambda]
 */
internal class ExecuteWithRefCountLambda(
    val statement: AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement,
    val function: (SupportSQLiteDatabase) -> Any?
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Function is a database-level function, not a statement one, and it is passed on as is,
     * together with the statement and the database.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.executeWithRefCountLambda(statement, function, db)
    }
}
