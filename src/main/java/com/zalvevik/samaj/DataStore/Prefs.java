package com.zalvevik.samaj.DataStore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. MyApplication calls init once; after that every
 * screen reads and writes through Prefs.get(). Flags are stored as 0/1 and read back as booleans.
 */
public class Prefs {
    private static Prefs instance;
    private final SharedPreferences prefs;

    private Prefs(Context context) {
        prefs = context.getSharedPreferences("samaj_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new Prefs(context.getApplicationContext());
    }

    public static Prefs get() {
        return instance;
    }

    public String getUid() {
        return prefs.getString("uid", null);
    }

    public void setUid(String uid) {
        prefs.edit().putString("uid", uid).apply();
    }

    public String getSid() {
        return prefs.getString("sid", null);
    }

    public void setSid(String sid) {
        prefs.edit().putString("sid", sid).apply();
    }

    /**
     * True once a samaj has been chosen and entered.
     */
    public boolean getLoggedIn() {
        return prefs.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public boolean isAdmin() {
        return prefs.getInt("isAdmin", 0) == 1;
    }

    public void setIsAdmin(int isAdmin) {
        prefs.edit().putInt("isAdmin", isAdmin).apply();
    }

    public boolean isApproved() {
        return prefs.getInt("isApproved", 0) == 1;
    }

    public void setIsApproved(int isApproved) {
        prefs.edit().putInt("isApproved", isApproved).apply();
    }

    public boolean isDeveloper() {
        return prefs.getInt("isDeveloper", 0) == 1;
    }

    public void setIsDeveloper(int isDeveloper) {
        prefs.edit().putInt("isDeveloper", isDeveloper).apply();
    }

    public boolean getApprovedAcknowledged() {
        return prefs.getInt("approvedAcknowledged", 0) == 1;
    }

    public void setApprovedAcknowledged(int acknowledged) {
        prefs.edit().putInt("approvedAcknowledged", acknowledged).apply();
    }

    public int getMsid() {
        return prefs.getInt("msid", 0);
    }

    public void setMsid(int msid) {
        prefs.edit().putInt("msid", msid).apply();
    }

    public String getFirebaseID() {
        return prefs.getString("firebaseID", null);
    }

    public void setFirebaseID(String firebaseID) {
        prefs.edit().putString("firebaseID", firebaseID).apply();
    }

    /**
     * Drops the roles held in the previous samaj, so nothing is granted before the new samaj's
     * permissions arrive. The uid, sid, msid and firebase id stay.
     */
    public void resetSamajDetails() {
        prefs.edit().putInt("isAdmin", 0).putInt("isApproved", 0).putInt("isDeveloper", 0).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
