/*
 * Runs the screen where the user types a name, e-mail or phone number, looks it up through
 * UserSearch, and turns the result into call, video, SMS, invite or add-contact actions. One
 * SearchResultListener gets every outcome of a search and, through the shared Handler, changes the
 * screen by calling stateHandler with a numbered state (1 to 6). The fields query, foundUser,
 * stateHandler.state and contactSearch are shared between the listener and the click handlers. The
 * button handlers read these fields to decide what to send or save. onCreate must run first,
 * because it finds every view, builds userSearch around the listener and applies the starting
 * state.
 */
package unique.packagename.features.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.NullSafeStringHolder;
import unique.packagename.contacts.a.AddContactHandler;
import unique.packagename.contacts.a.AddHandlerFactory;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rates2.RateChecker;
import unique.packagename.features.rates2.RateInfo;
import unique.packagename.features.rates2.RateListener;
import unique.packagename.features.tellfriend.TellFriendSharer;
import unique.packagename.registration.Country;
import unique.packagename.registration.CountryCodeResolver;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

/**
 * The screen's views are held in package-visible fields that onCreate fills. They stay null until
 * then, so no listener may run before setContentView and the lookups have finished.
 */
public class UserAddActivity extends BaseActionBarActivity {

  /**
   * Points at this activity so that the call listeners inside nested anonymous classes can pass it
   * to CallActivity.
   */
  Activity hostActivity = this;

  /**
   * Set to this at the start of onCreate and used by adapters, toasts, intents and asset loading.
   * It is null before onCreate runs.
   */
  Context context;

  ImageButton searchButton;

  EditText searchText;

  private Button createButton;

  private Button inviteButton;

  private SearchResultListener searchCallback;

  private ListView resultsList;

  FoundUserAdapter resultsAdapter;

  ImageView searchClear;

  /**
   * The single user shown in the found-user section. It is set to null before each search, and the
   * create button checks it to choose between saving this user's data and saving the raw search
   * text.
   */
  FoundUser foundUser;

  EditText firstNameVal;

  EditText lastNameVal;

  TextView foundCountry;

  TextView userInfoText;

  ImageView foundFlag;

  /**
   * The lowercased search text from the last accepted search, at least three characters long. The
   * result filter and the username fallback request both read it.
   */
  String query;

  ImageView userAvatar;

  TextView searchMsg;

  /**
   * Created in onCreate around searchCallback, so every reply reaches the listener defined there.
   */
  UserSearch userSearch;

  /**
   * Puts first and last name together, with the first name only when it is not empty. For example,
   * ("Ann", "Lee") gives "Ann Lee", and ("", "Lee") gives "Lee".
   */
  static String joinName(String first, String last) {
    String res = last;
    if (!StringUtils2.isEmpty(first)) {
      res = first + " " + last;
    }
    return res;
  }

  /**
   * True when joinName gives a non-empty string. For example, ("Ann", "") gives "Ann ", which
   * counts as a name, while two empty strings give "" and return false.
   */
  protected static boolean hasDisplayName(String first, String last) {
    return StringUtils2.isEmpty(joinName(first, last)) == false;
  }

  LinearLayout freeActions;
  LinearLayout paidActions;

  TextView providerName;
  TextView ratesText;

  ImageView providerFlag;

  ImageButton freeCallButton;

  ImageButton freeVideoButton;

  ImageButton freeSmsButton;

  LinearLayout freeCallRow;

  LinearLayout freeSmsRow;

  ImageButton intCallButton;
  LinearLayout intCallRow;

  ImageButton intSmsButton;
  LinearLayout intSmsRow;

  // sections
  RelativeLayout actionsContainer;

  LinearLayout listSection;

  ScrollView foundSection;

  LinearLayout inviteSection;

  LinearLayout ratesSection;
  private LinearLayout countryRow;

  LinearLayout foundUserInfo;

  private TextView addEmptyText;
  
  /**
   * Kept after showAddOptions so that onActivityResult can pass the reply for request code 1 back
   * to the same handler.
   */
  AddContactHandler contactSearch;

  /**
   * Holds the current screen state as the int field state. This code uses 1 for the start screen,
   * 2 for a single found user, 3 for an e-mail with no match, 4 for the result list, 5 for a phone
   * number with no match and 6 for a filtered list with no entries.
   */
  AddUserStateController stateHandler = new AddUserStateController(this, (byte) 0);

