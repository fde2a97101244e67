/*
 * Captures SQL, an id and an Int generation; invoking casts the argument to SQLiteConnection and
 * forwards them to resetWorkSpecNextScheduleTimeOverrideLambda46.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda3(public val sql: String, public val id: String, public val generation: Int) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.resetWorkSpecNextScheduleTimeOverrideLambda46(sql, id, generation, connection as SQLiteConnection);
    }
}
