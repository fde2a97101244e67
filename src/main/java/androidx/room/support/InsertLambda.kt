/*
 * Captures a table, a conflict algorithm and ContentValues, so an insert can be run later against
 * whichever database invoke receives.
 */
package androidx.room.support

import android.content.ContentValues
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A method as lambda that references
 * [AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.insertLambda]
 */
internal class InsertLambda(
    val table: String,
    val conflictAlgorithm: Int,
    val values: ContentValues
) : Function1<SupportSQLiteDatabase, Any?> {
    /**
     * The values object is kept by reference, so entries added before invoke are part of what is
     * forwarded.
     */
    override fun invoke(db: SupportSQLiteDatabase): Any? {
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.insertLambda(
            table,
            conflictAlgorithm,
            values,
            db
        )
    }
}
