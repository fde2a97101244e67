/*
 * Captures a Boolean flag so the same setting can be applied to a database passed in later through
 * invoke.
 */
package androidx.room.support

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setForeignKeyConstraintsEnabledLambda]
 */
internal class SetForeignKeyConstraintsEnabledLambda(
    val enabled: Boolean
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Both true and false are forwarded as given, with no check here.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.setForeignKeyConstraintsEnabledLambda(enabled, db)
    }
}
