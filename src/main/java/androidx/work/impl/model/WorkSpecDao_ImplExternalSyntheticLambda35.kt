/*
 * Holds the DAO and an open connection, and is invoked with a map of String keys to String lists,
 * passed on to the tag-relationship fetcher.
 */
package androidx.work.impl.model

import androidx.collection.ArrayMap
import androidx.sqlite.SQLiteConnection

public class WorkSpecDao_ImplExternalSyntheticLambda35(public val dao: WorkSpecDao_Impl, public val connection: SQLiteConnection) : Function1<Any?, Any?> {
    /**
     * Erased generics mean only the ArrayMap itself is checked here; mismatched key or element
     * types fail later, not at this cast.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun invoke(map: Any?): Any? {
        return WorkSpecDao_Impl.__fetchRelationshipWorkTagAsjavaLangStringLambda52(dao, connection, map as ArrayMap<String, ArrayList<String>>);
    }
}
