/*
 * Holds a Locale fixed at construction and pairs it with whatever database is later passed to
 * invoke.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.Locale

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setLocaleLambda]
 */
internal class SetLocaleLambda(
    val locale: Locale
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * The helper's return value passes through untouched.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setLocaleLambda(locale, db)
    }
}
