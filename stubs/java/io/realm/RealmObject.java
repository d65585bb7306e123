// Stand-in for Realm's RealmObject (Realm is not served): an object is managed once the in-memory Realm holds it.
package io.realm;

public abstract class RealmObject {

    Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        store.remove(this);
    }
}
