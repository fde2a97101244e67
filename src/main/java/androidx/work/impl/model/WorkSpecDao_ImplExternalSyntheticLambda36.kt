/*
 * Captures SQL, a name and the DAO; invoking casts the argument to SQLiteConnection and forwards
 * them to getWorkStatusPojoForNameLambda15.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda36(public val sql: String, public val name: String, public val dao: WorkSpecDao_Impl) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getWorkStatusPojoForNameLambda15(sql, name, dao, connection as SQLiteConnection);
    }
}
