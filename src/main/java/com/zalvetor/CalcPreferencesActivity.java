/*
 * Shows the settings screen from the preferences XML and keeps each list preference's summary
 * showing its chosen entry, with this activity acting as both click and change listener. A locale
 * change sets the default locale and resource configuration, then restarts the activity with its
 * own intent so onCreate rebuilds the screen in the new language. Clicks either open the store
 * page or finish with a result code for the launching activity. openMarketOnClick chooses between
 * these two click paths.
 */
package com.zalvetor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import java.util.Locale;

public class CalcPreferencesActivity extends PreferenceActivity 
	implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{
	
	ListPreference anglePref;
	ListPreference localePref;
	ListPreference numberFormatPref;
	Preference helpTranslatePref;
	Preference contactUsPref;
	Preference removeAdsPref;
	
	/**
	 * While false, onPreferenceClick skips the store and finishes with a result code instead.
	 */
	boolean openMarketOnClick = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR  );
		addPreferencesFromResource(R.xml.preferences);
		Intent intent;
		
		// find the preferences
		removeAdsPref = findPreference("removeAds");
		anglePref = (ListPreference)findPreference("angleType");
		localePref = (ListPreference)findPreference("locale");
		helpTranslatePref = findPreference("helpTranslate");
		contactUsPref = findPreference("contactus");		
		numberFormatPref = (ListPreference) findPreference("numberFormat");

		// remove the remove ads preference if we're in GracePeriod mode
		if (getIntent().getBooleanExtra("GracePeriod",false))
		{
		    // With the GracePeriod extra the remove-ads item is dropped from its category, so it
		    // never gets a click listener.
		    PreferenceGroup group = (PreferenceGroup) findPreference("pcategory");
			group.removePreference(removeAdsPref);
		}
		// set on click listener in case we're not in GracePeriod mode
		else
		{
		    removeAdsPref.setOnPreferenceClickListener(this);
		}
		
		// update the intent with correct website
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.getlocalization.com/sampleuser"));
		// With no click listener attached, the preference starts this intent when tapped, opening
		// the translation site in a browser.
		helpTranslatePref.setIntent(intent);
		
		if(anglePref != null && localePref != null)
		{
			// Summaries start as the stored entries; onPreferenceChange keeps them current
			// afterwards.
			anglePref.setSummary(anglePref.getEntry());
			localePref.setSummary(localePref.getEntry());
			numberFormatPref.setSummary(numberFormatPref.getEntry());
			contactUsPref.setOnPreferenceClickListener(this);
			anglePref.setOnPreferenceChangeListener(this);
			localePref.setOnPreferenceChangeListener(this);
			numberFormatPref.setOnPreferenceChangeListener(this);
			
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		ListPreference listpref = (ListPreference)preference;
		listpref.setSummary(listpref.getEntry());
		// The stored value is not updated until this listener returns true, so getEntry still
		// gives the old entry; this line overwrites it with the entry matching newValue.
		listpref.setSummary(listpref.getEntries()[ listpref.findIndexOfValue( newValue.toString()) ]);
		
		// if LOCALE changed honor the setting
		if (preference.getKey().equals("locale"))
		{
			Locale locale;
			String localeString = newValue.toString();
			 // Chinese codes map to platform constants, because new Locale("zh_CN") would treat
			 // the whole string as a language code.
			 if (localeString.startsWith("zh")) // handle chinese
			 {
				 locale = null; // to be initialzied below
				 if (localeString.equals("zh_CN")) locale = Locale.SIMPLIFIED_CHINESE;
				 if (localeString.equals("zh_TW")) locale = Locale.TRADITIONAL_CHINESE;
			 }
			 else
			 {
				 // handle the automatic case (passed thru the contex intent)
				 if (localeString.equals("auto"))
						 localeString = getIntent().getStringExtra("auto");
				 // handle all other languages
				 locale = new Locale(localeString);
			 }
			 // Locale.setDefault comes first, then the base context's resources are reconfigured,
			 // so strings loaded after the restart use the new language.
			 Locale.setDefault(locale);
			 Configuration config = new Configuration();
			 config.locale = locale;
			 getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			 // restart activity (the setting will be reloaded by onCreate)
			 Intent intent = getIntent();
			 finish();
			 startActivity(intent);			 
		}
		// if contact us was chosen launch the correct program
		else if (preference.getKey().equals("contactus"))
		{
			listpref.setSummary("");
			Intent intent;
			if (newValue.equals("Facebook"))
			{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000001"));
				try
				{
					// If no app handles the app-scheme link, startActivity throws and the web
					// address is tried instead.
					startActivity(intent);
				}
				catch (Exception e2)
				{
					try {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleApp"));
						startActivity(intent);
					}
					catch (Exception e3) {	}
				}
			}
			else if (newValue.equals("Twitter"))
			{
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=SampleApp"));
					startActivity(intent);
				}
				catch (Exception e)
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/SampleApp"));
					startActivity(intent);
				}
			}
			else 
			{
				new AlertDialog.Builder(this)
				.setTitle("test")
				.show();
			}

		}
		// Returning true lets the preference store newValue.
		return true;
		

		
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (openMarketOnClick)
		{
			try {
				// The store-app link is tried first; if it throws, the web store page is tried,
				// and finally finishes the activity in every case.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalvetor"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
		                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				startActivity(intent);
			}
			catch (Exception e)
			{	
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.zalvetor"));
				    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				    startActivity(intent);
		    	}
		    	catch (Exception e3)
		    	{
		    		// do nothing
		    	}
			}
	        finally
	        {
	        	finish();
	        }
		}
		else
		{
			// Result 1 means remove ads and 2 means contact us; any other key finishes with no
			// result set.
			if (preference.getKey().equals("removeAds"))
				setResult(1);
			else if (preference.getKey().equals("contactus"))
				setResult(2);
			
	    	finish();
		}
    	return true;
	  
	}
	
	@Override
	public void onStart() {
	  // Each start reports this screen to the application's tracking.
	  super.onStart();
	  ((ZalveTor)getApplication()).trackScreen("Preference");
	}

}
