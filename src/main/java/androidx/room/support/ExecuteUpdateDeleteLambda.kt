/*
 * Unlike the database functions, this one is applied to a statement, which it forwards unchanged
 * to the static helper.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.executeUpdateDeleteLambda]
 */
internal class ExecuteUpdateDeleteLambda : Function1<SupportSQLiteStatement, Any?> {
    /**
     * No state is read or kept between calls.
     */
    override fun invoke(statement: SupportSQLiteStatement): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.executeUpdateDeleteLambda(statement)
    }
}
