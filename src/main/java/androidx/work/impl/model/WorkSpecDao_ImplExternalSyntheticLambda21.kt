/*
 * Captures SQL, a Long overrideTime and an id; invoking casts the argument to SQLiteConnection and
 * forwards all to setNextScheduleTimeOverrideLambda45.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda21(public val sql: String, public val overrideTime: Long, public val id: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.setNextScheduleTimeOverrideLambda45(sql, overrideTime, id, connection as SQLiteConnection);
    }
}
