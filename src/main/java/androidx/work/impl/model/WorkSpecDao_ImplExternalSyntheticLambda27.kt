/*
 * Captures SQL and an id; invoking casts the argument to SQLiteConnection and passes all three to
 * incrementGenerationLambda50.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda27(public val sql: String, public val id: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.incrementGenerationLambda50(sql, id, connection as SQLiteConnection);
    }
}
