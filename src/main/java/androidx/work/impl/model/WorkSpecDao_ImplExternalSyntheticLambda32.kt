/*
 * Unlike the connection-taking wrappers, this one already holds the DAO and an open connection and
 * is invoked with a map of String keys to Data lists.
 */
package androidx.work.impl.model

import androidx.collection.ArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.work.Data

public class WorkSpecDao_ImplExternalSyntheticLambda32(public val dao: WorkSpecDao_Impl, public val connection: SQLiteConnection) : Function1<Any?, Any?> {
    /**
     * Only the ArrayMap type is checked at runtime; wrong key or element types surface later,
     * inside the callee.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun invoke(map: Any?): Any? {
        return WorkSpecDao_Impl.__fetchRelationshipWorkProgressAsandroidxWorkDataLambda53(dao, connection, map as ArrayMap<String, ArrayList<Data>>);
    }
}
