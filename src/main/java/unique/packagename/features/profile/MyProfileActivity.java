/*
 * Drives the profile screen. onCreate wires each field to a helper listener, shows a progress
 * dialog while ProfileFetchTask loads the profile, and loads the cached avatar. Avatar changes go
 * from the camera or gallery through onActivityResult to the crop screen, and then to
 * AvatarUploadTask on a worker thread that reports back through uiHandler. Edits are recorded with
 * userProfile.markChanged. When userProfile.changed is set, finish returns the names to the caller
 * and onDestroy saves with ProfileSaveTask. The package-private fields are the screen state shared
 * with the helper classes.
 */
package unique.packagename.features.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageActivityNew;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.PresenceService;

import java.io.File;

import org.json.JSONObject;

import unique.packagename.AppDatabase;
import unique.packagename.BaseActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.PresenceIndicator;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.avatar.Sink;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.features.profile.dialogs.EmailDialog;
import unique.packagename.features.profile.dialogs.PasswordDialog;
import unique.packagename.features.profile.dialogs.VippieIdDialog;
import unique.packagename.registration.fragment.RegistrationModeListener;
import unique.packagename.registration.number.ChangeNumberFragment;
import unique.packagename.registration.number.OnChangeNumberResult;
import unique.packagename.ui.BaseDialog;
import unique.packagename.ui.DialogHolder;
import unique.packagename.ui.PresenceClickListener;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

/**
 * Displays user's personal data.
 * 
 */
