/*
 * Captures SQL and an id; invoking casts the argument to SQLiteConnection and forwards them to
 * resetWorkSpecRunAttemptCountLambda44.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda16(public val sql: String, public val id: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.resetWorkSpecRunAttemptCountLambda44(sql, id, connection as SQLiteConnection);
    }
}
