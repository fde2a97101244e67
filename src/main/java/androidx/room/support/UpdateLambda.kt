/*
 * Captures every argument of an update except the database, then forwards them in the helper's
 * order when invoked with a database.
 */
package androidx.room.support

import android.content.ContentValues
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.updateLambda]
 */
internal class UpdateLambda(
    val table: String,
    val conflictAlgorithm: Int,
    val values: ContentValues,
    val whereClause: String,
    val whereArgs: Array<out Any?>?
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * Arguments go out in constructor order with the database last. Values and whereArgs are the
     * caller's own objects, so changes made to them before invoke are included in what is sent.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.updateLambda(
            table,
            conflictAlgorithm,
            values,
            whereClause,
            whereArgs,
            db
        )
    }
}
