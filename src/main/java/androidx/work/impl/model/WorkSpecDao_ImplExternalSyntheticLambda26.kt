/*
 * Captures SQL, a Long startTime and an id; invoking casts the argument to SQLiteConnection and
 * forwards all to markWorkSpecScheduledLambda47.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda26(public val sql: String, public val startTime: Long, public val id: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.markWorkSpecScheduledLambda47(sql, startTime, id, connection as SQLiteConnection);
    }
}
