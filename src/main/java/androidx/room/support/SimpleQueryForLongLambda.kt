/*
 * Forwards the statement it receives to the static helper and returns that result as Any?, keeping
 * no state.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.simpleQueryForLongLambda]
 */
internal class SimpleQueryForLongLambda : Function1<SupportSQLiteStatement, Any?> {
    /**
     * With no fields, every instance behaves the same.
     */
    override fun invoke(statement: SupportSQLiteStatement): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.simpleQueryForLongLambda(statement)
    }
}
