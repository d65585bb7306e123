// Stand-in for Realm's generated accessor interface of the Level model (Realm is not served).
package io.realm;

public interface LevelRealmProxyInterface {
    int realmGet$bonusPoints();
    void realmSet$bonusPoints(int bonusPoints);
    int realmGet$currentXp();
    void realmSet$currentXp(int currentXp);
    int realmGet$maxXp();
    void realmSet$maxXp(int maxXp);
    int realmGet$value();
    void realmSet$value(int value);
    int realmGet$xpChanged();
    void realmSet$xpChanged(int xpChanged);
}
