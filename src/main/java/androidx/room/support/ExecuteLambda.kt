/*
 * Holds no fields, and invoking it hands the statement to the static execute helper and returns
 * that helper's result as Any?.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.executeLambda]
 */
internal class ExecuteLambda : Function1<SupportSQLiteStatement, Any?> {
    override fun invoke(statement: SupportSQLiteStatement): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.executeLambda(statement)
    }
}
