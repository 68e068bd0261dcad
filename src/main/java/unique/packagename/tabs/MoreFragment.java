/*
 * Builds the side-drawer menu of the tabs screen: a profile avatar, a presence icon, a status
 * field, the user's name, and rows that open other screens or shut the app down. onCreateView
 * inflates the layout, wires the click rows and creates the presence indicator. onResume then
 * shows the avatar or waits for it, starts the single profile download through ProfileLoadTask,
 * and refreshes the status text, so it relies on statusEdit having been set in onCreateView.
 * ProfileLoadTask and onActivityResult both write the name into usernameView, and the
 * awaitingResult flag lets onStop close the drawer once an opened screen covers this one.
 */
package unique.packagename.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import com.jalvatra.log.Log2;

import org.json.JSONObject;

import unique.packagename.settings.SettingsProvider;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.dialer.HelpActivity;
import unique.packagename.dialer.PresenceIndicator;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.avatar.Sink;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.features.profile.ProfileApi;
import unique.packagename.features.profile.ProfileHolder;
import unique.packagename.features.profile.ProfileSource;
import unique.packagename.features.profile.UserProfile;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.search.UserAddActivity;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.settings.SettingsActivity;

/**
 * Фрагмент меню: профиль, статус и переходы к разделам приложения.
 */
public final class MoreFragment extends Fragment {

    /** Флаг того, что из меню был открыт другой экран */
    boolean awaitingResult;
    /**
     * Host activity, cast in onAttach; click handlers and onStop call its closeDrawer, so
     * attaching to any other activity type fails with a ClassCastException at the cast.
     */
    TabsFragmentActivity tabsActivity;
    @Override
    public final void onAttach(Activity activity) {
        tabsActivity = (TabsFragmentActivity) activity;
        super.onAttach(activity);

    }

    /**
     * Закрывает боковую панель, если из меню открывался другой экран
     */
    @Override
    public final void onStop() {
        // Runs when a screen opened from the menu hides this one; the flag is cleared first, so a
        // later stop with nothing opened leaves the drawer as it is.
        if(awaitingResult){
            awaitingResult = false;
            tabsActivity.closeDrawer();
        }
        super.onStop();
    }

