// Stand-in for Realm's generated accessor interface of the UserAccount model, under the name the model imports.
package io.realm;

import com.solrelix.dottery.android.realm.model.Level;

public interface x {
    String realmGet$email();
    Level realmGet$level();
    void realmSet$level(Level level);
}
