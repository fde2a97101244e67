/*
 * Captures a SQL string; invoking casts the argument to SQLiteConnection and hands both to
 * getAllWorkSpecIdsLambda5.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda23(public val sql: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getAllWorkSpecIdsLambda5(sql, connection as SQLiteConnection);
    }
}
