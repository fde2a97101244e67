/*
 * Has no arguments of its own, and each invoke passes the given statement straight to the static
 * string-query helper.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.simpleQueryForStringLambda]
 */
internal class SimpleQueryForStringLambda : Function1<SupportSQLiteStatement, Any?> {
    /**
     * Callers must cast the Any? result.
     */
    override fun invoke(statement: SupportSQLiteStatement): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteStatement.simpleQueryForStringLambda(statement)
    }
}
