/*
 * Captures an Int version and supplies it, with the database passed later, to the static helper.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setVersionLambda]
 */
internal class SetVersionLambda(
    val version: Int
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Each call forwards the same captured version.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setVersionLambda(version, db)
    }
}
