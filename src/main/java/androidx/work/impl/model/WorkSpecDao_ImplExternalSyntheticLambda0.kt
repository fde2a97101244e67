/*
 * Captures a SQL string; invoking it casts the argument to SQLiteConnection and hands both to
 * getAllUnfinishedWorkLambda21.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda0(public val sql: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getAllUnfinishedWorkLambda21(sql, connection as SQLiteConnection);
    }
}
