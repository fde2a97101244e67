/*
 * Captures SQL and a name; invoking casts the argument to SQLiteConnection and passes all to
 * getUnfinishedWorkWithNameLambda20.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda12(public val sql: String, public val name: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getUnfinishedWorkWithNameLambda20(sql, name, connection as SQLiteConnection);
    }
}
