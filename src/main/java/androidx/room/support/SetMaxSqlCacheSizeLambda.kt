/*
 * Captures a cache size once, so any caller that holds a one-argument database function can later
 * apply it to a database.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setMaxSqlCacheSizeLambda]
 */
internal class SetMaxSqlCacheSizeLambda(
    val cacheSize: Int
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Returns the static helper's result unchanged, typed as Any?.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setMaxSqlCacheSizeLambda(cacheSize, db)
    }
}
