/*
 * A preference screen that edits one custom-notification policy: a switch, call and message tones,
 * message light colour, and call and message vibration. onCreate must run its steps in order. The
 * policy keys come from the intent, the preferences are looked up, and then the policy is loaded
 * and copied into SharedPreferences and the widgets. Later edits arrive through the change
 * listeners and are copied back into the in-memory Policy fields. The policy is written only when
 * finish runs. onPostCreate and onPreferenceTreeClick insert a white-styled Toolbar into the main
 * screen and into nested screen dialogs.
 */
package unique.packagename.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BasePreferenceActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.settings.preference.VibrationPreference;
import unique.packagename.util.StringUtils2;

public class CustomNotifications extends BasePreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {

	/**
	 * Built from the launching intent and passed to SqlitePolicyDao to choose which policy to
	 * load.
	 */
	protected Policy.FetchValues fetchValues;

	public CheckBoxPreference useCustomPref;
	public RingtonePreference messageTonePref;
	public RingtonePreference callTonePref;
	public Preference callCategoryPref;
	public Preference messageCategoryPref;
	public ListPreference messageLightPref;
	public VibrationPreference messageVibrationPref;
	public VibrationPreference callVibrationPref;

	public SharedPreferences prefs;
	public Policy policy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getPreferencesResId());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fetchPolicyValues();
		findPreferences();
		bindListeners();
		applyPolicy();
	}

	/**
	 * Overridable, together with getToolbarTitle, to reuse this screen with a different preference
	 * XML.
	 */
	public int getPreferencesResId() {	
		return R.xml.contact_info_custom_notifications;
	}

	@Override
	protected void onStart() {
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	public void findPreferences() {
		PreferenceScreen pref = this.getPreferenceScreen();
		messageTonePref = (RingtonePreference) pref.findPreference("custom_notifications_message_tone");
		callTonePref = (RingtonePreference) pref.findPreference("custom_notifications_call_tone");
		// Only this preference is null-checked in later code, so any of the others missing from
		// the XML would fail on first use.
		useCustomPref = (CheckBoxPreference) pref.findPreference("use_custom_notifications");
		useCustomPref.setOnPreferenceClickListener(this);

		callCategoryPref = pref.findPreference("custom_notifications_call_category");
		messageCategoryPref = pref.findPreference("custom_notifications_message_category");
		messageLightPref = (ListPreference) pref.findPreference("custom_notifications_message_light");
		messageVibrationPref = (VibrationPreference) pref.findPreference("custom_notifications_message_vibration");
		callVibrationPref = (VibrationPreference) pref.findPreference("custom_notifications_call_vibration");
	}

	public void bindListeners() {
		messageTonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Editor editor = prefs.edit();
				editor.putString(messageTonePref.getKey(), String.valueOf(newValue));
				editor.commit();

				onMessageToneChanged();
				return false;
			}
		});

		callTonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Editor editor = prefs.edit();
				editor.putString(callTonePref.getKey(), String.valueOf(newValue));
				editor.commit();
				onCallToneChanged();
				return false;
			}
		});
		if (useCustomPref != null) {
			useCustomPref.setOnPreferenceClickListener(this);
		}

	}

	/**
	 * Loads the stored policy and overwrites the preference values with it. What the screen shows
	 * is therefore always the policy's values, whatever was left in SharedPreferences before.
	 */
	public void applyPolicy() {
		policy = new SqlitePolicyDao().loadPolicy(fetchValues);
		Editor editor = prefs.edit();
		writeValues(editor);
		editor.commit();

		// Policy type 1 loses the whole call category, so only message settings can be edited.
		if (policy.type == 1) {

			getPreferenceScreen().removePreference(callCategoryPref);
		}

		refreshSummaries();

	}

	/**
	 * Tone values go through the editor, because the summaries read them from prefs. Light and
	 * vibration are set on their preferences directly.
	 */
	public final void writeValues(Editor editor) {
		if (useCustomPref != null) {
			editor.putBoolean(useCustomPref.getKey(), policy.enableCustomNotification);
			useCustomPref.setChecked(policy.enableCustomNotification);
			// With custom notifications off, both categories are greyed out to match the switch.
			setCategoriesEnabled(policy.enableCustomNotification);
		}
		editor.putString(callTonePref.getKey(), policy.callRingtone);
		editor.putString(messageTonePref.getKey(), policy.messageRingtone);
		messageLightPref.setValue(policy.messageLightColorHex);
		messageVibrationPref.setVibrationType(policy.messageVibrate);
		callVibrationPref.setVibrationType(policy.callVibrate);
	}

	public void refreshSummaries() {
		updateCallToneSummary();
		updateMessageToneSummary();
		updateLightSummary();
		updateMessageVibrationSummary();
		updateCallVibrationSummary();
	}

	private void updateLightSummary() {
		CharSequence lightColor = messageLightPref.getEntry();
		// A light value with no matching list entry, or an empty one, is shown as the "none"
		// string.
		if (StringUtils2.isEmpty(lightColor)) {
			lightColor = this.getString(R.string.messages_light_string_none);
		}
		messageLightPref.setSummary(lightColor);
	}

	private void updateMessageVibrationSummary() {
		messageVibrationPref.setSummary(messageVibrationPref.getEntry());
	}

	private void updateCallVibrationSummary() {
		callVibrationPref.setSummary(callVibrationPref.getEntry());
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (messageTonePref.getKey().equals(key)) {
			onMessageToneChanged();
		} else if (callTonePref.getKey().equals(key)) {
			onCallToneChanged();
		} else if (useCustomPref.getKey().equals(key) && useCustomPref != null) {
			setCategoriesEnabled(useCustomPref.isChecked());
			policy.enableCustomNotification = useCustomPref.isChecked();
		}
		return false;
	}

	/**
	 * Takes the tone from prefs, falling back to the system default ringtone, so the summary and
	 * policy.callRingtone always agree.
	 */
	private void onCallToneChanged() {
		updateCallToneSummary();
		policy.callRingtone = getCallTone();
	}

	private void onMessageToneChanged() {
		updateMessageToneSummary();
		policy.messageRingtone = getMessageTone();
	}

	private void setCategoriesEnabled(boolean enable) {
		messageCategoryPref.setEnabled(enable);
		callCategoryPref.setEnabled(enable);

	}

	private void updateCallToneSummary() {
		String callTone = getCallTone();
		callTonePref.setSummary(getRingtoneTitle(callTone));
	}

	/**
	 * With no stored value, this returns the system default ringtone URI as a string.
	 * getMessageTone falls back to the default notification sound instead.
	 */
	private String getCallTone() {
		return prefs.getString(callTonePref.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
	}

	private void updateMessageToneSummary() {
		String messageTone = getMessageTone();
		messageTonePref.setSummary(getRingtoneTitle(messageTone));
	}

	private String getMessageTone() {
		return prefs.getString(messageTonePref.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
	}

	/**
	 * An empty URI maps to the silent label. A URI that RingtoneManager cannot resolve gives an
	 * empty title.
	 */
	public final String getRingtoneTitle(String ringtoneUri) {
		String ringtoneTitle = "";
		if (ringtoneUri.equals("")) {
			ringtoneTitle = getString(R.string.contact_info_custom_notifications_silent);
		} else {
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));
			if (ringtone != null) {
				ringtoneTitle = ringtone.getTitle(this);
			}
		}
		return ringtoneTitle;
	}

	public void fetchPolicyValues() {
		Intent intent = getIntent();
		fetchValues = Policy.FetchValues.fromIntent(intent);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (messageTonePref.getKey().equals(key)) {
			onMessageToneChanged();
		} else if (callTonePref.getKey().equals(key)) {
			onCallToneChanged();
		} else if (messageLightPref.getKey().equals(key)) {
			updateLightSummary();
			policy.messageLightColorHex = messageLightPref.getValue();
		} else if (messageVibrationPref.getKey().equals(key)) {
			updateMessageVibrationSummary();
			policy.messageVibrate = messageVibrationPref.getVibrationType();
		} else if (callVibrationPref.getKey().equals(key)) {
			updateCallVibrationSummary();
			policy.callVibrate = callVibrationPref.getVibrationType();
		}
	}

	@Override
	public void finish() {
		// Saving here covers any exit that goes through finish, including the toolbar back arrow.
		policy.save();
		super.finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostCreate(Bundle bundle) {
		super.onPostCreate(bundle);
		final Toolbar toolbar;

		// On API 14 and up, the list's third ancestor is taken as a vertical LinearLayout, and the
		// toolbar is inserted as its first child.
		if (Build.VERSION.SDK_INT >= 14) {
			LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
			toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
			root.addView(toolbar, 0);
		} else {
			// On older APIs, the content root is cleared and the list is re-added, padded down by
			// the action-bar height. The toolbar is added after it, so it is drawn over that
			// padding at the top.
			ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
			ListView content = (ListView) root.getChildAt(0);
			root.removeAllViews();
			toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
			int height;
			TypedValue tv = new TypedValue();
			// The height comes from the theme's actionBarSize. If the attribute does not resolve,
			// the toolbar's own current height is used.
			if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
				height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			} else {
				height = toolbar.getHeight();
			}
			content.setPadding(0, height, 0, 0);
			root.addView(content);
			root.addView(toolbar);
		}
		styleToolbar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View o) {
				finish();
			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		if (preference instanceof PreferenceScreen) {
			try {
				final PreferenceScreen internalPreferenceScreen = (PreferenceScreen) preference;
				final Toolbar toolbar;
				final Dialog dialog = internalPreferenceScreen.getDialog();

				if (Build.VERSION.SDK_INT >= 14) {
					// Inside the dialog the list's direct parent is used, one level up rather than
					// the three used for the activity.
					LinearLayout root = (LinearLayout) dialog.findViewById(android.R.id.list).getParent();
					toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
					root.addView(toolbar, 0);
				} else {
					ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
					ListView content = (ListView) root.getChildAt(0);
					root.removeAllViews();
					toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
					int height;
					TypedValue tv = new TypedValue();
					if (this.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
						height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
					} else {
						height = toolbar.getHeight();
					}
					content.setPadding(0, height, 0, 0);

					root.addView(content);
					root.addView(toolbar);
				}
				toolbar.setTitle(internalPreferenceScreen.getTitle());

				styleToolbar(toolbar);

				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			} catch (NullPointerException e) {
				Log2.info("SettingsActivity the problem of creation Action bar", e);
			}
		}
		return false;
	}

	/**
	 * Tints the back-arrow drawable white with SRC_ATOP and sets a white title taken from
	 * getToolbarTitle.
	 */
	private void styleToolbar(final Toolbar toolbar) {
		Drawable drawable = getResources().getDrawable(R.drawable.toolbar_back_arrow);
		drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(drawable);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		toolbar.setTitle(getToolbarTitle());
	}

	public String getToolbarTitle() {
		return getString(R.string.contact_info_custom_notifications_title);
	}

	@Override
	public void onHeaderClick(PreferenceActivity.Header header, int position) {
		super.onHeaderClick(header, position);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
}
