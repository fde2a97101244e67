/*
 * Captures SQL and a Long timestamp; invoking casts the argument to SQLiteConnection and forwards
 * them to getRecentlyCompletedWorkLambda35.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda18(public val sql: String, public val timestamp: Long) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getRecentlyCompletedWorkLambda35(sql, timestamp, connection as SQLiteConnection);
    }
}