  /**
   * Made when the activity is built, so it is tied to the looper of that thread. The search
   * callbacks post their view changes through it.
   */
  Handler handler = new Handler();

  /**
   * Opens an asset by its path and decodes it into a Bitmap. A missing asset throws IOException
   * from open, and every caller catches that and hides its flag view.
   */
  public static Bitmap loadAsset(String filePath, Context context) throws IOException {
    AssetManager am = context.getAssets();
    InputStream stream = null;
    try {
      stream = am.open(filePath);
      return BitmapFactory.decodeStream(stream);
    }
    finally {
      // If open failed, stream is still null and close throws here. The empty catch swallows that,
      // so the caller still gets the IOException from open.
      try {
        stream.close();
      }
      catch (Exception e) {
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    // Shows the keyboard as soon as the screen opens and pans the window rather than resizing it,
    // so the search field is ready to type in.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    setContentView(R.layout.add_activity);
    searchText = (EditText) findViewById(R.id.search_text);
    searchClear = (ImageView) findViewById(R.id.search_text_clear);
    searchMsg = (TextView) findViewById(R.id.search_msg);

    ratesText = (TextView) findViewById(R.id.rates);
    providerName = (TextView) findViewById(R.id.provider_name);
    providerFlag = (ImageView) findViewById(R.id.provider_flag);

    resultsList = (ListView) findViewById(R.id.search_results_list);
    searchButton = (ImageButton) findViewById(R.id.search_btn);
    inviteButton = (Button) findViewById(R.id.invite_btn);
    // Fills the invite label and, below, the search hint and the empty-screen text with the app
    // name through format strings.
    inviteButton.setText(String.format(getString(R.string.add_invite),
        getString(R.string.app_name)));
    createButton = (Button) findViewById(R.id.create);

    resultsAdapter = new FoundUserAdapter(context);
    // The list shows this view whenever the adapter has no rows, for example before the first
    // search.
    resultsList.setEmptyView(findViewById(R.id.search_empty_view));
    resultsList.setAdapter(resultsAdapter);

    listSection = (LinearLayout) findViewById(R.id.list_section);
    foundSection = (ScrollView) findViewById(R.id.found_section2);
    inviteSection = (LinearLayout) findViewById(R.id.invite_section);
    ratesSection = (LinearLayout) findViewById(R.id.rates_section);

    countryRow = (LinearLayout) findViewById(R.id.country_row);
    foundUserInfo = (LinearLayout) findViewById(R.id.found_user_info);
    firstNameVal = (EditText) findViewById(R.id.first_name_val);
    lastNameVal = (EditText) findViewById(R.id.last_name_val);
    foundCountry = (TextView) findViewById(R.id.found_country);
    foundFlag = (ImageView) findViewById(R.id.found_flag);
    userInfoText = (TextView) findViewById(R.id.user_info_tv);
    userAvatar = (ImageView) findViewById(R.id.user_avatar);

    searchText.setHint(String.format(context.getString(R.string.add_hint),
        context.getString(R.string.app_name)));

    freeActions = (LinearLayout) findViewById(R.id.add_user_free_actions);
    paidActions = (LinearLayout) findViewById(R.id.add_user_paid_actions);
    freeCallButton = (ImageButton) findViewById(R.id.vippie_freecall);
    freeVideoButton = (ImageButton) findViewById(R.id.vippie_freevid);
    freeSmsButton = (ImageButton) findViewById(R.id.vippie_freesms);
    freeCallRow = (LinearLayout) findViewById(R.id.vippie_freecall_row);
    freeSmsRow = (LinearLayout) findViewById(R.id.vippie_freesms_row);

    intCallButton = (ImageButton) findViewById(R.id.contact_int_call);
    intCallRow = (LinearLayout) findViewById(R.id.contact_int_call_row);
    intSmsButton = (ImageButton) findViewById(R.id.contact_int_sms);
    intSmsRow = (LinearLayout) findViewById(R.id.contact_int_sms_row);

    actionsContainer = (RelativeLayout) findViewById(R.id.add_section);
    addEmptyText = (TextView) findViewById(R.id.add_empty_text);

    addEmptyText.setText(getString(R.string.add_find,
        getString(R.string.app_name)));

    // Gets the outcome of every search. Most branches post their view changes through handler, and
    // they choose the next screen through stateHandler.
    searchCallback = new SearchResultListener() {

      @Override
      public void onQueryResults(final ArrayList<FoundUser> users) {
        // filter if needed
        handler.post(new Runnable() {
          @Override
          public void run() {
            // filter items
            ArrayList<FoundUser> res = new ArrayList<FoundUser>(users.size());
            for (FoundUser user : users) {
              boolean foundMatch = false;
              if (!StringUtils2.isBlank(user.userName)) {
                if (StringUtils.containsIgnoreCase(user.userName, query)) {
                  foundMatch = true;
                }
                else if (StringUtils.containsIgnoreCase(user.firstName, query)) {
                  foundMatch = true;
                }
                else if (StringUtils.containsIgnoreCase(user.lastName, query)) {
                  foundMatch = true;
                }
              }
              if (foundMatch) {
                res.add(user);
              }
            }
            // When no user matches, state 6 is set and the adapter keeps its old list. Otherwise
            // the filtered list replaces the adapter's list before state 4 shows it.
            if (res.size() <= 0) {
              stateHandler.setState(6);
            }
            else {
              resultsAdapter.users = res;
              resultsAdapter.notifyDataSetChanged();
              stateHandler.setState(4);
            }
          }
        });
      }

      @Override
      public void onError() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Redraws the list and reloads the avatar of the user on display from
            // avatars/<login>.jpg in storage.
            resultsAdapter.notifyDataSetChanged();
            Log2.debug();
            if (foundUser != null) {
              FoundUser.loadAvatar(context,
                  userAvatar, StorageUtils.getStoragePath("avatars/")
                      + foundUser.login + ".jpg");
            }
          }
        });
      }

