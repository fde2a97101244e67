/*
 * Captures SQL, a name and the DAO; invoking casts the argument to SQLiteConnection and forwards
 * them to getWorkStatusPojoLiveDataForNameLambda16.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda33(public val sql: String, public val name: String, public val dao: WorkSpecDao_Impl) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getWorkStatusPojoLiveDataForNameLambda16(sql, name, dao, connection as SQLiteConnection);
    }
}
