// Stands in for io.realm.exceptions.RealmMigrationNeededException (Realm Java database): the
// stored rows no longer fit the model classes.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
