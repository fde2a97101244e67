/*
 * Captures SQL, an id list and the DAO; invoking casts the argument to SQLiteConnection and
 * forwards them to getWorkStatusPojoLiveDataForIdsLambda10.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda29(public val sql: String, public val ids: List<String>, public val dao: WorkSpecDao_Impl) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getWorkStatusPojoLiveDataForIdsLambda10(sql, ids, dao, connection as SQLiteConnection);
    }
}
