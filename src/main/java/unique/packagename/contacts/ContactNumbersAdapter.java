/*
 * Adapter that lists a contact's phone numbers as rows. Each row offers one of three things: free
 * call, video and SMS buttons for numbers the SIP contacts sync knows, an invite for unknown ones,
 * or a share action while the fragment picks a number for sharing. Every row also gets
 * "int"-prefixed call and SMS actions with their rates. The constructor sorts the contact's URIs
 * known-first, and getCount and getItem read a filtered copy that drops type 1 entries. getView
 * reuses row views through a ContactRowHolder tag and always rebinds through bindView, which reads
 * the shared rates map and starts a rate check for rows that have no rate yet.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.features.balance.BalanceProvider;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rates2.RateChecker;
import unique.packagename.features.rates2.RateInfo;
import unique.packagename.features.search.FoundUser;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.sip.PhoneNumberHelper;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.IntentHelper;
import unique.packagename.util.StringUtils2;

final class ContactNumbersAdapter extends BaseAdapter {
	Context context;

	ContactInfoFragment fragment;
	private Account2 contactGroup;
	private LayoutInflater inflater;
	private BalanceProvider balance;
	/**
	 * Rates are keyed by normalized number without the "int" prefix. The constructor keeps the
	 * caller's map object, so entries the caller adds later show on the next rebind.
	 */
	public HashMap<String, RateInfo> rates = new HashMap<String, RateInfo>();
	private RateChecker rateCache;
	/**
	 * Adapter-wide flag, set by the first bind that finds no rate; until then no row shows a rate,
	 * even if its number is already in rates.
	 */
	boolean ratesRequested = false;
	FoundUser foundUser;
	/**
	 * True while the fragment picks a phone number. Call actions then report the chosen URI to a
	 * PhoneNumberSelectionListener activity instead of dialing, and getView hides the SMS
	 * controls.
	 */
	boolean callViaActivity = false;
	private static final DecimalFormat priceFormat = new DecimalFormat("0.00");

	private boolean showInvite = true;

	public ContactNumbersAdapter(final ContactInfoFragment fragment,
			final Context context, final Account2 contactGroup,
			final HashMap<String, RateInfo> rates, final FoundUser foundUser) {
		this.rates = rates;
		this.contactGroup = contactGroup;
		// Sorts the contact group's own list in place, so the known-first order also holds for
		// every other reader of contactGroup.uris; each comparison queries the SIP contacts sync.
		Collections.sort(this.contactGroup.uris, new RegisteredFirstComparator());
		inflater = LayoutInflater.from(context);
		this.rateCache = VippieApplication.getFeatureManager().getRateChecker();
		this.context = context;
		this.fragment = fragment;
		this.callViaActivity = fragment.isPickingPhoneNumber();
		// Bit 0x80 of panelsVisibility decides this flag: 0x81 gives true, 0x01 gives false.
		this.showInvite = (fragment.panelsVisibility & 0x80) != 0;
		this.balance = VippieApplication.getFeatureManager().getBalanceProvider();
		this.foundUser = foundUser;
	}

	/**
	 * Builds a fresh copy on every call, so getCount and getItem each filter again and
	 * contactGroup.uris keeps its type 1 entries.
	 */
	private List<AccountUri> visibleContacts() {
		ArrayList<AccountUri> uris = new ArrayList<AccountUri>();
		uris.addAll(contactGroup.uris);
		for (int i = 0; i < uris.size(); i++) {
			// type 1 is a SIP address, which is not listed
			if (uris.get(i).type == 1) {
				uris.remove(i);
				// Stepping back after a removal keeps the entry that shifted into slot i from
				// being skipped; types [1, 1, 3] leave only the 3.
				i--;
			}
		}

		return uris;
	}

	@Override
	public final int getCount() {
		return visibleContacts().size();
	}

	@Override
	public final Object getItem(final int position) {
		return visibleContacts().get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		ContactRowHolder holder = null;
		AccountUri accountUri = (AccountUri) getItem(position);

		if (convertView == null) {
			// Inflated with a null parent; the holder then caches each widget once, so later
			// rebinds of a recycled view skip the lookups.
			View theView = inflater.inflate(
					R.layout.contact_info_number_row_new, null);
			theView.setFocusable(true);

			holder = new ContactRowHolder();
			holder.typeText = (TextView) theView
					.findViewById(R.id.contacts_info_numbers_type);
			holder.numberText = (TextView) theView
					.findViewById(R.id.contacts_info_numbers_number);
			holder.inviteLayout = (LinearLayout) theView
					.findViewById(R.id.contact_info_invite_layout);
			holder.inviteButton = (ImageView) theView
					.findViewById(R.id.contact_info_invite_btn);

			holder.freeRow = (LinearLayout) theView
					.findViewById(R.id.vippie_free_row);

			holder.freeCallButton = (ImageView) theView
					.findViewById(R.id.vippie_freecall);

			holder.freeVideoButton = (ImageView) theView
					.findViewById(R.id.vippie_freevid);

			holder.freeSmsButton = (ImageView) theView
					.findViewById(R.id.vippie_freesms);

			holder.intRowLayout = (LinearLayout) theView
					.findViewById(R.id.contact_int_row);

			holder.intCallLayout = (LinearLayout) theView
					.findViewById(R.id.contact_int_call);

			holder.intSmsLayout = (LinearLayout) theView
					.findViewById(R.id.contact_int_sms);
			holder.callRateProgress = (ProgressBar) theView
					.findViewById(R.id.contact_checkrate_call_progress);
			holder.smsRateProgress = (ProgressBar) theView
					.findViewById(R.id.contact_checkrate_sms_progress);
			holder.callRateText = (TextView) theView
					.findViewById(R.id.call_rate);
			holder.smsRateText = (TextView) theView.findViewById(R.id.sms_rate);


			holder.shareLayout = (LinearLayout) theView
					.findViewById(R.id.contact_share);

			bindView(holder, accountUri, theView);

			theView.setTag(holder);
			convertView = theView;
		} else {

			// A recycled view still shows the previous item's texts and visibilities, so it is
			// bound again for this position.
			holder = (ContactRowHolder) convertView.getTag();
			bindView(holder, accountUri, convertView);

		}

		// Applied after binding so it overrides bindView. INVISIBLE keeps the buttons' space in
		// the row, unlike the GONE used by setVisible.
		if (callViaActivity) {
			holder.freeSmsButton.setVisibility(View.INVISIBLE);
			holder.intSmsLayout.setVisibility(View.INVISIBLE);
		}


		return convertView;
	}



	/**
	 * Chooses the row's layout. Invite is used when the contacts sync lacks the number and there
	 * is no found user, share when the fragment picks a number for sharing, and the free call,
	 * video and SMS buttons otherwise. The int call/SMS listeners, rate display, formatted number
	 * and int row visibility are then set for every row.
	 */
	private void bindView(final ContactRowHolder holder,
			final AccountUri accountUri, final View theView) {
		SipContactsSync sipSync = VippieApplication.getSipManager().getContactsSync();
		final String number = SipContactsSync.normalizeNumber(accountUri.uri
				.user);
		final boolean unreg = !sipSync
				.hasNumber(number);

		// A found user sends even an unknown number to the share or free branch.
		if (unreg && foundUser == null) {

			// number is not registered: offer an invite instead of free actions
			holder.typeText.setText(getPhoneTypeLabel(accountUri.type));

			setFreeRowVisible(holder, false);

			final List<AccountUri> cgUris = contactGroup.uris;
			if (cgUris != null) {
				// setFreeRowVisible(false) has just shown the invite layout, so this is what hides
				// it again for a contact with only one number.
				if (cgUris.size() == 1) {
					// hide invite button if single UNREGISTERED number
					holder.inviteLayout.setVisibility(View.GONE);
				} else {
					final String uriString = accountUri.uri.user;
					holder.inviteButton
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									ContactInfoFragment.tellFriend(
											fragment.getActivity(), uriString);
								}
							});
				}
			}

			theView.setVisibility(View.VISIBLE);
			setVisible(false, holder.shareLayout);

		} else {
			if (fragment.isPickingNumberForShare()) {
				// The share layout changes go through the handler so they run after this bind
				// returns. Done inline, the setIntRowVisible call at the end of bindView would
				// show the int row again for an active URI.
				Message m = handler.obtainMessage(1, holder);
				handler.sendMessage(m);
				
				holder.shareLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(fragment.getActivity(), MessagesFragmentActivity.class);
						
						// Opens the messages screen with this number as address and
						// getVippieNumber's result as login, copies the current intent's extras,
						// and finishes the current activity.
						String vippieNumber= SipContactsSync.create(context).getVippieNumber(number);
						BaseMessagesFragment.putAddressExtra(i, number);
						BaseMessagesFragment.putLoginExtra(i, vippieNumber);
						
						ContactPicker.putPickMode(RequestType.PICK_PHONE_NUMBER_FOR_SHARE, i);
						IntentHelper.copyExtras(fragment.getActivity().getIntent(), i);
						fragment.startActivity(i);
						fragment.getActivity().finish();
					}
				});
			} else {
				setVisible(false, holder.shareLayout);

				// show some interactive options for a registered user
				holder.typeText.setText(getPhoneTypeLabel(accountUri.type));
				holder.freeVideoButton.setEnabled(true);

				final String uriString = accountUri.uri.user;
				OnClickListener freeCallClickListener = new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The call target is the normalized number, with the raw user part as
						// display name. With a found user it becomes the found user's login,
						// labelled by phone number, else user name, else login when that label is
						// empty too.
						final SipUri sipUri = SipUri.create(SipContactsSync
								.normalizeNumber(uriString), "", uriString, "");
						SipUri displaySipUri = sipUri;
						if (foundUser != null) {
							final String label = StringUtils2
									.isEmpty(foundUser.phoneNumber) ? foundUser.userName
									: foundUser.phoneNumber;
							String displayName = TextUtils.isEmpty(label) ? foundUser.login
									: label;
							displaySipUri = SipUri.create(foundUser.login, "", displayName, "");
						}
						if (callViaActivity) {
							// When the activity is not a PhoneNumberSelectionListener the click
							// does nothing. The flag is false here and true in the video listener,
							// matching the flag given to startExternalCall.
							if (fragment.getActivity() instanceof PhoneNumberSelectionListener) {
								((PhoneNumberSelectionListener) fragment.getActivity()).onPhoneNumberSelected(displaySipUri,
										false);
							}
						} else {
							CallActivity.startExternalCall(context, displaySipUri,
									false);
						}
					}
				};
				holder.freeCallButton.setOnClickListener(freeCallClickListener);

				OnClickListener freeVideoClickListener = new OnClickListener() {
					@Override
					public void onClick(final View v) {
						final SipUri sipUri = SipUri.create(SipContactsSync
								.normalizeNumber(uriString), "", uriString, "");

						SipUri displaySipUri = sipUri;
						if (foundUser != null) {
							final String label = foundUser.getContactLabel();
							displaySipUri = SipUri.create(foundUser.login, "", label, "");
						}
						if (callViaActivity) {
							if (fragment.getActivity() instanceof PhoneNumberSelectionListener) {
								((PhoneNumberSelectionListener) fragment.getActivity()).onPhoneNumberSelected(displaySipUri,
										true);
							}
						} else {
							Log2.debug();
							CallActivity.startExternalCall(context,
									displaySipUri, true);
						}
					}
				};

				holder.freeVideoButton.setOnClickListener(freeVideoClickListener);

				OnClickListener freeSmsClickListener = new OnClickListener() {
					@Override
					public void onClick(final View v) {
						final String number = SipContactsSync
								.normalizeNumber(uriString);
						Log2.debug();

						// The SMS action uses the number-based URI, or the found user's login
						// when there is a found user.
						SipUri sipUri = SipUri.create(number, SipServersManager.getServerForNumber(number), uriString, "");
						if (foundUser != null) {
							final String label = foundUser.getContactLabel();
							sipUri = SipUri.create(foundUser.login, SipServersManager.getServerForNumber(foundUser.login), label, "");
						}
						VippieApplication.handleCallAction(context, sipUri, 2);
					}
				};
				holder.freeSmsButton.setOnClickListener(freeSmsClickListener);

				setFreeRowVisible(holder, true);

				theView.setVisibility(View.VISIBLE);
			}
		}

		// Set on every row, whatever branch ran above; for example, a normalized number 123 is
		// dialed as int123. Whether the int row shows is decided at the end of bindView.
		OnClickListener intCallClickListener = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String uriString = accountUri.uri.user;
				final SipUri sipUri = SipUri.create(
						"int"
								+ SipContactsSync.normalizeNumber(uriString),
						"", uriString, "");

				if (callViaActivity) {
					if (fragment.getActivity() instanceof PhoneNumberSelectionListener) {
						((PhoneNumberSelectionListener) fragment.getActivity()).onPhoneNumberSelected(sipUri,
								false);
					}
				} else {
					CallActivity.startInternalCall(context, sipUri);
				}
			}
		};
		holder.intCallLayout.setOnClickListener(intCallClickListener);


		OnClickListener intSmsClickListener = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String uriString = accountUri.uri.user;
				final SipUri sipUri = SipUri.create(
						"int"
								+ SipContactsSync.normalizeNumber(uriString),
						"", uriString, "");

				VippieApplication.openMessages(context, sipUri);
			}
		};
		holder.intSmsLayout.setOnClickListener(intSmsClickListener);

		// The map key is the normalized number without the prefix, while checkRate below is given
		// the int-prefixed form.
		String intNumberToQ = SipContactsSync
				.normalizeNumber(accountUri.uri.user);

		// Both checks test the same condition: a shown rate needs ratesRequested and an entry for
		// this number.
		if (ratesRequested && rates.containsKey(intNumberToQ)) {

			RateInfo rate = rates.get(intNumberToQ);
			holder.callRateText.setText(CurrencyFormatter.format2(rate.mRate));
			holder.callRateText.setVisibility(View.VISIBLE);
			holder.callRateText.invalidate();
		} else {
			holder.callRateText.setVisibility(View.GONE);
		}
		if (ratesRequested && rates.containsKey(intNumberToQ)) {
			final RateInfo rate = rates.get(intNumberToQ);
			holder.smsRateText
					.setText(CurrencyFormatter.format2(rate.mSmsRate));
			holder.smsRateText.setVisibility(View.VISIBLE);
			holder.callRateProgress.setVisibility(View.GONE);
			holder.smsRateProgress.setVisibility(View.GONE);
		} else {
			// No rate yet: spinners replace the texts and a rate check starts. This happens on
			// every bind of such a row, not only the first.
			holder.callRateProgress.setVisibility(View.VISIBLE);
			holder.smsRateProgress.setVisibility(View.VISIBLE);
			holder.callRateText.setVisibility(View.GONE);
			holder.smsRateText.setVisibility(View.GONE);
			ratesRequested = true;

			String intNumber = "int" + intNumberToQ;

			if (intNumber != null && intNumber.length() != 0) {

				// Any exception from the rate check is logged and swallowed, so the row still
				// binds.
				try {
					SettingsProvider settingsProvider = VippieApplication
							.getSettings();
					settingsProvider.getUsername();
					settingsProvider.getPassword();

					rateCache.checkRate(context, intNumber);
				} catch (Exception lastEx) {
					Log2.info(lastEx);
				}
				Log2.debug();
			}

		}
		// The displayed number is the raw user part, formatted internationally with the settings'
		// country code.
		String nicePNumber = PhoneNumberHelper.formatInternational(accountUri.uri.user, VippieApplication.getSettings().getCountryCode());
		holder.numberText.setText(nicePNumber);

		boolean activeUri = accountUri.isActive();

		boolean hideRow = false;
		// A found user with an empty phone number hides the int row; otherwise the row shows only
		// for an active URI.
		if (foundUser != null && StringUtils2.isEmpty(foundUser.phoneNumber)) {
			hideRow = true;
		}

		setIntRowVisible(holder, activeUri ? !hideRow : false);
	}

	static void setIntRowVisible(ContactRowHolder holder, boolean visible) {
		setVisible(visible, holder.intRowLayout);
	}

	/**
	 * The free row and the invite layout are always toggled opposite each other.
	 */
	static void setFreeRowVisible(ContactRowHolder holder, boolean visible) {
		setVisible(visible, holder.freeRow);
		setVisible(!visible, holder.inviteLayout);
	}

	/**
	 * Null views are skipped; hidden means GONE, so the view gives up its space.
	 */
	static void setVisible(boolean visible, View v) {
		if (v != null) {
			if (visible) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps AccountUri type codes to label resources, and anything unknown reads as other. Type 1
	 * rows are filtered out by visibleContacts before getView sees them.
	 */
	private static int getPhoneTypeLabel(final int type) {
		switch (type) {
		case 1:
			return R.string.phone_type_sip_uri;
		case 2:
			return R.string.phone_type_home;
		case 3:
			return R.string.phone_type_mobile;
		case 4:
			return R.string.phone_type_work;
		default:
			return R.string.phone_type_other;
		}
	}

	/**
	 * Created with no looper argument, so it handles messages on the thread that built the
	 * adapter. Message 1 carries a row holder and turns the row into a share row: share layout
	 * shown, free row, invite and int row hidden.
	 */
	protected Handler handler = new Handler() {
		@Override
		public final void handleMessage(final Message message) {
			switch (message.what) {
			case 1:
				ContactRowHolder holder = (ContactRowHolder) message.obj;
				setVisible(true, holder.shareLayout);
				setFreeRowVisible(holder, false);
				setVisible(false, holder.inviteLayout);
				setIntRowVisible(holder, false);
			}
		}
	};

}
