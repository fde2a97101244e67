/*
 * Captures SQL, an id list and the DAO; invoking casts the argument to SQLiteConnection and
 * forwards them to getWorkStatusPojoFlowDataForIdsLambda11.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda13(public val sql: String, public val ids: List<String>, public val dao: WorkSpecDao_Impl) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getWorkStatusPojoFlowDataForIdsLambda11(sql, ids, dao, connection as SQLiteConnection);
    }
}
