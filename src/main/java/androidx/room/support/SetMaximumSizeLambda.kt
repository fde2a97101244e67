/*
 * Keeps a Long maximum size and forwards it, with the database given to invoke, to the static
 * helper.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setMaximumSizeLambda]
 */
internal class SetMaximumSizeLambda(
    val maximumSize: Long
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Returns the helper's result as Any? without inspecting it.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setMaximumSizeLambda(maximumSize, db)
    }
}