    /**
     * Измененние статуса пользователя
     */
    EditText statusEdit;
    ImageView statusIcon;
    /** Контейнер метки никнейма */
    TextView usernameView;
    /** Данные профиля */
    UserProfile userProfile = null;
    @Override
    public final void onResume() {
        // getView is only used while the fragment is attached; the profile download and status
        // update further down run whether or not it is.
        if (isAdded()) {
            View view = getView();
            final FragmentActivity activity = getActivity();

            final ImageView avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
            final AvatarLoader avatarRenderer = AvatarLoader.getRenderer();
            // setAvatar returns false when there is no bitmap to show yet; in that case a Sink is
            // registered with the avatar manager, and only its close() does anything, acting as
            // the signal to load the bitmap again.
            if (!avatarRenderer.setAvatar(avatarImage, ProfileApi.loadAvatarBitmap())) {
                // No avatar yet, create a listener to wait for the image
                profileListener = new Sink() {
                    @Override
                    public void flush() {
                    }

                    @Override
                    public void write(String data) {
                    }

                    @Override
                    public void close() {
                        // The image view is touched only on the UI thread, and by the time the
                        // posted code runs the fragment may have been detached, which isAdded
                        // checks before the view is changed.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    final Bitmap loaded = ProfileApi.loadAvatarBitmap();
                                    avatarRenderer.setAvatar(avatarImage, loaded);
                                } else {
                                    Log2.error();
                                }
                            }
                        });
                    }
                };
                final AvatarManager mgr = VippieApplication.getSipManager().getAvatarManager();
                mgr.addListener(profileListener);
                mgr.runPendingTasks();
            }

            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final FragmentActivity current = getActivity();
                    // Marks that a screen was opened, so onStop closes the drawer; request code 15
                    // is matched in onActivityResult to pick up the edited name.
                    awaitingResult = true;
                    final Intent i = new Intent(current, MyProfileActivity.class);
                    startActivityForResult(i, 15);
                }
            });

        }
        // profileLoaded makes the download run once per fragment instance rather than on every
        // resume; it is set right after the task starts, before any result arrives.
        if (!profileLoaded) {
            profileTask = new ProfileLoadTask(this).execute();
            profileLoaded = true;
        }


        // Needs statusEdit from onCreateView; on each resume the current presence text replaces
        // whatever the field held.
        statusEdit.setText(ProfileHolder.getInstance().getPresenceText());
        super.onResume();
    }

    /** Индикатор присутствия  */
    private PresenceIndicator statusIndicator;
    /** Флаг того, загрузили мы профиль или нет */
    private Boolean profileLoaded = false;
    /** Слушатель загрузки аватара */
    private Sink profileListener;
    private AsyncTask<Void, Void, JSONObject> profileTask;

    @Override
    public final void onPause() {
        // Drops the avatar listener registered in onResume, so a paused fragment no longer reloads
        // the avatar; profileListener holds the Sink from the most recent resume that found no
        // avatar.
        VippieApplication.getSipManager().getAvatarManager().removeListener(profileListener);
        super.onPause();
    }



    private ProfileSource profileData = ProfileHolder.getInstance();
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.more_fragment, container, false);

        statusIcon = (ImageView) view.findViewById(R.id.avatar_status_icon);
        // The indicator draws into statusIcon; addListener here is paired with removeListener in
        // onDestroyView, and refresh shows the current state at once.
        statusIndicator = new PresenceIndicator(statusIcon);
        statusIndicator.addListener();
        statusIndicator.refresh();

        LinearLayout settings = (LinearLayout) view.findViewById(R.id.more_settings_click_receiver);
        LinearLayout tellFriend = (LinearLayout) view.findViewById(R.id.more_tell_friends_click_receiver);
        LinearLayout dialerRcvr = (LinearLayout) view.findViewById(R.id.more_dialer_click_receiver);
        LinearLayout topUp = (LinearLayout) view.findViewById(R.id.more_top_up_click_receiver);
        View viewTopUp = view.findViewById(R.id.more_top_up);

        LinearLayout helpRcvr = (LinearLayout) view.findViewById(R.id.more_help_click_receiver);

        View viewSearch = view.findViewById(R.id.more_search);
        LinearLayout search = (LinearLayout) view.findViewById(R.id.more_search_click_receiver);

        View viewExit = view.findViewById(R.id.more_exit);
        LinearLayout exitRcvr = (LinearLayout) view.findViewById(R.id.more_exit_click_receiver);

        RelativeLayout viewLogs = (RelativeLayout) view.findViewById(R.id.more_logs);
        View logsRcvr = view.findViewById(R.id.more_logs_click_receiver);

        View debugRcvr = view.findViewById(R.id.more_debug_click_receiver);
        RelativeLayout viewDebug = (RelativeLayout) view.findViewById(R.id.more_debug);

        // The dialer and settings rows close the drawer right away; the other rows that open
        // screens set awaitingResult instead and leave the closing to onStop.
        dialerRcvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent newActivity = new Intent(activity, DialerFragmentActivity.class);
                startActivity(newActivity);
                tabsActivity.closeDrawer();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(activity, SettingsActivity.class);
                startActivity(newActivity);
                tabsActivity.closeDrawer();
            }
        });
        topUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awaitingResult = true;
                Intent i = new Intent(activity, AccountFragmentActivity.class);
                startActivity(i);
            }
        });
        tellFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awaitingResult = true;
                final Intent newActivity = new Intent(activity, TellFriendActivity.class);
                startActivity(newActivity);
            }
        });
        helpRcvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awaitingResult = true;
                Intent i = new Intent(activity, HelpActivity.class);
                startActivity(i);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awaitingResult = true;
                Intent i = new Intent(activity, UserAddActivity.class);
                startActivity(i);
            }
        });

        // Shuts the application down before finishing the host activity.
        exitRcvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VippieApplication.shutdownApp();
                activity.finish();
            }
        });
        viewLogs.setVisibility(View.GONE); /**TODO: Убрать или проверить какой тут нужно показывать вью */
        viewDebug.setVisibility(View.GONE); /**TODO: Убрать или проверить какой тут нужно показывать вью */


        // The hint is the profile_my_status format string with the app name filled in as its
        // argument.
        String hint = String.format(getString(R.string.profile_my_status), getString(R.string.app_name));
        statusEdit = (EditText) view.findViewById(R.id.contact_info_status);
        // Made unfocusable so a tap does not start text editing; the click handler opens the
        // status dialog from MyProfileActivity instead.
        statusEdit.setFocusable(false);
        final SettingsProvider account = VippieApplication.getSettings();
        statusEdit.setText(account.getDisplayName());
        statusEdit.setHint(hint);
        statusEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log2.debug();
                openProfileEditor(statusEdit, activity);
            }
        });


        // имя пользователя (обновляется после редактирования профиля)
        usernameView = (TextView) view.findViewById(R.id.profile_top_username);

        // This presence text replaces the display name set a few lines above, and onResume sets it
        // again.
        statusEdit.setText(ProfileHolder.getInstance().getPresenceText());

        return view;
    }

    @Override
    public final void onDestroyView() {
        // Undoes the addListener from onCreateView, once for each view that was created.
        statusIndicator.removeListener();
        super.onDestroyView();

    }


    /**
     * context must be an Activity because it is cast before the dialog is shown; any other context
     * throws a ClassCastException.
     */
    public static void openProfileEditor(EditText editText, Context context) {
        MyProfileActivity.showStatusEditDialog(editText, (Activity) context);
    }

    @Override
    public final void onActivityResult(int request, int result, Intent intent) {
        super.onActivityResult(request, result, intent);

        // -1 is Activity.RESULT_OK, and only the profile screen opened from the avatar with
        // request code 15 is handled; both extras must be present, because isEmpty is called on
        // them.
        if (request == 15 && result == -1) {

            String txtName = intent.getStringExtra("SurName");
            String txtSurname = intent.getStringExtra("UserName");
            String text = "";

            // The "SurName" extra goes on the first line and the "UserName" extra on the second,
            // with a newline only when both are non-empty: "Ann" and "Lee" give "Ann\nLee", while
            // "" and "Lee" give "Lee".
            if (!txtName.isEmpty()) {
                text += intent.getStringExtra("SurName");
            }
            if (!txtName.isEmpty() && !txtSurname.isEmpty()) {
                text += "\n";
            }
            text += txtSurname;
            usernameView.setText(text);
        }
    }

}