public class MyProfileActivity extends BaseActionBarActivity implements
		RegistrationModeListener, OnChangeNumberResult {
	/**
	 * Request codes that onActivityResult switches on, so the four values must stay distinct.
	 * DETAILS_REQUEST_CODE is also reused by the DID number screen.
	 */
	private static final int GALLERY_AVATA_REQUEST_CODE = 13;
	private static final int CROP_AVATAR_REQUEST_CODE = 12;
	protected static final int DETAILS_REQUEST_CODE = 6;
	static final int IMAGE_CAPTURE_REQUEST_CODE = 11;

	/**
	 * Set just before the crop screen starts and read when its result arrives. Being static, it
	 * outlives any single activity instance within the process.
	 */
	private static Uri cropOutputUri;
	/**
	 * The avatar listeners set this to the camera target, and onActivityResult replaces it with
	 * the picked image for a gallery result.
	 */
	static Uri tempImageUri;
	protected ImageView avatarImage;
	private ImageView avatarStatusIcon;
	private TextView phoneNumberView;
	TextView vippieIdView;
	TextView emailView;
	EditText statusEdit;
	private LinearLayout profileDetailsSection;
	private LinearLayout accountDetailsSection;
	private LinearLayout didsDetailsSection;
	/**
	 * One progress dialog is shared by the profile fetch and the password requests. onStop
	 * dismisses it and sets it to null.
	 */
	ProgressDialog progressDialog;
	TextView passwordView;
	PasswordManager passwordManager;

	/**
	 * Stays null until ProfileFetchTask delivers a profile, so finish and onDestroy check for null
	 * before reading changed.
	 */
	UserProfile userProfile = null;
	/**
	 * Kept so the progress dialog's cancel and dismiss listeners can cancel the fetch.
	 */
	AsyncTask<Void, Void, JSONObject> profileTask;
	boolean profileChanged = false;

	private boolean avatarChanged = false;
	VippieIdDialog usernameDialog;
	EmailDialog emailDialog;
	PasswordDialog passwordDialog;
	Context context;
	private PresenceIndicator statusMonitor;
	private Sink connectionListener;

	/**
	 * Handler used to update the UI from non-UI thread.
	 */
	Handler uiHandler = new ProfileMessageHandler(this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_activity);
		context = this;

		avatarImage = (ImageView) findViewById(R.id.avatar_image);
		avatarImage.requestFocus();
		avatarStatusIcon = (ImageView) findViewById(R.id.avatar_status_icon);
		phoneNumberView = (TextView) findViewById(R.id.profile_your_number_val);
		setupPhoneNumberField();
		emailView = (TextView) findViewById(R.id.profile_email_val);
		emailView.setOnClickListener(new EmailClickListener(this));

		vippieIdView = (TextView) findViewById(R.id.profile_vippie_id_val);
		vippieIdView.setOnClickListener(new VippieIdOpenListener(this));

		String vippieId = getString(R.string.profile_vippie_id);
		String appName = getString(R.string.app_name);
		vippieId = String.format(vippieId, appName);
		vippieIdView.setHint(vippieId);

		statusEdit = (EditText) findViewById(R.id.profile_status);
		statusEdit.setOnClickListener(new StatusEditClickListener(this));

		profileDetailsSection = (LinearLayout) findViewById(R.id.profile_details_section);
		didsDetailsSection = (LinearLayout) findViewById(R.id.dids_details_section);
		accountDetailsSection = (LinearLayout) findViewById(R.id.account_details_section);

		passwordView = (TextView) findViewById(R.id.profile_password_val);

		String status = getString(R.string.profile_my_status, getString(R.string.app_name));
		statusEdit.setHint(status);

		// Password events come back through PasswordCallback, which moves each one onto the UI
		// thread.
		passwordManager = new PasswordManager(context, new PasswordCallback(this));

		// The dialog is shown before the fetch starts, so cancelling or dismissing it stops
		// profileTask.
		showProgressDialog();
		profileTask = new ProfileFetchTask(this).execute(new Void[0]);

		// avatar
		ImageView avatarWidget = avatarImage;

		// The entry order sets the indexes that AvatarOptionListener switches on: 0 is camera, 1
		// is gallery, 2 is delete.
		String[] items = { getString(R.string.profile_camera),
				getString(R.string.profile_phone),
				getString(R.string.date_delete) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.profile_select_image);
		builder.setAdapter(adapter, new AvatarOptionListener(this, avatarWidget));
		// Built once here and reused by AvatarClickListener on every tap.
		AlertDialog dialog = builder.create();

		avatarImage.setOnClickListener(new AvatarClickListener(this, dialog));

		profileDetailsSection.setOnClickListener(new DetailsClickListener(this));
		didsDetailsSection.setOnClickListener(new DidNumberClickListener(this));
		accountDetailsSection.setOnClickListener(new AccountClickListener(this));

		statusMonitor = new PresenceIndicator(avatarStatusIcon);
		statusMonitor.refresh();
		// Registered with the avatar manager only in onResume, and removed again in onPause.
		connectionListener = new AvatarSinkListener(this);

		loadAvatar();
	}

	/**
	 * While ChangeNumberFragment is attached, Back never closes the screen. If the fragment is
	 * visible it receives sendPrefilledNumber; otherwise nothing happens. Only when the fragment
	 * is absent does the activity close.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		ChangeNumberFragment fragment = (ChangeNumberFragment) fragmentManager
				.findFragmentByTag(ChangeNumberFragment.class.getSimpleName());
		if (fragment != null) {
			if (fragment.isAdded() && fragment.isVisible()) {
				fragment.sendPrefilledNumber();
			}
		} else {
			super.onBackPressed();
		}
	}

	final void showToast(final String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces any earlier dialog so only one is held. Dismissing a previous dialog that is still
	 * showing runs its ProgressDismissListener, which cancels profileTask. The new dialog closes
	 * on Back but not on an outside touch.
	 */
	final void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = ProgressDialog.show(this,
				getText(R.string.profile_progress_title),
				getText(R.string.profile_progress_message));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setOnCancelListener(new ProgressCancelListener(this));

		progressDialog.setOnDismissListener(new ProgressDismissListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with removeListener in onPause.
		statusMonitor.addListener();
		// An empty phone number leaves the phone field as it is. An empty avatar change time starts
		// the avatar downloader instead of the local store, unless the first check was done.
		AccountSettings settings = VippieApplication.getSettings();
		// The status text is reloaded from ProfileHolder on every resume, so edits made elsewhere
		// appear here.
		statusEdit.setText(ProfileHolder.getInstance().getPresenceText());

		String phoneNumber = settings.getPhoneNumber();
		if (!StringUtils2.isEmpty(phoneNumber))
			updatePhoneNumber(phoneNumber);

		if (!settings.getAvatarLastChange().equals("")) {
			loadAvatar();
		} else {
			if (!settings.isAvatarFirstCheckDone()) {
				// The listener is added before runPendingTasks, so a close reported during that
				// call still reaches AvatarSinkListener and reloads the avatar.
				VippieApplication.getSipManager().getAvatarManager().addListener(connectionListener);
				VippieApplication.getSipManager().getAvatarManager().runPendingTasks();
			}
		}
	}

	/**
	 * An empty number clears the field and reattaches the change-number listener. Otherwise a plus
	 * sign is prefixed, so 15551234 is shown as +15551234.
	 */
	final void updatePhoneNumber(String phone) {
		if (phone.length() == 0) {
			phoneNumberView.setText("");
			setupPhoneNumberField();
		} else {
			phoneNumberView.setText("+" + phone);
		}
	}

	/**
	 * Gets the bitmap from ProfileApi and passes it to AvatarLoader. It is called from onCreate,
	 * onResume and the refresh tasks, and does nothing before the view is bound.
	 */
	final void loadAvatar() {
		Bitmap avatar = ProfileApi.loadAvatarBitmap();
		if (avatarImage != null) {
			AvatarLoader.getInstance().setAvatar(avatarImage, avatar);
		}
	}

	/**
	 * Builds, but does not show, a two-entry chooser for camera or gallery. The context must be an
	 * Activity because AvatarChooserListener casts it to start the pickers.
	 */
	public static AlertDialog.Builder createAvatarChooserDialog(Context context) {
		String[] items = { context.getString(R.string.profile_camera),
				context.getString(R.string.profile_phone) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.profile_select_image);
		builder.setAdapter(adapter, new AvatarChooserListener(context));

		return builder;
	}

	/**
	 * Publishes the status text under the given name. It does nothing when the SIP manager has no
	 * presence service.
	 */
	public static void updateSipProfile(String newStatus, String name) {
		PresenceService sipProfile = VippieApplication.getSipManager().getPresenceManager();
		if (sipProfile != null) {
			sipProfile.publishPresenceText(name, newStatus);
		}
	}

	/**
	 * Removes the stored avatar row and its cached file for the current login, then syncs with
	 * the server on a background thread.
	 */
	static void deleteAvatar(Context context, ImageView avatarView) {
		String login = VippieApplication.getSettings().getUsername();
		AvatarManager avatarManager = new AvatarManager();
		Log2.debug();
		avatarManager.database = AppDatabase.getDatabase();
		AppDatabase.open(context);
		String[] args = { login };
		avatarManager.database.delete("vippie_avatars", "vippie_login LIKE ? ", args);
		new File(StorageUtils.getStoragePath("avatars/") + login + "av.jpg").delete();
		Log2.debug();
		new Thread(new AvatarSyncTask()).start();
		// The view is cleared only when both the view and the context are given, so a caller can
		// pass null to skip the UI update.
		if (avatarView != null && context != null) {
			avatarView.setImageDrawable(null);
		}
	}

	/**
	 * Builds a three-line summary: names, then city and country, then gender and birthday. The
	 * birthday is blank when it is missing or equals the default birth date.
	 */
	final void setProfileDetails() {
		TextView details = (TextView) findViewById(R.id.profile_details_val);
		String birthday = userProfile.birthDate == null || UserProfile.isDefaultBirthDate(userProfile.birthDate) ? "" : userProfile.formatBirthDate(this);
		details.setText(userProfile.firstName + " " + userProfile.lastName + "\n" + userProfile.city + " " + userProfile.country
				+ "\n" + userProfile.gender + " " + birthday);
	}

	final void onProfileLoadFailed() {
		showToast(getString(R.string.profile_load_failed));
	}

	/**
	 * Removing the click listener and focus makes the id read-only. UsernameUpdateTask does this
	 * after a successful save.
	 */
	final void disableVippieIdEditing() {
		vippieIdView.setOnClickListener(null);
		vippieIdView.setFocusable(false);
	}

	/**
	 * Also locks the id field through disableVippieIdEditing.
	 */
	final void disableEmailEditing() {
		emailView.setOnClickListener(null);
		emailView.setFocusable(false);
		disableVippieIdEditing();
	}

	/**
	 * Removes the avatar and presence listeners that onResume added, so neither calls into a
	 * paused screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log2.debug();
		VippieApplication.getSipManager().getAvatarManager().removeListener(connectionListener);
		statusMonitor.removeListener();
	}

	/**
	 * Reports edits to the caller before closing. If the profile changed, the result is RESULT_OK
	 * with lastName under UserName and firstName under SurName; if it did not, RESULT_CANCELED. No
	 * result is set if the profile never loaded.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		if (userProfile != null) {
			if (userProfile.changed) {
				intent.putExtra("UserName", userProfile.lastName);
				intent.putExtra("SurName", userProfile.firstName);
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
			}
		}

		super.finish();
	}

	/**
	 * Dismisses the progress dialog and drops the reference. ShowProgressTask and
	 * DismissProgressTask then see null and do nothing. Dismissing a showing dialog here also
	 * cancels profileTask through ProgressDismissListener.
	 */
	@Override
	public void onStop() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = null;

		super.onStop();
	}

	/**
	 * Profile edits are saved once here with ProfileSaveTask; the edit listeners only mark the
	 * profile changed.
	 */
	@Override
	public void onDestroy() {
		Log2.debug();
		// Save changes.
		if (userProfile != null) {
			if (userProfile.changed) {
				(new ProfileSaveTask(this)).execute();
			}
		}

		super.onDestroy();
	}

	/**
	 * Opens a status dialog prefilled with the field's current text. PresenceClickListener handles
	 * its OK button and receives both the input and the target field.
	 */
	public static void showStatusEditDialog(EditText statusEdit,
			Activity activity) {
		DialogHolder holder = new DialogHolder(activity);
		holder.dialog = new BaseDialog(holder.activity);
		holder.dialog.setStatusText(holder.activity.getString(R.string.dialog_set_status_title));
		holder.dialog.showActionContainer();
		EditText input = (EditText) holder.dialog.inflateContent(R.layout.set_status_dialog)
				.findViewById(R.id.enter_status_et);
		input.setText(statusEdit.getText());
		holder.dialog.okButton.setOnClickListener(new PresenceClickListener(holder, input, statusEdit));
		// show the keyboard together with the dialog
		holder.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		holder.dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results, including a cancelled crop, return here without changing
		// anything.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// Camera and gallery results share one path to cropping. The camera has already written to
		// tempImageUri, while a gallery result first replaces it.
		case IMAGE_CAPTURE_REQUEST_CODE:
		case GALLERY_AVATA_REQUEST_CODE: {
			if (requestCode == GALLERY_AVATA_REQUEST_CODE) {
				Uri uri = data.getData();
				String uriString = uri.toString();
				// A URI with this content prefix is used as it is. Any other URI is resolved to a
				// file path through the media store and turned into a file URI; if no path can be
				// found, a toast is shown and the flow stops.
				if (!uriString
						.startsWith("content://com.google.android.apps.photos.content")) {
					String filePath = getImagePath(uri);
					if (StringUtils2.isEmpty(filePath)) {
						Toast.makeText(context, getString(R.string.wrong_image_provider),
								Toast.LENGTH_SHORT).show();
						return;
					}
					uri = Uri.parse(toFileUrl(filePath));
				}

				tempImageUri = uri;
				if (StringUtils2.isEmpty(tempImageUri.toString())) {
					tempImageUri = data.getData();
				}
			}

			Intent cropIntent = new Intent(this, CropImageActivityNew.class);
			cropIntent.setDataAndType(tempImageUri, "image/*");
			// Asks for a square 400x400 crop written to VippieCropTemp.jpg. The crop case decodes
			// that file, and AvatarUploadTask deletes it afterwards.
			addCropExtras(cropIntent);
			cropOutputUri = Uri.fromFile(new File(StorageUtils.getStoragePath("avatars/")
					+ "VippieCropTemp.jpg"));
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);

			startActivityForResult(cropIntent, CROP_AVATAR_REQUEST_CODE);

			break;
		}
		case CROP_AVATAR_REQUEST_CODE: {
			// The file is decoded on the UI thread and uploaded on a new worker thread.
			String avatarPath = cropOutputUri.getPath();
			Log2.debug();
			if (avatarPath != null) {
				Bitmap avatarBitmap = BitmapFactory.decodeFile(avatarPath);
				avatarChanged = true;

				(new Thread(new AvatarUploadTask(this, avatarBitmap))).start();
			}
			break;
		}
		// This case falls through to default on purpose. UserDidNumberActivity also uses this
		// request code, so only a result carrying a profile replaces the loaded one.
		case DETAILS_REQUEST_CODE: {
			// Get user profile details.
			if (data.hasExtra("extraUserProfile"))
			userProfile = (UserProfile) data
					.getParcelableExtra("extraUserProfile");
		}
		default:
			break;
		}
	}

	public static String toFileUrl(String filePath) {
		if (!filePath.startsWith("file://")) {
			filePath = "file://" + filePath;
		}
		return filePath;
	}

	/**
	 * Starts an image picker through a chooser, asking for local images only on SDK 11 and later.
	 * The context must be an Activity because the result returns there under
	 * GALLERY_AVATA_REQUEST_CODE; if no picker exists, the error is only printed.
	 */
	public static void pickImageFromGallery(Context context) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		try {
			intent.setType("image/*");
			if (DeviceUtils.getSdkVersion() >= 11) {
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			}
			Intent localIntent = Intent.createChooser(intent,
					"Complete action using");
			((Activity) context).startActivityForResult(localIntent,
					GALLERY_AVATA_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a scaled 400x400 output with a 1:1 aspect ratio from the crop activity.
	 */
	public static void addCropExtras(Intent cropIntent) {
		int boxSize = 400;
		cropIntent.putExtra("outputX", boxSize);
		cropIntent.putExtra("outputY", boxSize);
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("scale", true);
	}

	/**
	 * Reads the DATA column of the first row for the picked image. Any exception in the query,
	 * column lookup or read yields null, which onActivityResult reports as an unsupported image
	 * provider.
	 */
	private String getImagePath(Uri uri) {
		String imagePath = null;
		try {
			Cursor cursor = managedQuery(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			stopManagingCursor(cursor);
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(columnIndex);
		} catch (Exception e) {
		}
		return imagePath;
	}

	/**
	 * Makes the phone number tappable to open ChangeNumberFragment. It is called from onCreate and
	 * whenever the number is cleared.
	 */
	private void setupPhoneNumberField() {
		new StringBuilder("xxx mPhone.getText()").append(phoneNumberView.getText());
		Log2.debug();
		phoneNumberView.setOnClickListener(new ChangeNumberClickListener(this));
	}

	@Override
	public final String getActionBarTitle() {
		return getString(R.string.more_my_profile);
	}

	@Override
	public final void selectMode(int type) {

	}

	/**
	 * Receives a new number from the change-number flow and routes it through updatePhoneNumber,
	 * so an empty number restores the tap-to-change field.
	 */
	@Override
	public final void onNumberChanged(String number) {
		updatePhoneNumber(number);
	}
}
