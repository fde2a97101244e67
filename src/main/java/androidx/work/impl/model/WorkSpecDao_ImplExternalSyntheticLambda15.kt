/*
 * Captures the DAO and a WorkSpec; invoking casts the argument to SQLiteConnection and passes all
 * three to updateWorkSpecLambda1, with no SQL string captured.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda15(public val dao: WorkSpecDao_Impl, public val workSpec: WorkSpec) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.updateWorkSpecLambda1(dao, workSpec, connection as SQLiteConnection);
    }
}
