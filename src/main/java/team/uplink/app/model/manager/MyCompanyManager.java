/*
 * Holds company connection settings as a lazily created singleton. The constructor loads the name,
 * secret key and base URL from default shared preferences once. The setters for the secret key and
 * base URL update the field and persist it with apply, which writes in the background. getName,
 * getPrefix and getBrokerHostName return fixed strings and ignore the stored values.
 */
package team.uplink.app.model.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import team.uplink.app.MyApplication;

public class MyCompanyManager {

    private static MyCompanyManager sMyCompanyManager = null;

    private SharedPreferences mPrefs;

    private String mName;
    private String mSecretKey;
    private String mBaseUrl;

    private MyCompanyManager(){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());

        // A missing key gives "" for the name but null for the secret key and base URL, so callers
        // of those getters must handle null.
        mName = mPrefs.getString("c_name", "");
        mSecretKey = mPrefs.getString("c_secret_key", null);
        mBaseUrl = mPrefs.getString("c_base_url", null);
    }

    public static MyCompanyManager getInstance(){
        if(sMyCompanyManager == null)
            sMyCompanyManager = new MyCompanyManager();

        return sMyCompanyManager;
    }

    /**
     * Clearing the instance makes the next getInstance rebuild it and reload the preferences.
     */
    private static void reset(){
        sMyCompanyManager = null;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public void setSecretKey(String secretKey) {
        mSecretKey = secretKey;

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("c_secret_key", mSecretKey);
        editor.apply();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("c_base_url", mBaseUrl);
        editor.apply();
    }

    public String getName() {
        return "insider";
    }

    // The company name is fixed; setting it has no effect
    public void setName(String name) {
    }

    public String getPrefix() {

        return "team.uplink.app.raiba_gr.";
    }

    public String getBrokerHostName(){
        return "broker.example";
    }

    // --------------------------------------------------------------------------------------------
}
