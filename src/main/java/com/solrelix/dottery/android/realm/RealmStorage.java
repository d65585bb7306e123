/*
 * Wraps one Realm instance that the constructor opens, that every method shares and that close
 * releases. The Realm is bound to the thread that opened it. It keeps a single Filter row with the
 * chosen hero, stores heroes and reads them back grouped by attribute, and keeps the user's
 * account with its level. Writes run inside begin/commit pairs or transaction blocks. saveLevel
 * with an email chooses between an async insert of a new account and a synchronous update of the
 * stored one.
 */
package com.solrelix.dottery.android.realm;

import com.solrelix.dottery.android.realm.model.Filter;
import com.solrelix.dottery.android.realm.model.Hero;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.realm.model.UserAccount;
import com.solrelix.dottery.android.ui.chest.HeroAttribute;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmStorage {

    public Realm realm;

    public RealmStorage() {
        this.realm = Realm.getDefaultInstance();
    }

    public Filter getFilter(){
        // Only the first Filter is read, so Filter is treated as a single row; this returns null
        // when none is stored.
        return this.realm.where(Filter.class).findFirst();
    }

    public Filter setFilter(Hero hero){
        Filter filter = this.realm.where(Filter.class).findFirst();

        if(filter == null) {
            // copyToRealm must run inside a transaction. In this branch the returned filter is the
            // unmanaged object built here; the managed copy that copyToRealm returns is not kept.
            this.realm.beginTransaction();
            filter = new Filter();
            filter.realmSet$heroId(hero.realmGet$id());
            filter.realmSet$heroName(hero.realmGet$name());
            filter.realmSet$imageUrl(hero.realmGet$imageUrl());
            this.realm.copyToRealm(filter);
            this.realm.commitTransaction();
        } else {
            this.realm.beginTransaction();
            // Here filter is already managed, so these setters change the stored row directly and
            // need the open transaction.
            filter.realmSet$heroId(hero.realmGet$id());
            filter.realmSet$heroName(hero.realmGet$name());
            filter.realmSet$imageUrl(hero.realmGet$imageUrl());
            this.realm.copyToRealm(filter);
            this.realm.commitTransaction();
        }

        return filter;
    }

    public void removeFilter() {
        Filter filter = this.realm.where(Filter.class).findFirst();
        if(filter != null) {
            this.realm.beginTransaction();
            filter.deleteFromRealm();
            this.realm.commitTransaction();
        }
    }

    public void saveHeroes(ArrayList<Hero> heroes) {
        this.realm.beginTransaction();
        // Inserts or overwrites by primary key, so a hero that is already stored is replaced
        // rather than duplicated.
        this.realm.copyToRealmOrUpdate(heroes);
        this.realm.commitTransaction();
    }

    public ArrayList<Hero> getStrengthHeroes() {
        // Matches the type field against the enum constant's name; the heroes returned are live
        // Realm objects that stay usable only while this Realm is open. The two getters below
        // differ only in the constant.
        RealmResults<Hero> heroes = this.realm.where(Hero.class).equalTo("type", HeroAttribute.STRENGTH.name()).findAll();
        ArrayList<Hero> strengthHeroes = new ArrayList<>();
        if(heroes != null && !heroes.isEmpty()) {
            for (Hero hero : heroes) {
                strengthHeroes.add(hero);
            }
        }
        return strengthHeroes;
    }

    public ArrayList<Hero> getAgilityHeroes() {
        RealmResults<Hero> heroes = this.realm.where(Hero.class).equalTo("type", HeroAttribute.AGILITY.name()).findAll();
        ArrayList<Hero> agilityHeroes = new ArrayList<>();
        if(heroes != null && !heroes.isEmpty()) {
            for (Hero hero : heroes) {
                agilityHeroes.add(hero);
            }
        }
        return agilityHeroes;
    }

    public ArrayList<Hero> getIntelligenceHeroes() {
        RealmResults<Hero> heroes = this.realm.where(Hero.class).equalTo("type", HeroAttribute.INTELLIGENCE.name()).findAll();
        ArrayList<Hero> intelligenceHeroes = new ArrayList<>();
        if(heroes != null && !heroes.isEmpty()) {
            for (Hero hero : heroes) {
                intelligenceHeroes.add(hero);
            }
        }
        return intelligenceHeroes;
    }

    // Creates the account on first save, otherwise updates its stored level
    public void saveLevel(final Level level, final String email) {
        // createProfile is asynchronous, so on a first save the account is not yet visible when
        // this method returns.
        UserAccount account = this.realm.where(UserAccount.class).findFirst();
        if(account == null) {
            createProfile(email, level);
        } else {
            saveLevel(level);
        }
    }

    /**
     * Runs at once, so the change is visible when the method returns; it assumes an
     * account with a level already exists, otherwise the null dereference fails the transaction.
     */
    public void saveLevel(final Level level) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserAccount userAccount = realm.where(UserAccount.class).findFirst();
                // Copies the five values onto the stored level instead of replacing it, so the
                // account keeps the same level object.
                userAccount.realmGet$level().realmSet$value(level.realmGet$value());
                userAccount.realmGet$level().realmSet$currentXp(level.realmGet$currentXp());
                userAccount.realmGet$level().realmSet$maxXp(level.realmGet$maxXp());
                userAccount.realmGet$level().realmSet$bonusPoints(level.realmGet$bonusPoints());
                userAccount.realmGet$level().realmSet$xpChanged(level.realmGet$xpChanged());
            }
        });
    }

    public Level getLevel() {
        Level level = this.realm.where(Level.class).findFirst();
        // Never returns null: when no level is stored, a new default Level that is not stored is
        // returned.
        if (level == null) {
            level = new Level();
        }
        return level;
    }

    private void createProfile(final String email, final Level level) {
        this.realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserAccount userAccount = new UserAccount();
                userAccount.realmSet$email(email);
                // The level is attached to the managed copy returned here, because changes to the
                // unmanaged userAccount would not be saved.
                UserAccount liveUser = realm.copyToRealmOrUpdate(userAccount);
                liveUser.realmSet$level(realm.copyToRealm(level));
            }
        });
    }

    public void close() {
        this.realm.close();
    }

}