      @Override
      public void onEmpty() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
          }
        });
      }

      @Override
      public void onPhoneResults(ArrayList<FoundUser> users) {
        // Only the first phone match is used. It opens the contact info screen with the found
        // user, the id of the matching directory account and the label for a number that is not a
        // contact.
        if (users.size() > 0) {
          FoundUser user = users.get(0);
          final Account2 account2 =
              VippieApplication.getContactDirectory().findAccountByKey(
                  user.phoneNumber, true);
          Intent infoActivity = new Intent(context, ContactInfoActivity.class);
          infoActivity.putExtra("EXTRA_FOUND_USER", user);
          infoActivity
              .putExtra("EXTRA_CONTACT_ID", account2.id);
          infoActivity.putExtra("extra_show_call_log", false);
          infoActivity.putExtra(
              "EXTRA_NOT_A_CONTACT_NUMBER",
              user.getContactLabel());
          context.startActivity(infoActivity);
        }
        else {
          // No phone match, so state 5 is posted. The number is read from the search field itself,
          // not from the lowercased query, so that it keeps the digits exactly as typed.
          stateHandler.postState(5);
          final String phoneNumber = searchText.getText().toString();
          handler.post(new Runnable() {
            @Override
            public void run() {
              // Clears the name and country left from an earlier found user, because state 5
              // shares those fields.
              firstNameVal.setText("");
              lastNameVal.setText("");
              foundCountry.setText("");
              String number = phoneNumber;
              CountryCodeResolver resolver = new CountryCodeResolver(context);
              // Prepends "+" to the normalized number to find its country. The ISO code of the
              // first country found names the flag asset, and the code stays empty when no country
              // is found.
              Country[] detectedCountries =
                  resolver.parseCountries("+" + (SipContactsSync.normalizeNumber(number)));
              String isoCode = "";
              if (CountryCodeResolver.hasCountries(detectedCountries)) {
                isoCode = detectedCountries[0].getIsoCode();
              }
              final String countryIso = isoCode;
              final RateChecker rateChecker =
                  VippieApplication.getFeatureManager().getRateChecker();
              // The listener removes itself on its first reply, so it handles only one rate
              // result. It shows the destination, and it shows the call and SMS rates on two lines
              // in the form "Call <rate>/minute" and "SMS <rate>".
              rateChecker.addListener(new RateListener() {
                @Override
                public void onRateInfo(final RateInfo info) {
                  rateChecker.removeListener(this);
                  handler.post(new Runnable() {
                    public void run() {
                      providerName.setText(info.mDestination);
                      ratesText.setText("Call "
                          + CurrencyFormatter.format2(info.mRate)
                          + "/minute\nSMS "
                          + CurrencyFormatter.format2(info.mSmsRate));
                      new StringBuilder().append("Rateinfo: ")
                          .append(info);
                      Log2.debug();
                      try {
                        // Loads flags/<iso>.png from the assets. If that fails, the provider flag
                        // is hidden and the rate text stays.
                        providerFlag.setImageBitmap(loadAsset(String.format(
                            "flags/%s.png",
                            countryIso.toLowerCase()), context));
                      }
                      catch (IOException e) {
                        Log2.warning("UserAddActivity sth went wrong with flag",
                            e);
                        providerFlag.setVisibility(View.GONE);
                      }
                    }
                  });
                }
              });

              final SettingsProvider settings =
                  VippieApplication.getSettings();
              settings.getUsername();
              settings.getPassword();
              // Asks for the rate of the number as "int" followed by the normalized digits, the
              // same key the call listener below dials.
              rateChecker.checkRate(UserAddActivity.this,
                  "int" + (SipContactsSync.normalizeNumber(number)));
              userInfoText.setText("");
              // Built from the raw phone number. Both action listeners below read its user part
              // when they are clicked.
              final AccountUri accountUri =
                  new AccountUri(new SipUri(phoneNumber, null),
                      3, false);
              // Rebuilds the URI with "int" and the normalized number as the user, keeps the
              // display name and host from accountUri, and starts an internal call.
              View.OnClickListener intCall = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  SipUri uri = accountUri.uri;
                  String number = uri.user;
                  number = SipContactsSync.normalizeNumber(number);
                  uri =
                      SipUri.create("int" + number, uri.displayName,
                          number, uri.host);
                  CallActivity.startInternalCall(UserAddActivity.this, uri);
                }
              };
              intCallButton.setOnClickListener(intCall);
              intCallRow.setOnClickListener(intCall);
              // Opens messaging to "int" plus the normalized number, with the original number as
              // the third argument and empty strings for the second and fourth.
              View.OnClickListener intSms = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  String number = accountUri.uri.user;
                  SipUri uri = SipUri.create("int" + SipContactsSync.normalizeNumber(number),
                      "", number, "");
                  VippieApplication.openMessages(context, uri);
                }
              };
              intSmsButton.setOnClickListener(intSms);
              intSmsRow.setOnClickListener(intSms);
            }
          });

        }

      }

      // On a username match the first user is shown. Otherwise the same query is sent again as a
      // request of kind "q".
      @Override
      public void onUserNameResults(ArrayList<FoundUser> users) {
        if (users.size() > 0) {
          foundUser = users.get(0);
          showFoundUser(foundUser);
        }
        else {
          userSearch.startRequest(query, "q");
        }
      }

      @Override
      public void onEmailResults(ArrayList<FoundUser> users) {
        if (users.size() > 0) {
          foundUser = users.get(0);
          showFoundUser(foundUser);
        }
        else {
          stateHandler.postState(3);
        }
      }

      // Posts the work to the handler, fills the found-user section, switches to state 2 and binds
      // the free call, video and SMS actions to this user. A null user is ignored.
      private void showFoundUser(final FoundUser founduser) {
        handler.post(new Runnable() {

          @Override
          public void run() {
            if (founduser == null) {
              return;
            }
            firstNameVal.setText(founduser.firstName);
            lastNameVal.setText(founduser.lastName);
            foundCountry.setText(founduser.country + ", " + founduser.city);
            // Builds the info text with the e-mail on its own line first and the user name after
            // it. Each one is left out when it is empty.
            StringBuilder info = new StringBuilder();
            String email = founduser.email;
            String userName = founduser.userName;
            if (!StringUtils2.isEmpty(email)) {
              info.append(email + "\n");
            }
            if (!StringUtils2.isEmpty(userName)) {
              info.append(userName);
            }
            userInfoText.setText(info.toString());
            stateHandler.setState(2);
            Log2.debug();
            if (foundUser != null) {
              FoundUser.loadAvatar(context,
                  userAvatar, StorageUtils.getStoragePath("avatars/")
                      + foundUser.login + ".jpg");
            }
            String to;
            // The call target is "+" followed by the phone number when one is given, and the user
            // name otherwise. For example, a phone number of "4812345" gives "+4812345".
            to =
                // phone
                StringUtils2.isEmpty(founduser.phoneNumber) == false ? "+" +
                    founduser.phoneNumber
                    // sip
                    : founduser.userName;
            final String finalTo = to;
            final String login = String.valueOf(founduser.login);
            View.OnClickListener vippieCall = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                new StringBuilder().append("Call na :")
                    .append(login).append(" ").append(finalTo);
                Log2.debug();
                // Voice and video calls build the same SipUri from login and the target and differ
                // only in the last flag passed to startCall.
                CallActivity.startCall(hostActivity, SipUri.create(login, "",
                    finalTo, ""), false);
              }
            };
            freeCallButton.setOnClickListener(vippieCall);
            freeCallRow.setOnClickListener(vippieCall);
            freeVideoButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                new StringBuilder().append("Call video na :")
                    .append(login).append(" ").append(finalTo);
                Log2.debug();
                CallActivity.startCall(hostActivity, SipUri.create(login, "",
                    finalTo, ""), true);
              }
            });
            View.OnClickListener vippieSms = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                new StringBuilder().append("Sms na :")
                    .append(login).append(" ").append(finalTo);
                Log2.debug();
                // For SMS the second argument is the server that SipServersManager picks for this
                // login, and the action code is 2.
                VippieApplication.handleCallAction(context, SipUri.create(login,
                    SipServersManager.getServerForNumber(login), finalTo, ""), 2);
              }
            };
            freeSmsButton.setOnClickListener(vippieSms);
            freeSmsRow.setOnClickListener(vippieSms);
            {
              try {
                // The country name, in lower case, names the flag asset. The flag is hidden when
                // the country is empty or the asset cannot be loaded.
                if (StringUtils2.isEmpty(founduser.country) == false) {
                  foundFlag.setImageBitmap(loadAsset(String.format(
                      "flags/%s.png",
                      founduser.country.toLowerCase()), context));
                  foundFlag.setVisibility(View.VISIBLE);
                }
                else {
                  foundFlag.setVisibility(View.GONE);
                }
              }
              catch (IOException e) {
                Log2.warning("UserAddActivity sth went wrong with flag", e);
                foundFlag.setVisibility(View.GONE);
              }
            }
          }
        });

      }
    };
    userSearch = new UserSearch(searchCallback);
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The searching message is shown before the length check. A query shorter than three
        // characters (for example "ab") only shows a toast, while "abc" starts a search.
        searchMsg.setVisibility(View.VISIBLE);
        searchMsg.setText(R.string.add_searching);
        query = searchText.getText().toString();
        query = query.toLowerCase();
        if (StringUtils2.isEmpty(query) || query.length() < 3) {
          Toast.makeText(context,
              R.string.add_min_char, Toast.LENGTH_LONG).show();
        }
        else {
          searchText.clearFocus();
          hideKeyboard();
          // The adapter has no list until the first results arrive, so the list is cleared only
          // when one exists.
          if (resultsAdapter.users != null) {
            resultsAdapter.users.clear();
            resultsAdapter.notifyDataSetChanged();
          }
          // Reset so that a stale user cannot be saved by the create button while the new search
          // runs.
          foundUser = null;
          userSearch.search(query);
        }
      }
    });

    inviteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log2.debug();
        // Uses the typed text, trimmed. State 3 sends an invite e-mail and state 5 sends an invite
        // SMS. In any other state the click does nothing.
        TellFriendSharer sharer = new TellFriendSharer((Activity) context);
        switch (stateHandler.state) {
          case 3:
            sharer.sendEmail(searchText.getText().toString().trim(), "");
            break;
          case 5:
            sharer.sendSms(searchText.getText().toString().trim());
            break;
        }
      }
    });

    createButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean ok = false;
        String firstNameV = firstNameVal.getText().toString();
        String lastNameV = lastNameVal.getText().toString();
        // Saving is allowed with a non-empty name, or in state 5, where the phone number alone is
        // enough.
        ok =
            hasDisplayName(firstNameV, lastNameV)
                || (stateHandler.state == 5
                ? true
                : false);

        if (ok == false) {
          Toast.makeText(context,
              R.string.add_empty_name, Toast.LENGTH_SHORT).show();
        }
        else if (foundUser != null) {
          String name = joinName(firstNameV, lastNameV);
          NullSafeStringHolder data = new NullSafeStringHolder();
          // add name first
          data.setName(name);
          // The phone number is stored with "+" as URI type 3 and the user name as type 6. Empty
          // values are skipped.
          if (!StringUtils2.isEmpty(foundUser.phoneNumber)) {
            data.addUri("+" + foundUser.phoneNumber,
                3);
          }
          if (!StringUtils2.isEmpty(foundUser.userName)) {
            data.addUri(foundUser.userName,
                6);
          }
          contactSearch = AddHandlerFactory.createHandler(data);
          contactSearch.showAddOptions(UserAddActivity.this,
              1);
        }
        else {
          // With no found user, the raw search text is saved as a single type-3 URI with no name.
          // Empty text does nothing.
          String name = searchText.getText().toString();
          if (!StringUtils2.isEmpty(name)) {
            NullSafeStringHolder data = new NullSafeStringHolder();
            if (!StringUtils2.isEmpty(name)) {
              data.addUri(name, 3);
            }
            contactSearch = AddHandlerFactory.createHandler(data);
            contactSearch.showAddOptions(UserAddActivity.this,
                1);
          }
        }
      }
    });

    // Opens the contact info screen for the tapped row, with the same extras as a phone match.
    resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
        FoundUser user =
            (FoundUser) resultsAdapter.getItem(position);
        Account2 acc =
            VippieApplication.getContactDirectory().findAccountByKey(
                user.phoneNumber, true);
        Intent addContactInfo = new Intent(context, ContactInfoActivity.class);
        addContactInfo.putExtra("EXTRA_FOUND_USER", user);
        addContactInfo.putExtra("EXTRA_CONTACT_ID", acc.id);
        addContactInfo.putExtra("extra_show_call_log", false);
        addContactInfo.putExtra(
            "EXTRA_NOT_A_CONTACT_NUMBER",
            user.getContactLabel());
        context.startActivity(addContactInfo);
      }
    });

    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Send, Done and Search on the keyboard run the same path as the search button. Returning
        // true marks the action as handled.
        boolean result = false;
        if (actionId == EditorInfo.IME_ACTION_SEND ||
            actionId == EditorInfo.IME_ACTION_DONE ||
            actionId == EditorInfo.IME_ACTION_SEARCH) {
          result = true;
          searchButton.performClick();
        }
        return result;
      }
    });

    // Starts hidden. The text watcher below shows it once the field has text and hides it again
    // when the field is empty.
    searchClear.setVisibility(View.INVISIBLE);
    searchClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchText.setText("");
        // Clearing the text returns the screen to state 1, the start screen.
        stateHandler.setState(1);
      }
    });
    searchText.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.length() == 0) {
          searchClear.setVisibility(View.INVISIBLE);
        }
        else {
          if (searchClear.getVisibility() != View.VISIBLE) {
            searchClear.setVisibility(View.VISIBLE);
          }
        }
      }

      public void afterTextChanged(Editable s) {

      }

      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {

      }
    });
    // apply the initial state only once
    if (stateHandler.state == 1) {
      // Sets the state to its current value so that the views for state 1 are laid out. Any other
      // value only logs a warning.
      stateHandler.setState(stateHandler.state);
    }
    else {
      new StringBuilder("UserAddActivity UserAddStateHandler: already inited, state ")
          .append(stateHandler.state);
      Log2.warning();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // from a single found user go back to the result list
    if (stateHandler.state == 2) {
      // postState is used here, the same call the search callbacks use for their state changes.
      stateHandler.postState(4);
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only successful replies are handled. Request code 1 goes to the add-contact handler kept
    // from the create button, and any other code is ignored.
    if (resultCode != RESULT_OK) {
      return;
    }
    switch (requestCode) {
      case 1: {
        if (contactSearch != null) {
          contactSearch.handleResult(this, resultCode, data);
        }
        break;
      }
      default: {
      }
    }
  }

  @Override
  public final String getActionBarTitle() {
    return getString(R.string.more_search);
  }
}
