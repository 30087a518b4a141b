// Stand-in for the mail client's com.melletix.k9.Account (not served): an e-mail address with its
// incoming (store) and outgoing (transport) server URIs (see RemoteStore and Transport), saved in
// Preferences under "<uuid>.<key>".
package com.melletix.k9;

import android.content.SharedPreferences;

import com.melletix.k9.mail.Transport;
import com.melletix.k9.mail.store.RemoteStore;

public class Account {
    private final String uuid;
    private String email;
    private String name;
    private String storeUri;
    private String transportUri;
    private boolean enabled;

    Account(String uuid) {
        this.uuid = uuid;
    }

    static Account load(Preferences preferences, String uuid) {
        SharedPreferences s = preferences.storage;
        if (!s.contains(uuid + ".email")) {
            return null;
        }
        Account a = new Account(uuid);
        a.email = s.getString(uuid + ".email", null);
        a.name = s.getString(uuid + ".name", null);
        a.storeUri = s.getString(uuid + ".storeUri", null);
        a.transportUri = s.getString(uuid + ".transportUri", null);
        a.enabled = s.getBoolean(uuid + ".enabled", false);
        return a;
    }

    public void save(Preferences preferences) {
        preferences.storage.edit()
                .putString(uuid + ".email", email)
                .putString(uuid + ".name", name)
                .putString(uuid + ".storeUri", storeUri)
                .putString(uuid + ".transportUri", transportUri)
                .putBoolean(uuid + ".enabled", enabled)
                .apply();
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public String getTransportUri() {
        return transportUri;
    }

    public void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RemoteStore getRemoteStore() {
        return new RemoteStore(RemoteStore.decodeStoreUri(storeUri));
    }

    public Transport getTransport() {
        return new Transport(Transport.decodeTransportUri(transportUri));
    }
}
