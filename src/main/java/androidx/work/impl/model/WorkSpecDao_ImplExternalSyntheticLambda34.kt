/*
 * Captures a SQL string; invoking casts the argument to SQLiteConnection and hands both to
 * getRunningWorkLambda33.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda34(public val sql: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getRunningWorkLambda33(sql, connection as SQLiteConnection);
    }
}
