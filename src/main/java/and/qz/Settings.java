/*
 * Shows the preferences declared in R.xml.settings, and getEntryName reads the name saved there
 * from the app's default shared preferences.
 */
package and.qz;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The settings screen, where the player enters the name sent with each score.
 */
public class Settings extends PreferenceActivity {
    //名前の設定キー
    private static final String KEY_ENTRY_NAME = "entry_name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    //登録名を取得する（未設定時は Info.NAME_NONE）
    public static String getEntryName(Context context) {
        String sName = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(KEY_ENTRY_NAME, "");
        // The stored text is not trimmed, so a name of only spaces is returned as it is.
        if (sName.length() == 0) {
            return Info.NAME_NONE;
        }
        return sName;
    }
}
