/*
 * Bundles a table name, a where clause and optional bind arguments, and forwards all three plus
 * the database to the static delete helper.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.deleteLambda]
 */
internal class DeleteLambda(
    val table: String,
    val whereClause: String,
    val whereArgs: Array<out Any?>?
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * A null whereArgs is forwarded as null, and this class keeps the caller's array rather than a
     * copy.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.deleteLambda(table, whereClause, whereArgs, db)
    }
}
