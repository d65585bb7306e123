/*
 * Realm object that pairs an account email with a linked Level record; unlike the other models it
 * does not implement Parcelable.
 */
package com.solrelix.dottery.android.realm.model;

import io.realm.RealmObject;
import io.realm.UserAccountRealmProxyInterface;

public class UserAccount extends RealmObject implements UserAccountRealmProxyInterface {

	public String email;

	public Level level;

	@Override
	public String realmGet$email() {
		return email;
	}

	public void realmSet$email(String email) {
		this.email = email;
	}

	@Override
	public Level realmGet$level() {
		return level;
	}

	@Override
	public void realmSet$level(Level level) {
		this.level = level;
	}
}
