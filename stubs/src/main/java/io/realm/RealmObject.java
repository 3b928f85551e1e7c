// Stands in for io.realm.RealmObject (Realm Java database): base of the stored model classes. An
// object is managed (a row of a Realm) once a Realm created or copied it.
package io.realm;

public abstract class RealmObject {
    Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        store.checkInTransaction();
        store.remove(this);
    }
}
