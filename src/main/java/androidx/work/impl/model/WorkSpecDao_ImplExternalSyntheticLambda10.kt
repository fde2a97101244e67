/*
 * Captures SQL, a tag and the DAO; invoking casts the argument to SQLiteConnection and forwards
 * everything to getWorkStatusPojoFlowForTagLambda13.
 */
package androidx.work.impl.model

import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda10(public val sql: String, public val tag: String, public val dao: WorkSpecDao_Impl) : Function1<Any?, Any?> {
    public override fun invoke(connection: Any?): Any? {
        return WorkSpecDao_Impl.getWorkStatusPojoFlowForTagLambda13(sql, tag, dao, connection as SQLiteConnection);
    }
}
