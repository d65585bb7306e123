// Stand-in for Realm's generated accessor interface of the Filter model (Realm is not served).
package io.realm;

public interface FilterRealmProxyInterface {
    String realmGet$heroName();
    void realmSet$heroName(String heroName);
    int realmGet$heroId();
    void realmSet$heroId(int heroId);
    String realmGet$imageUrl();
    void realmSet$imageUrl(String imageUrl);
}
