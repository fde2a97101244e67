/*
 * Captures SQL and an Int limit; invoking casts the argument to SQLiteConnection and forwards them
 * to getEligibleWorkForSchedulingLambda25.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda20(public val sql: String, public val limit: Int) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getEligibleWorkForSchedulingLambda25(sql, limit, connection as SQLiteConnection);
    }
}
