/*
 * Captures SQL and a tag; invoking casts the argument to SQLiteConnection and forwards them to
 * getUnfinishedWorkWithTagLambda19.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda30(public val sql: String, public val tag: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getUnfinishedWorkWithTagLambda19(sql, tag, connection as SQLiteConnection);
    }
}
