/*
 * Forwards the statement it is given to the static insert helper and returns that value, keeping
 * no state.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.executeInsertLambda]
 */
internal class ExecuteInsertLambda : Function1<SupportSQLiteStatement, Any?> {
    /**
     * The result is returned typed as Any?.
     */
    override fun invoke(statement: SupportSQLiteStatement): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.executeInsertLambda(statement)
    }
}
