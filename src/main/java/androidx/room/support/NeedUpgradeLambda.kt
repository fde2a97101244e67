/*
 * Carries a target version number into a one-argument function and forwards it with the supplied
 * database when invoked.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.needUpgradeLambda]
 */
internal class NeedUpgradeLambda(
    val newVersion: Int
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Whatever the helper returns comes back as Any?, so callers cast it themselves.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.needUpgradeLambda(newVersion, db)
    }
}
