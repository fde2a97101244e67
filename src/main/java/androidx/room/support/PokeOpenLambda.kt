/*
 * Captures nothing and hands the database it receives to the static helper, so one instance can be
 * reused freely.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.pokeOpenLambda]
 */
internal class PokeOpenLambda : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Returns the helper's result typed as Any?.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.pokeOpenLambda(db)
    }
}
