/*
 * Lets the user keep several named settings profiles in the private "profiles" preferences file,
 * where each key is a profile name and its boolean value marks it active. onCreateView fills an
 * empty file with an active "default" entry, then builds a single-choice list from the file's
 * keys, and onViewCreated checks the active profile's row. Adding and deleting change the file and
 * the adapter together. When the view is destroyed, a changed check is saved as the only active
 * flag, the settings store switches to that profile's file, and codecs are reloaded.
 */
package unique.packagename.settings.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.Map;

import unique.packagename.BaseScreenListFragment;
import unique.packagename.VippieApplication;
import unique.packagename.codec.CodecPreferences;

public final class ProfileListFragment extends BaseScreenListFragment
{
	EditText nameInput;
	/**
	 * Holds the profile names shown in the list; each add or remove here is paired with the same
	 * change in the preferences file, so list positions and stored keys stay in step.
	 */
	ArrayAdapter<String> profilesAdapter;
	ActiveProfile profileHelper;
	private View addButton;

	@Override
	public String getTitle(Context context)
	{
		return context.getString(R.string.settings_profiles);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.profile_activity, container, false);
		nameInput = (EditText) view.findViewById(R.id.profile_name);
		addButton = view.findViewById(R.id.profile_add);
		addButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String profileName = nameInput.getText().toString();
				// Blank input is ignored, and the text box is cleared only after a name has been
				// stored.
				if (!TextUtils.isEmpty(profileName))
				{
					// New profiles are added inactive
					Editor editor = getActivity().getSharedPreferences("profiles", Context.MODE_PRIVATE).edit();
					editor.putBoolean(profileName, false);
					editor.commit();
					profilesAdapter.add(profileName);
					nameInput.setText("");
				}
			}
		});
		
		profileHelper = new ActiveProfile();
		Context context = getActivity();
		// Profile names mapped to their active flag
		SharedPreferences profilesStorage = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
		// If no profiles, set an active profile
		if (profilesStorage.getAll().isEmpty())
		{
			// With the file empty no key is true, so this returns "default", which is then stored
			// as the active profile.
			String activeProfile = ActiveProfile.getActiveProfileName(context);
			Editor editor = profilesStorage.edit();
			// Set default profile as active
			editor.putBoolean(activeProfile, true);
			editor.commit();
		}
		Map<String, ?> profiles = profilesStorage.getAll();
		// Row order is whatever order the key set from getAll yields.
		profilesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, new ArrayList<String>(profiles.keySet()));
		setListAdapter(profilesAdapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Register context menu to allow deleting profiles
		registerForContextMenu(getListView());
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Set active profile check
		String active = ActiveProfile.getActiveProfileName(getActivity());
		// For example, with rows [default, work] and work stored as true, position 1 is checked.
		int activeIndex = profilesAdapter.getPosition(active);
		getListView().setItemChecked(activeIndex, true);
	}

	@Override
	public void onDestroyView()
	{
		String active = ActiveProfile.getActiveProfileName(getActivity());
		int newActiveIndex = getListView().getCheckedItemPosition();
		String newActive = profilesAdapter.getItem(newActiveIndex);
		// Nothing is written unless the checked row differs from the stored active profile.
		if(!active.equals(newActive))
		{
			Context context = getActivity();
			// Save new active profile.
			SharedPreferences profilesStorage = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
			Editor editor = profilesStorage.edit();
			for (String profileName : profilesStorage.getAll().keySet())
			{
				// Every stored name is rewritten so that the chosen one is true and the rest are
				// false, which is what the scan for the first true flag in getActiveProfileName
				// relies on.
				editor.putBoolean(profileName, newActive.equals(profileName));
			}
			// Then, for a chosen profile "work", the settings store uses the file name
			// "settings_work" and codecs are loaded for it.
			editor.commit();
			// Switch settings to the new profile.
			VippieApplication.getSettings().getPreferenceStore().setFileName("settings_" + newActive);
			// Load new profile codecs
			new CodecPreferences().loadCodecs(context);
		}
		super.onDestroyView();
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		// Item id 0 is the one handled by case 0 in onContextItemSelected.
		menu.add(0, 0, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = true;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId())
		{
			case 0:
				int checkedPosition = getListView().getCheckedItemPosition();
				// The checked row is the profile that will become active, so it cannot be deleted.
				if (checkedPosition != info.position)
				{
					String profileName = profilesAdapter.getItem(info.position);
					Editor editor = getActivity().getSharedPreferences("profiles", Context.MODE_PRIVATE).edit();
					editor.remove(profileName);
					editor.commit();
					profilesAdapter.remove(profileName);
					// Removing a row above the checked one moves the checked row up by one; for
					// example, with row 3 checked, deleting row 1 checks row 2 again.
					if (checkedPosition > info.position)
					{
						getListView().setItemChecked(checkedPosition - 1, true);
					}
				}
				else
				{
					Toast.makeText(getActivity(), "Cannot remove currently selected profile", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				// Any other item id is passed to the base class.
				result = super.onContextItemSelected(item);
				break;
		}
		return result;
	}
}
