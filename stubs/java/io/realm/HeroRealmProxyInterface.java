// Stand-in for Realm's generated accessor interface of the Hero model (Realm is not served).
package io.realm;

public interface HeroRealmProxyInterface {
    String realmGet$type();
    void realmSet$type(String type);
    int realmGet$id();
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$imageUrl();
    void realmSet$imageUrl(String imageUrl);
}
