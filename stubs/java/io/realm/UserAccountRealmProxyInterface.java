// Stand-in for Realm's generated accessor interface of the UserAccount model (Realm is not served).
package io.realm;

import com.solrelix.dottery.android.realm.model.Level;

public interface UserAccountRealmProxyInterface {
    String realmGet$email();
    Level realmGet$level();
    void realmSet$level(Level level);
}
