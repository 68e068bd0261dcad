/*
 * Drives the options panel of a contact info screen: bindViews looks up the views and must run
 * before bindListeners, which wires handlers and fills in mute state, wallpaper and counts.
 * Subclasses supply the FetchValues that identify the conversation, whether the contact blocks are
 * shown, and a hook run after the wallpaper changes. Mute settings and the background image live
 * in a Policy that is loaded fresh from SqlitePolicyDao for every action and saved back; after
 * each save the affected views are reloaded from storage. attach2 rebinds the panel to a recreated
 * activity and reconnects a wallpaper dialog still held by its fragment manager.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

import unique.packagename.VippieApplication;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.wallpaper.WallpaperChooserDialog;
import unique.packagename.features.wallpaper.WallpaperChooserListener;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.registration.RegistrationDialogs;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.ui.dialog.TransparentRegistrationDialog;
import unique.packagename.ui.dialog.BackActionListener;
import unique.packagename.util.DateUtils2;

public abstract class ContactInfoPanel {

	/**
	 * Login passed to PersonalDetails when the personal details button is tapped.
	 */
	String contactId;

	private TextView muteDate;
	/**
	 * True lets the mute switch listener act. setMuteChecked drops it to false around programmatic
	 * changes, so refreshing the switch neither opens the dialog nor saves a policy.
	 */
	boolean suppressCheckListener = true;
	private LinearLayout starredMessagesButton;
	private LinearLayout mediaButton;
	private TextView mediaCount;
	private TextView starredCount;

	private LinearLayout customNotificationsButton;
	private LinearLayout personalDetailsButton;
	private SwitchCompat muteSwitch;

	private LinearLayout wallpaperButton;
	private ImageView backgroundImage;
	/**
	 * Kept so attach2 can give a dialog found after recreation a listener bound to this panel.
	 */
	WallpaperChooserDialog wallpaperDialog;

	AppCompatActivity activity;

	/**
	 * Used to build the starred message filter for type 0 and to count its starred messages. When
	 * it is null, that count shows as none.
	 */
	Account2 contact;

	/**
	 * The parent must be an AppCompatActivity, otherwise this cast throws ClassCastException.
	 */
	public ContactInfoPanel(Activity parentActivity) {
		activity = (AppCompatActivity) parentActivity;
	}

	public abstract Policy.FetchValues getFetchValues();

	public abstract void onWallpaperChanged();

	public abstract boolean isContactVisible();

	/**
	 * Assigns every view field that bindListeners and refreshMute use. When isContactVisible is
	 * false, four blocks are hidden, but the groups-in-common listener is still attached.
	 */
	public final void bindViews() {
		final View root = activity.findViewById(R.id.contact_info_options_panel);
		muteDate = (TextView) root.findViewById(R.id.contact_info_options_mute_date);
		personalDetailsButton = (LinearLayout) root.findViewById(R.id.contact_info_options_personal_details);
		customNotificationsButton = (LinearLayout) root.findViewById(R.id.contact_info_options_custom_notifications_button);
		muteSwitch = (SwitchCompat) root.findViewById(R.id.contact_info_options_mute_switch);
		starredMessagesButton = (LinearLayout) root.findViewById(R.id.contact_starred_messages);
		mediaButton = (LinearLayout) root.findViewById(R.id.contact_info_options_media_links_docs_button);
		mediaCount = (TextView) root.findViewById(R.id.contact_info_options_media_links_docs_number);
		starredCount = (TextView) root.findViewById(R.id.starred_count);

		final LinearLayout contactBlock = (LinearLayout) root.findViewById(R.id.contact_block);
		final LinearLayout groupsInCommonBlock = (LinearLayout) root.findViewById(R.id.contact_info_options_groups_in_common_button);
		final LinearLayout shareContactBlock = (LinearLayout) root.findViewById(R.id.share_contact);

		if (!isContactVisible()) {
			contactBlock.setVisibility(View.GONE);
			personalDetailsButton.setVisibility(View.GONE);
			groupsInCommonBlock.setVisibility(View.GONE);
			shareContactBlock.setVisibility(View.GONE);
		}
		groupsInCommonBlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				unique.packagename.messages.groupchat.CommonGroupsActivity.open(activity, getFetchValues().identifier);
			}
		});

		backgroundImage = (ImageView) root.findViewById(R.id.contact_info_options_background_image_image);
		wallpaperButton = (LinearLayout) root.findViewById(R.id.contact_info_options_background_image_button);
	}

	/**
	 * Wraps the current FetchValues in a Bundle, used as the wallpaper dialog's arguments.
	 */
	final Bundle buildPolicyArgs() {
		final Bundle b = new Bundle();
		Policy.FetchValues.putInBundle(b, getFetchValues());
		return b;
	}

	/**
	 * The tag must match the one used when the wallpaper button shows the dialog. A dialog found
	 * this way gets a new listener bound to this panel and its activity.
	 */
	public final void attach2(final Activity activity2) {
		activity = (AppCompatActivity) activity2;
		wallpaperDialog = (WallpaperChooserDialog) activity.getSupportFragmentManager().findFragmentByTag("WallpaperChooserBottomDialog");
		if (wallpaperDialog != null) {
			wallpaperDialog.listener = createWallpaperCallback();
		}
	}

	/**
	 * Reads the stored policy. If it is muted, the panel shows the short-formatted mute date and
	 * turns the switch on; otherwise it hides the date and turns the switch off.
	 */
	final void refreshMute() {
		final Policy p = new SqlitePolicyDao().loadPolicy(getFetchValues());
		if (p.isMuted()) {
			final String shortDate = DateUtils2.formatDateTimeShort(activity, p.muteDate);
			muteDate.setText(shortDate);
			muteDate.setVisibility(View.VISIBLE);
			setMuteChecked(true);
		} else {
			muteDate.setVisibility(View.GONE);
			setMuteChecked(false);
		}
	}

	private void setMuteChecked(final boolean checked) {
		suppressCheckListener = false;
		muteSwitch.setChecked(checked);
		suppressCheckListener = true;
	}

	/**
	 * Loads a new Policy on every call, so each caller sees what is currently stored rather than a
	 * cached copy.
	 */
	final Policy loadPolicy() {
		final Policy.FetchValues k = getFetchValues();
		return new SqlitePolicyDao().loadPolicy(k);
	}

	/**
	 * Returns a JSON array string of the numbers that contactsSync resolves for the contact's
	 * URIs, plus one entry per URI that is "int" followed by the normalized URI user. Example: two
	 * URIs add two "int…" entries after the resolved ones.
	 */
	final String buildStarredMessageIds() {
		final SipContactsSync contactsSync = VippieApplication.getSipManager().getContactsSync();
		List<AccountUri> uris = contact.uris;
		List<String> availableNumbers = contactsSync.resolveNumbers(uris);

		for (AccountUri u : uris) {
			final String vippieInternal = SipContactsSync.normalizeNumber(u.uri.user);
			availableNumbers.add("int" + vippieInternal);
		}

		final JSONArray buf = new JSONArray();
		for (String s : availableNumbers) {
			buf.put(s);
		}

		return buf.toString();
	}

	/**
	 * Must run after bindViews. It ends by loading the wallpaper, syncing the mute switch and
	 * filling in the media and starred counts.
	 */
	public final void bindListeners() {
		personalDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(activity, PersonalDetails.class);
				PersonalDetails.putLogin(i, contactId);
				activity.startActivity(i);
			}
		});

		customNotificationsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(activity, CustomNotifications.class);
				Policy.FetchValues.putInIntent(intent, getFetchValues());
				activity.startActivity(intent);
			}
		});
		starredMessagesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent starredIntent;
				// Only types 0 and 1 open a screen; any other type does nothing. Type 0 filters by
				// the JSON id list with messages type 8, and type 1 filters by the identifier with
				// messages type 16.
				switch (getFetchValues().type) {
					case 0:
						starredIntent = new Intent(activity, MessagesFragmentActivity.class);
						BaseMessagesFragment.putMessagesType(starredIntent, 8);
						BaseMessagesFragment.putShowStarred(starredIntent);
						BaseMessagesFragment.putLoginExtra(starredIntent, buildStarredMessageIds());
						BaseMessagesFragment.putAddressExtra(starredIntent, activity.getString(R.string.messages_starred_label));
						activity.startActivity(starredIntent);
						break;
					case 1:
						starredIntent = new Intent(activity, MessagesFragmentActivity.class);
						BaseMessagesFragment.putMessagesType(starredIntent, 16);
						BaseMessagesFragment.putAddressExtra(starredIntent, getFetchValues().identifier);
						BaseMessagesFragment.putShowStarred(starredIntent);
						activity.startActivity(starredIntent);
						break;
				}
			}
		});
		mediaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(activity, GalleryActivity.class);
				Policy.FetchValues.putInIntent(intent, getFetchValues());
				activity.startActivity(intent);
			}
		});

		muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// False only while setMuteChecked changes the switch, so only user toggles reach
				// the dialog or the reset.
				if (suppressCheckListener) {
					final Policy policy = loadPolicy();

					final Activity d = activity;
					// Re-reads the stored policy after every path, so a cancelled or empty choice
					// puts the switch back to its saved state.
					final View.OnClickListener refreshCallback = new View.OnClickListener() {
						@Override public void onClick(View v) {
							refreshMute();
						}
					};
					if (isChecked) {
						final ActionCallback callback = new ActionCallback() {
							@Override public void onAction(final RegistrationDialog dialog, final Object... args) {
								// args[0] is the chosen period's view id and args[1] is the
								// notifications checkbox state. A negative type saves nothing and
								// leaves the dialog open, but the refresh below still runs.
								final int type = (Integer) args[0];
								final boolean muteButNotifications = (Boolean) args[1];

								if (type >= 0) {
									policy.muteButNotifications = muteButNotifications;
									// Starts from the current time. Only the three known radio ids
									// add an offset.
									Date date = Calendar.getInstance().getTime();
									switch (type) {
										case R.id.mute_chat_for_8h:
											date = DateUtils2.plusEightHours(date);
											break;
										case R.id.mute_chat_for_1w:
											date = DateUtils2.plusOneWeek(date);
											break;
										case R.id.mute_chat_for_1y:
											date = DateUtils2.plusOneYear(date);
											break;
									}

									policy.mutePeriod = type;
									policy.muteDate = date;
									policy.save();

									dialog.dialog.dismiss();
								}
								refreshCallback.onClick(null);
							}
						};
						// mute period dialog
						final TransparentRegistrationDialog dialog = new TransparentRegistrationDialog(d);

						final View root = dialog.inflateContent(R.layout.dialog_mute_sms);

						final RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.mute_chat_rg);
						final CheckBox checkBox = (CheckBox) root.findViewById(R.id.mute_chat_show_notifications);
						checkBox.setChecked(policy.muteButNotifications);
						// Preselects the last saved period and checkbox so reopening the dialog
						// shows the stored choice.
						radioGroup.check(policy.mutePeriod);
						dialog.setGoText(d.getString(R.string.button_ok));
						dialog.hideGoIcon();
						dialog.setGoAction(new RegistrationDialogs.RadioChoiceAction(radioGroup, callback, checkBox));
						dialog.setBackText(d.getString(R.string.button_cancel_uppercase));
						dialog.hideBackIcon();
						RegistrationDialogs.NoChoiceAction onClickAction = new RegistrationDialogs.NoChoiceAction(callback);

						// Cancel goes through NoChoiceAction into the same callback, so
						// refreshMute still runs and resets the switch.
						dialog.backButton.setOnClickListener(new BackActionListener(dialog, onClickAction));
						dialog.fillParentHeight();
						dialog.setBackgroundWhite();
						dialog.show();
					} else {
						// Unchecking needs no dialog: the mute is cleared and saved at once.
						policy.resetMute();
						policy.save();
						refreshCallback.onClick(null);
					}
				}
			}
		});

		wallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				wallpaperDialog = new WallpaperChooserDialog();
				wallpaperDialog.setArguments(buildPolicyArgs());
				wallpaperDialog.listener = createWallpaperCallback();
				wallpaperDialog.show(activity.getSupportFragmentManager(), "WallpaperChooserBottomDialog");
			}
		});

		loadWallpaper();

		// Runs after the switch listener is attached. This is safe because setMuteChecked
		// suppresses that listener during the change.
		refreshMute();

		// Fetch type 1 queries messages of kind 2; every other type queries kind 0.
		final int messageType;
		switch (getFetchValues().type) {
			case 1:
				messageType = 2;
				break;
			default:
				messageType = 0;
				break;
		}

		final List<?> messages = VippieApplication.getMessageDirectory().findMessages(messageType, getFetchValues().identifier, 0, 1, 2, 6, 7);

		// The number of matching messages for this identifier becomes the media count.
		final int mediaCount = messages.size();
		setCountText(this.mediaCount, mediaCount);

		final int starredCount;

		switch (getFetchValues().type) {
			case 1:
				// Parses the identifier as a long, so a non-numeric identifier throws
				// NumberFormatException here.
				starredCount = VippieApplication.getMessageDirectory().countStarredForId(Long.valueOf(getFetchValues().identifier));
				break;
			default:
				starredCount = contact == null ? 0 : VippieApplication.getMessageDirectory().countStarredForContact(contact);
				break;
		}
		setCountText(this.starredCount, starredCount);
	}

	/**
	 * A count of zero or less shows the contact_info_none string instead of a number.
	 */
	private static void setCountText(final TextView tv, final int count) {
		if (count > 0) {
			tv.setText(String.valueOf(count));
		} else {
			tv.setText(tv.getContext().getString(R.string.contact_info_none));
		}
	}

	/**
	 * Memory and disk caching are off, so a newly saved image appears on the next load. An empty
	 * URI shows the transparent drawable, and RGB_565 uses two bytes per pixel with no alpha.
	 */
	final void loadWallpaper() {
		final String backgroundUri = loadPolicy().getBackgroundImage();
		final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.displayer(new RoundedBitmapDisplayer(90));
		builder.showImageOnLoading(android.R.color.transparent);
		builder.showImageForEmptyUri(R.drawable.transparent_bg);
		builder.cacheInMemory(false);
		builder.cacheOnDisk(false);
		final DisplayImageOptions options = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(backgroundUri, backgroundImage, options);
	}

	/**
	 * Both paths save the policy first, then reload the image and call onWallpaperChanged, so the
	 * subclass sees the stored value. Reset stores an empty background value.
	 */
	final WallpaperChooserListener createWallpaperCallback() {
		return new WallpaperChooserListener() {
			@Override public void onImageSelected(final Uri url) {
				final Policy policy = loadPolicy();
				policy.setBackgroundImage(url.toString());
				policy.save();
				loadWallpaper();
				onWallpaperChanged();
			}

			@Override public void onReset() {
				final Policy policy = loadPolicy();
				policy.setBackgroundImage("");
				policy.save();
				loadWallpaper();
				onWallpaperChanged();
			}
		};
	}
}
