/*
 * Stores a Long page size and, on each invoke, forwards it with the given database to the static
 * helper.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setPageSizeLambda]
 */
internal class SetPageSizeLambda(
    val pageSize: Long
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Repeated calls reuse the same captured value.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setPageSizeLambda(pageSize, db)
    }
}
