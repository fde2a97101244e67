/*
 * Captures SQL, stopReason and id, then casts the invoked argument to SQLiteConnection and
 * forwards all four to setStopReasonLambda51.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda1(public val sql: String, public val stopReason: Int, public val id: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.setStopReasonLambda51(sql, stopReason, id, connection as SQLiteConnection);
    }
}
