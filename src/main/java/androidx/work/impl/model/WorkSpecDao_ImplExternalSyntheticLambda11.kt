/*
 * Captures SQL, an output Data value and an id, then casts the invoked argument to
 * SQLiteConnection and forwards them to setOutputLambda41.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection
import androidx.work.Data

public class WorkSpecDao_ImplExternalSyntheticLambda11(public val sql: String, public val output: Data, public val id: String) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.setOutputLambda41(sql, output, id, connection as SQLiteConnection);
    }
}
