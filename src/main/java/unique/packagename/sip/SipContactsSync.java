package unique.packagename.sip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountListener;
import com.jalvatra.account.AccountManager2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.SipListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.AppDatabase;
import unique.packagename.VippieApplication;
import unique.packagename.features.block.BlockEntry;
import unique.packagename.features.block.BlockList;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.util.StringUtils2;
import unique.packagename.util.Stopwatch;

/**
 * Synchronizes the address book contacts with the server, keeps the mapping between
 * local phone numbers and vippie numbers and the list of blocked numbers.
 */
public abstract class SipContactsSync implements AccountListener, SipListener {
    /**
     * Column names of the vippie_numbers table.
     */
    private static final String[] contactColumns = {
            "id",
            "vippie_id",
            "phone_number",
            "vippie_number",
            "vippie_os",
            "vippie_mark"
    };
    /** Callbacks for changes in the number cache */
    public final CopyOnWriteArraySet<StatusCallback> listeners = new CopyOnWriteArraySet<StatusCallback>();
    /**
     * Normalized numbers must be shorter than this to be uploaded.
     */
    public static int maxNumberLength = 15;
    public static Long bigIdLimit = 999999999999999L;
    /**
     * Normalized numbers must be longer than this to be uploaded.
     */
    public static int minNumberLength = 7;
    public static Long smallIdLimit = 999999L;
    /**
     * Cache from phone number to vippie number, filled by loadNumberCache and by server pushes.
     */
    public ExtraStore numberCache = new ExtraStore(this, (byte) 0);
    public SQLiteDatabase database;
    public BlockList blockList = new BlockList();
    /** Only run one sync at the same time */
    Boolean syncRunning = false;
    /** Executor to schedule synchronization tasks */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Handles refreshing contacts */
    private Handler handler = new Handler() {
        public final void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Message 0 starts a partial resend and message 1 starts the periodic sync; other
            // codes are ignored.
            switch (msg.what) {
                // Resend contacts after timer expiration
                case 0:
                    resendContacts();
                    break;
                // Run the periodic synchronization
                case 1:
                    runPeriodicSync();
                    break;
                default:
            }
        }
    };
    /** The contact list last sent to the server */
    protected JSONArray lastContactsJson;
    private Context context;

    protected SipContactsSync(Context context){
        this.context = context;
        this.database = AppDatabase.getDatabase();
    }

    public static SipContactsSync create(Context context){
        // ContactsSyncManager is the concrete implementation returned here.
        return new ContactsSyncManager(context);
    }

    /**
     * Register for search number change notifications
     */
    public final void addListener(StatusCallback listener) {
        listeners.add(listener);
    }

    /**
     * Notify all matching phone numbers were updated
     */
    public final void notifyNumberChanged(String vippie_number) {
        for (StatusCallback callback : listeners) {
            callback.onConfirmed(vippie_number);
        }
    }

    /**
     * Notify the client application that phone contact matching is complete.
     */
    public final void notifySyncDone() {
        for (StatusCallback callback : listeners) {
            callback.onFailed();
        }
    }

    /**
     * Checks if synchronization is enabled and runs it, if it's not running.
     * Compares the current contacts with the saved list and sends the changes to the server.
     */
    public final void startSync() {
        Log2.debug();
        VippieApplication.getContactDirectory().addListener(this);
        // Sync is skipped entirely unless this setting is enabled; the contact directory listener
        // is still registered first.
        if (!VippieApplication.getSettings().isRegistered())
            return;
        // only run one sync at the same time
        boolean syncStart = false;
        // This block makes sure only the first caller sets the flag and goes on; any later caller
        // returns without starting a second sync.
        synchronized (syncRunning) {
            if (!syncRunning) {
                syncRunning = true;
                syncStart = true;
            }
        }
        if (!syncStart)
            return;

        // The in-memory cache is filled from the database before any comparison, so lookups made
        // during the sync see the stored matches.
        loadNumberCache();

        // check the contacts list from the previous launch, and if it
        // is missing, perform the full upload, if not perform a partial synchronization
        String currentContacts = readSavedContacts();
        // The string "error" is what readSavedContacts returns when the saved list cannot be
        // opened or read, so any read failure leads to a full upload.
        if (currentContacts.equals("error")) {
            // Every stored match is dropped before the full upload, so stale matches from an
            // unknown earlier state cannot survive; the number cache loaded just above still holds
            // the old rows until it is next reloaded.
            database.delete("vippie_numbers", null, null);
            Log2.debug();
            requestFullSync();
        } else {
            try {
                lastContactsJson = new JSONArray(currentContacts);
                // do partial update of the contact list
                syncChangedContacts(lastContactsJson);

            } catch (JSONException e) {
                // A saved file that is present but not a valid JSON array is handled the same way
                // as a missing one: all matches are cleared and the whole address book is uploaded
                // again.
                Log2.verbose("SipContactsSync: error reading contacs file, clear all vippie numebrs and do full update!", e);
                database.delete("vippie_numbers", null, null);
                requestFullSync();
            }
        }
        // A partial check runs about 3 seconds later, in addition to any full or partial sync
        // already submitted above.
        scheduleSync();

        // Only one periodic-sync message is kept pending; it fires once, 60000 ms (one minute)
        // after this start.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 60000L);
        Log2.debug();
        notifySyncDone();
    }

    /**
     * @return true if the number contains special symbols that we don't want to send to the server
     * Such numbers should not be sent to the server in the contact list update.
     */
    private static boolean containsSymbols(String vippie_number) {
        return vippie_number.contains("*") || vippie_number.contains("#");
    }

    /**
     * Normalize a phone number for faster remote resolving.<p/>
     * If the number starts with a letter it isn't changed.
     *
     * @return normalized phone number
     */
    public static String normalizeNumber(String vippie_number) {
        // Normalization uses the authenticated user as its reference; values that start with a
        // letter are returned unchanged.
        if (!startsWithLetter(vippie_number)) {
            String account = VippieApplication.getSettings().getCountryCode();
            vippie_number = PhoneNumberHelper.normalizeNumber(vippie_number, account);
        }
        return vippie_number;
    }

    @Override
    public final void onStarted() {

    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onDisconnected() {
    }

    public final void onProgress(int total, int all) {

    }

    /**
     * Returns true if the number starts with a letter and isn't an "int" number
     * followed by 7 digits.
     * This is useful to determine if the destination number should be normalized or not.
     */
    public static boolean startsWithLetter(String vippie_number) {
        // Names such as "int" followed by 7 digits count as numbers even though they start with a
        // letter; for example "int1234567" returns false and is normalized.
        return vippie_number.matches("\\A[A-Za-z].*") && !vippie_number.matches("\\Aint[0-9]{7}.*");
    }

    /**
     * Apply destination formatting for making a call
     */
    public static String toInternationalNumber(String vippie_number) {

        if (!startsWithLetter(vippie_number)) {
            // A leading "+" is added only to numeric destinations, so "alice" stays "alice" while
            // a digit string becomes "+" plus its normalized form.
            vippie_number = "+" + normalizeNumber(vippie_number);
        }

        return vippie_number;
    }

    /**
     * Start a full upload of the whole address list.
     */
    private void requestFullSync() {
        Runnable fullSyncTask = new Runnable() {
            public final void run() {
                Log2.debug();
                if (sendFullUpdate()) {
                    // Full update successful, notify
                    notifySyncDone();
                }
            }
        };
        executor.submit(fullSyncTask);
    }

    protected List<NameValuePair> buildParams(String contactList, String syncMethod) {
        AccountSettings settings = VippieApplication.getSettings();

        // Every contact request carries the same four fields; the contact list goes in "cl" and
        // the method in "sm".
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("l", settings.getUsername()));
        params.add(new BasicNameValuePair("p", settings.getPassword()));
        params.add(new BasicNameValuePair("cl", contactList));
        params.add(new BasicNameValuePair("sm", syncMethod));
        return params;
    }

    /**
     * Send a full update, i.e. a list of all contacts and all phone numbers to the server.
     * Make sure to only run one instance of this method at the same time.
     */
    protected synchronized final boolean sendFullUpdate() {
        Log2.error();
        Account2[] contacts = VippieApplication.getContactDirectory().getAccounts();

        JSONArray contactsJson = buildContactsJson(contacts);
        List<NameValuePair> params = buildParams(contactsJson.toString(), "full");
        // Post request to the server
        String jsonStr = post(params, "full");

        new StringBuilder("SipContactsSynchronizationManager Full update sent contacts ").append(contactsJson.length());
        Log2.debug();

        // The list is only saved after the server reply has been applied successfully, so a failed
        // upload leaves the earlier saved list in place.
        boolean saved = applyFullSync(jsonStr);
        if (saved) {
            // Keep the contact list to find later changes.
            lastContactsJson = contactsJson;
            // The file "vconlist" is the same one readSavedContacts reads at the next start.
            saveToFile(lastContactsJson.toString(), "vconlist");
        }
        Log2.debug();
        return saved;
    }

    protected abstract boolean applyFullSync(String jsonStr);

    /**
     * Send a partial update of the contact list, whenever contact entries changed.
     */
    protected final String sendPartUpdate(JSONArray contactsJson) {
        List<NameValuePair> params = buildParams(contactsJson.toString(), "update");
        String jsonStr = post(params, "update");

        new StringBuilder("SipContactsSynchronizationManager response after part update: ").append(jsonStr).append("| Sip server registration status: ").append(SipManager.getInstance().getRegistrationStatus());
        Log2.debug();
        return jsonStr;
    }

    protected abstract boolean applyPartUpdate(String jsonStr);

    /**
     * Send a partial delete of the contact list, whenever contact entries changed.
     */
    protected final String sendPartDelete(JSONArray deletedContactsJson) {
        List<NameValuePair> params = buildParams(deletedContactsJson.toString(), "remove");
        String jsonStr = post(params, "remove");

        new StringBuilder("SipContactsSynchronizationManager response after part delete: ").append(jsonStr).append("| Sip server registration status: ").append(SipManager.getInstance().getRegistrationStatus());
        Log2.debug();
        return jsonStr;
    }

    protected abstract boolean applyPartDelete(String jsonStr);

    protected abstract void runPeriodicSync();

    /**
     * Call to the server to block some number
     */
    public static String blockNumber(String number) {
        List<String> blockNumbersList = new ArrayList<String>();
        blockNumbersList.add(number);
        return sendRequest(blockNumbersList, "setBlock");
    }

    /**
     * Remove 'number' from the blocked list
     */
    public static String unblockNumber(String number) {
        List<String> blockNumbersList = new ArrayList<String>();
        blockNumbersList.add(number);
        return sendRequest(blockNumbersList, "delBlock");
    }

    /**
     * Obtain the blocked list from the server in the background
     */
    private void fetchBlockedList() {
        final Runnable blockedListTask = new Runnable() {
            public final void run() {
                try {
                    loadBlockList();
                } catch (JSONException e) {
                    Log2.warning("SipContactsSynchronizationmanager: Problem obtaining blocked list ", e);
                }
            }
        };
        executor.submit(blockedListTask);
    }

    /**
     * Fetch the list of blocked contacts from the server.
     */
    public final BlockList loadBlockList() throws JSONException {
        // The server response replaces the whole local block list.
        String response = sendRequest(null, "getBlock");
        blockList = new BlockList(response);
        return blockList;
    }

    /**
     * Check if a contact is already in blocked list.
     *
     * @param number the phone number to check as blocked
     * @return true if the contact is blocked, false otherwise
     */
    public final boolean isBlocked(String number) {
        // Compares by exact string, so the same number in a different format does not match.
        for (BlockEntry blockEntry : blockList.entries) {
            if (blockEntry.number.equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a request to the vippie server
     *
     * @param params the parameters of the request
     * @param method the name of the server method to call
     * @return the server response in plain text, or "0" if there was an error
     */
    private static String sendRequest(List<String> params, String method) {
        String paramsStr = null;

        // With null params the "params" field is left out of the request entirely, as with
        // "getBlock".
        if (params != null) {
            paramsStr = new JSONArray(params).toString();
        }
        AccountSettings settings = VippieApplication.getSettings();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("l", settings.getUsername()));
        nameValuePairs.add(new BasicNameValuePair("p", settings.getPassword()));
        if (paramsStr != null)
            nameValuePairs.add(new BasicNameValuePair("params", paramsStr));
        nameValuePairs.add(new BasicNameValuePair("method", method));

        String jsonStr = post(nameValuePairs, method);
        new StringBuilder("SipContactsSynchronizationManager response after ").append(method).append(": ").append(jsonStr);
        Log2.debug();
        return jsonStr;
    }

    protected static String post(List<NameValuePair> nameValuePairs, String method) {
        // "0" is returned whenever building the URL or posting throws, so callers must treat "0"
        // as a failed request.
        String jsonStr = "0";
        try {
            HttpPostRequest httpPostRequest = new HttpPostRequest();
            String url = VippieApplication.getStartupHelper().resolveUrl("/contacts.ashx");
            jsonStr = httpPostRequest.executePost(nameValuePairs, url);
        } catch (Exception e) {
            Log2.warning("SipContactsSynchronizationManager " + method + " error: ", e);
        }
        return jsonStr;
    }

    /**
     * Formats the phone contacts as a single JSON string as it should be sent to the vippie server.
     */
    private JSONArray buildContactsJson(Account2[] contacts) {
        JSONArray jsonArr = new JSONArray();
        for (Account2 contact : contacts) {

            JSONObject contactJson = null;
            try {
                contactJson = buildContactJson(contact);
            } catch (JSONException e) {
                new StringBuilder("SipContactSynch: error creating contact ").append(contact.id);
                Log2.error();
            }
            // Add to the result array
            if (contactJson != null) {
                jsonArr.put(contactJson);
            }
        }
        return jsonArr;
    }

    /**
     * Formats a phone contact as a JSON object as it should be sent to the vippie server.
     * Returns null if the contact has neither numbers nor users.
     */
    private JSONObject buildContactJson(Account2 contact) throws JSONException {

        JSONObject contactJson = null;
        boolean jsonValidation = false;

        String contactName = contact.name;
        // A contact without a name throws here; callers catch the exception and leave the contact
        // out, so it is neither uploaded nor compared.
        if (StringUtils2.isEmpty(contactName)) {
            throw new JSONException("SipContactsSynch: name can't be empty");
        }
        contactJson = new JSONObject();

        contactJson.put("id", contact.id);
        contactJson.put("name", contactName);

        // Add numbers and check
        JSONArray numbersJson = buildNumbersJson(contact);
        if (numbersJson.length() > 0) {
            try {
                contactJson.put("numbers", numbersJson);
                jsonValidation = true;
            } catch (JSONException e) {
                Log2.warning("SipContactsSyncMgr sth failed creating object from contact", e);
            }
        }

        // Add users and check
        JSONArray usersJson = buildUsersJson(contact);
        if (usersJson.length() > 0) {
            jsonValidation = true;
            try {
                contactJson.put("users", usersJson);
            } catch (JSONException e) {
                Log2.warning("SipContactsSyncMgr sth failed creating object from contact", e);
            }
        }

        // Returns null when the contact has neither numbers nor users, which keeps such contacts
        // out of both full and partial uploads.
        return jsonValidation ? contactJson : null;
    }

    /**
     * Formats the vippie users of a phone contact as a JSON array
     * to send it to the vippie server.
     */
    private JSONArray buildUsersJson(Account2 contact) {
        JSONArray usersJson = new JSONArray();

        // Add 1 object for each vippie user
        for (AccountUri contactUri : contact.uris) {
            String vippieUser = contactUri.uri.user;
            if (StringUtils2.isEmpty(vippieUser))
                continue;

            // type 6 marks a vippie user
            if (contactUri.type == 6) {
                JSONObject userJson = new JSONObject();
                try {
                    userJson.put("name", vippieUser);
                    String VippieOs = getVippieOs(vippieUser);
                    int VippieMark = getVippieMark(vippieUser);
                    userJson.put("os", VippieOs);
                    userJson.put("mark", VippieMark);

                } catch (JSONException e) {
                    Log2.warning("SipContactsSync: error creating user jsonObject from contact", e);
                }
                // The user object is added even if filling it failed part way, so it may be
                // missing its os or mark.
                usersJson.put(userJson);
            }
        }
        return usersJson;
    }

    /**
     * Formats the phone numbers of a phone contact as a JSON array
     * to send it to the vippie server.
     */
    private JSONArray buildNumbersJson(Account2 contact) {
        JSONArray numbersJson = new JSONArray();

        // Add 1 object for each phone number
        for (AccountUri contactUri : contact.uris) {
            String vippieNumber = contactUri.uri.user;
            // Type 6 entries are handled as users in buildUsersJson, so they are left out of the
            // number list here.
            if (vippieNumber == null || contactUri.type == 6)
                continue;

            // Numbers containing * or # are checked both before and after normalization, so
            // neither the raw form nor the normalized form can carry those symbols.
            if (containsSymbols(vippieNumber))
                continue;

            // Normalization is applied before the length check, so the length limits refer to the
            // normalized form.
            vippieNumber = normalizeNumber(vippieNumber);
            if (containsSymbols(vippieNumber))
                continue;

            // Only normalized numbers of 8 to 14 characters pass this check; for example 1234567
            // (7 characters) and 123456789012345 (15 characters) are both skipped.
            if (!(vippieNumber.length() > minNumberLength && vippieNumber.length() < maxNumberLength))
                continue;

            JSONObject contactJson = new JSONObject();
            try {
                // The limits here are looser than the ones checked just above, so this check never
                // rejects a number that has reached this point.
                if (vippieNumber.length() > 15 || vippieNumber.length() < 6) {
                    throw new Exception("Number " + vippieNumber + " is not a proper one");
                }

                String VippieOs = getVippieOs(vippieNumber);
                int VippieMark = getVippieMark(vippieNumber);
                contactJson.put("number", vippieNumber);
                contactJson.put("os", VippieOs);
                contactJson.put("mark", VippieMark);

            } catch (JSONException e) {
                Log2.warning("SipContactsSync: error creating number jsonObject from contact", e);
                continue;
            } catch (NumberFormatException nfe) {
                Log2.warning("SipContactsSync: error creating number jsonObject from contact", nfe);
                continue;
            } catch (Exception e) {
                Log2.warning("SipContactsSync: error creating number jsonObject from contact", e);
                continue;

            }
            numbersJson.put(contactJson);
        }
        return numbersJson;
    }

    /**
     * Schedule sending of all changed contacts in 3 seconds
     */
    public final void scheduleSync() {
        // Any pending resend is removed first, so repeated changes within 3 seconds lead to a
        // single resend.
        android.os.Message msg = handler.obtainMessage(0);
        Log2.debug();
        handler.removeMessages(0);
        handler.sendMessageDelayed(msg, 3000);
    }

    public final void resendContacts() {
        // resend the changes against the last sent contact list
        if (lastContactsJson != null) {
            syncChangedContacts(lastContactsJson);
        }
    }

    /**
     * Do partial upload. Compare the old and the new addressbook for any changes.
     * To prevent duplicate uploads the changes are saved at the end of this method.
     */
    private boolean syncChangedContacts(final JSONArray prevContactListJson) {
        Log2.debug();
        final Runnable checkTask = new Runnable() {
            public final void run() {
                JSONArray patchJson = new JSONArray();
                JSONArray deletedJson = new JSONArray();
                AccountManager2 accountManager = VippieApplication.getContactDirectory();
                Account2[] contacts = accountManager.getAccounts();
                Stopwatch watch = new Stopwatch("SipContactsSync doContactsCheckNew() ").start();

                JSONObject changedJson;
                for (Account2 contact : contacts) {
                    JSONObject prevContactJson = findContactById(contact.id, prevContactListJson);
                    changedJson = null;
                    try {
                        changedJson = buildContactJson(contact);
                    } catch (JSONException e) {
                        Log2.warning("SipContacySynch: error creating contact " + contact.id, e);
                    }
                    if (changedJson != null) {
                        // A contact that was not in the previous list is always sent as an update.
                        if (prevContactJson == null) {
                            patchJson.put(changedJson);
                        } else {
                            boolean hasChanges = false;
                            try {
                                ArrayList<String> prevNumbers = new ArrayList<String>();
                                ArrayList<String> numbers = new ArrayList<String>();
                                // A change of name marks the contact as changed without comparing
                                // its numbers.
                                if (changedJson.getString("name").equals(
                                        prevContactJson.getString("name"))) {
                                    // Numbers and user names go into one list per side, so a value
                                    // moving from numbers to users with the same text is not seen
                                    // as a change.
                                    collectNumbers(changedJson, numbers);
                                    collectNumbers(prevContactJson, prevNumbers);

                                    collectUserNames(changedJson, numbers);
                                    collectUserNames(prevContactJson, prevNumbers);
                                    // Remove each existing number.
                                    // Leftover means there is a difference, so the contact
                                    // has changed
                                    if (numbers.size() == prevNumbers.size()) {
                                        numbers.removeAll(prevNumbers);
                                        hasChanges = numbers.size() > 0;
                                    } else {
                                        hasChanges = true;
                                    }
                                } else {
                                    hasChanges = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (hasChanges) {
                                patchJson.put(changedJson);
                            }

                        }
                    }
                }
                watch.stop().log();

                // Log all changes in multiline format
                try {
                    new StringBuilder("Json changes: \n ").append(patchJson.toString(2));
                    Log2.debug();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any previous id that the directory can no longer find is sent for deletion.
                for (int i = 0; i < prevContactListJson.length(); i++) {
                    try {
                        Account2 contact = accountManager.findAccountById(prevContactListJson.getJSONObject(i).getLong("id"), true);
                        if (contact == null) {
                            deletedJson.put(prevContactListJson.getJSONObject(i).getLong("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                boolean updateSuccess = false;

                if (deletedJson.length() > 0) {
                    new StringBuilder("I'm doing part delete, ").append(deletedJson.toString());
                    Log2.debug();
                    String response = sendPartDelete(deletedJson);
                    updateSuccess = applyPartDelete(response);
                    if (updateSuccess) {
                        for (int i = 0; i < deletedJson.length(); i++) {
                            try {
                                Long id = deletedJson.getLong(i);
                                // The id is used as a LIKE pattern, so it matches only by its
                                // exact digit text.
                                if (id != null){
                                    String idStr = String.valueOf(id);
                                    String where = "vippie_id LIKE ? ";
                                    String selectArgs[] = {idStr};
                                    int result = database.delete("vippie_numbers", where, selectArgs);

                                    new StringBuilder("SipContactsSync: removed ").append(result).append(" rows");
                                    Log2.debug();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The cache is rebuilt from the database after the deletions, and
                        // listeners are told with an empty number that more than one entry may
                        // have changed.
                        loadNumberCache();
                        notifyNumberChanged("");
                    }
                }


                // If there are updates, their result replaces the result of any delete above, so
                // the saved list depends only on the update result.
                if (patchJson.length() > 0) {
                    Log2.debug();
                    String response = sendPartUpdate(patchJson);
                    updateSuccess = applyPartUpdate(response);
                }

                // The saved list is rebuilt from the contacts read at the start of this task, so
                // the next check compares against what was current here; it is only saved when the
                // last server step succeeded.
                if (updateSuccess) {
                    lastContactsJson = buildContactsJson(contacts);
                    saveToFile(lastContactsJson.toString(), "vconlist");
                    Log2.debug();
                }
            }
        };
        // The single-thread executor runs full syncs, partial syncs and block-list fetches one
        // after another, never at the same time.
        executor.submit(checkTask);
        // Always returns true, because the work runs later on the executor.
        return true;
    }

    /**
     * Helper method to collect the user names of a contact JSON object
     * into the given list.
     *
     * @param contact    JSONObject with user list
     * @param refNumbers ArrayList<String> the user names are added to
     */
    private static void collectUserNames(JSONObject contact, ArrayList<String> refNumbers) throws JSONException {
        // A contact with no "users" key adds nothing to the list.
        if (!contact.has("users"))
            return;
        JSONArray numbersArr = contact.getJSONArray("users");
        for (int i = 0; i < numbersArr.length(); i++) {
            String user = numbersArr.getJSONObject(i).getString("name");
            refNumbers.add(user);
        }
    }

    /**
     * Helper method to collect the numbers of a contact JSON object
     * into the given list.
     *
     * @param contact    JSONObject with number list
     * @param refNumbers ArrayList<String> the numbers are added to
     */
    private static void collectNumbers(JSONObject contact, ArrayList<String> refNumbers) throws JSONException {
        // A contact with no "numbers" key adds nothing to the list.
        if (!contact.has("numbers"))
            return;
        JSONArray numbersArr = contact.getJSONArray("numbers");
        for (int i = 0; i < numbersArr.length(); i++) {
            String number = numbersArr.getJSONObject(i).getString("number");
            refNumbers.add(number);
        }
    }

    /**
     * @param id       the contact id to look for
     * @param contacts the contacts from the json array
     * @return the contact with the given id, or null if there is none
     */
    private static JSONObject findContactById(long id, JSONArray contacts) {
        // Entries without a readable id are skipped; the first entry with a matching id is
        // returned.
        for (int i = 0; i < contacts.length(); i++) {
            try {
                if (contacts.getJSONObject(i).getLong("id") == id) {
                    return contacts.getJSONObject(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Write the string 'content' in the file 'fileName'
     */
    private Boolean saveToFile(String content, String fileName) {
        try {
            // Mode 0 is private mode, and the file is overwritten each time, not appended to.
            FileOutputStream fOut = context.openFileOutput(fileName, 0);
            fOut.write(content.getBytes());
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Read the contents of vippie contact list
     */
    private String readSavedContacts() {
        // Returned when the file is missing or cannot be read; startSync treats it as a request
        // for a full upload.
        String currentContacts = "error";
        try {
            FileInputStream fin = context.openFileInput("vconlist");
            InputStreamReader isr = new InputStreamReader(fin);
            // The buffer is sized from available(), and a single read fills it, so the whole file
            // is expected to be readable at once.
            char[] chars = new char[fin.available()];
            isr.read(chars);
            // String type of file contents
            String string = new String(chars);
            isr.close();
            fin.close();
            return string;

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return currentContacts;
    }

    /**
     * Handles a server push with added or changed contacts or blocked numbers
     *
     * @param json full json document with a user description of added or changed contacts or blocked number
     */
    public final void onServerPush(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Each key is handled on its own, but a parse error in one section stops the sections
            // after it.
            if (object.has("phones")) {
                handlePhones(object);
            }
            if (object.has("users")) {
                handleUsers(object);
            }
            if (object.has("blocked")) {
                // Only the presence of the key matters; the whole block list is fetched again from
                // the server.
                object.getString("blocked");
                fetchBlockedList();
            }
            if (object.has("unblocked")) {
                handleUnblocked(object);
            }
        } catch (JSONException e) {
            Log2.verbose("SipContactsSynchronization: error in adding new vippie contact", e);
        }
    }

    private void handleUnblocked(JSONObject object) throws JSONException {
        object.getString("unblocked");
        fetchBlockedList();
    }

    private void handlePhones(JSONObject object) throws JSONException {
        upsertNumbers(object.getJSONArray("phones"));
    }

    private void upsertNumbers(JSONArray newEntries) throws JSONException {
        for (int i = 0; i < newEntries.length(); i++) {
            JSONObject jsonObject = newEntries.getJSONObject(i);
            // Each entry needs id, n, l and os, otherwise a JSONException stops the remaining
            // entries.
            int id = jsonObject.getInt("id");
            String phone_number = jsonObject.getString("n");
            String vippie_number = jsonObject.getString("l");
            String os = jsonObject.getString("os");
            upsertNumber(id, phone_number, vippie_number, os);
            notifyNumberChanged(vippie_number);
        }
    }

    private void handleUsers(JSONObject object) throws JSONException {
        upsertUsers(object.getJSONArray("users"));
    }

    private void upsertUsers(JSONArray users) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject jsonObject = users.getJSONObject(i);
            int id = jsonObject.getInt("id");
            String user = jsonObject.getString("u");
            String vippie_number = jsonObject.getString("l");
            String os = jsonObject.getString("os");
            upsertNumber(id, user, String.valueOf(vippie_number), os);
            notifyNumberChanged(vippie_number);
        }
    }

    private void upsertNumber(int id, String phone_number, String vippie_number, String os) {
        // A row is found by phone number, so a repeated push updates it instead of adding a second
        // one.
        if (hasNumber(phone_number)) {
            ContentValues phoneNumberValue = new ContentValues();
            phoneNumberValue.put("phone_number", phone_number);
            phoneNumberValue.put("vippie_number", vippie_number);
            phoneNumberValue.put("vippie_mark", 1);
            phoneNumberValue.put("vippie_id", id);
            phoneNumberValue.put("vippie_os", os);
            // Existing rows are updated in the database and in the cache.
            database.update("vippie_numbers", phoneNumberValue, "phone_number = ?", new String[]{phone_number});
            numberCache.putValue(phone_number, vippie_number);
        } else {
            ContentValues phoneNumberValue = new ContentValues();
            phoneNumberValue.put("phone_number", phone_number);
            phoneNumberValue.put("vippie_number", vippie_number);
            phoneNumberValue.put("vippie_mark", 1);
            phoneNumberValue.put("vippie_id", id);
            phoneNumberValue.put("vippie_os", os);
            database.insert("vippie_numbers", null, phoneNumberValue);
            // New matches are put into the cache right away so they resolve without reloading from
            // the database.
            numberCache.putValue(phone_number, vippie_number);
        }
    }

    public final void onServerDelete(String json) {
        try {
            JSONObject jsonobject = new JSONObject(json);
            // Unblock handling has its own catch, so a failure there does not stop the phone
            // deletions that follow.
            try {
                if (jsonobject.has("unblocked")) {
                    handleUnblocked(jsonobject);
                }
            } catch (JSONException e) {
                Log2.warning("SipContactsSynchronization: error in deleting blocked vippie contact", e);
            }
            // A delete push without a "phones" array throws here and is only logged.
            JSONArray jarray = jsonobject.getJSONArray("phones");
            for (int i = 0; i < jarray.length(); i++) {
                int vippie_id = jarray.getJSONObject(i).getInt("id");

                // The number goes through a long conversion, so it is deleted by its digit text
                // with no leading zeros or symbols.
                String vippie_number = String.valueOf(Long.valueOf(jarray.getJSONObject(i).getLong("n")));

                // The cache entry is removed by the same text that is used as the database key.
                numberCache.values.remove(vippie_number);

                String[] args = new String[]{vippie_number};
                database.delete("vippie_numbers", "phone_number LIKE ? ", args);
            }
            // The empty string tells listeners that matches were removed, not which one.
            notifyNumberChanged("");

        } catch (JSONException e) {
            Log2.verbose("SipContactsSynchronization: error in deleting vippie contact", e);
        }
    }

    @Override
    public final void onAccountChanged() {
        scheduleSync();
    }

    @Override
    public final void onStopped() {

    }

    final void loadNumberCache() {
        // The cache is cleared and then refilled from all rows, so entries not present in the
        // database do not remain.
        Cursor cur = this.database.query(true, "vippie_numbers", new String[]{"phone_number", "vippie_number"}, null, null, null, null, null, null);

        numberCache.values.clear();

        while (cur.moveToNext()) {
            numberCache.putValue(cur.getString(0), cur.getString(1));
        }
        cur.close();
    }

    public final String getPhoneByVippieNumber(String vippieNumber) {

        String phone = "";
        // Returns an empty string when there is no match; with several matches the first row
        // returned is used.
        Cursor cursor = this.database.query(true, "vippie_numbers", new String[]{"phone_number",}, "vippie_number LIKE ?", new String[]{vippieNumber}, null, null, null, null);

        if (cursor.moveToFirst()) {
            phone = cursor.getString(0);
        }
        cursor.close();
        return phone;

    }

    /**
     * The key a chat address has in the phone book: the number a login maps to (international, as a
     * received message's address), else the address itself.
     */
    public final String getContactKey(String address) {
        String phone = address != null ? getPhoneByVippieNumber(address) : "";
        return StringUtils2.isEmpty(phone) ? address : toInternationalNumber(phone);
    }

    /**
     * Despite the parameter name, this matches on phone_number.
     */
    public final boolean hasNumber(String vippie_number) {
        Cursor cursor = this.database.query(true, "vippie_numbers", new String[]{"vippie_number"}, "phone_number LIKE ?", new String[]{vippie_number}, null, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Returns the vippie number matched to a phone number, or an empty string
     * if there is none.
     */
    public final String getVippieNumber(String phone_number) {
        Cursor cursor = this.database.query(true, "vippie_numbers", new String[]{
                "vippie_number", "phone_number"}, "phone_number LIKE ?",
                new String[]{phone_number}, null, null, null, null);

        String res = null;
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
            Log2.verbose();
            return "";
        }
        return res;
    }

    /**
     * Returns the stored vippie mark of a phone number, or 0 if there is none.
     */
    private int getVippieMark(String phone_number) {
        // Returns 0 when there is no stored row for the number.
        Cursor cursor = this.database.query(true, "vippie_numbers", new String[]{
                "vippie_mark"}, "phone_number LIKE ?",
                new String[]{phone_number}, null, null, null, null);

        int res = 0;
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
            return 0;
        }
        return res;
    }

    /**
     * Returns the stored os of the number, or an empty string when there is none.
     */
    private String getVippieOs(String phone_number) {
        Cursor cursor = this.database.query(true, "vippie_numbers", new String[]{
                "vippie_os"}, "phone_number LIKE ?",
                new String[]{phone_number}, null, null, null, null);

        String res = null;
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
            return "";
        }
        return res;
    }

    /**
     * Match phone numbers to vippie phone number
     *
     * @return a list of matching vippie phone numbers
     */
    public final List<String> resolveNumbers(List<AccountUri> contactUris) {
        List<String> matchedNumbers = new ArrayList<String>();

        String phone_number;
        String matchedNumber;
        for (AccountUri contactUri : contactUris) {
            // Numbers are normalized first, since the cache keys are normalized numbers.
            phone_number = normalizeNumber(contactUri.uri.user);
            matchedNumber = numberCache.getValue(phone_number);
            if (matchedNumber != null)
                matchedNumbers.add(matchedNumber);
        }
        return matchedNumbers;
    }

    /**
     * Match phone contact to vippie phone number
     *
     * @return a Vippie number, or null if there's no match
     */
    public final String resolveNumber(Account2 contact) {
        String vippieNumber = null;

        // first check for primary number
        AccountUri contactUri = contact.getPrimary();
        // The primary uri is tried first; if it has no match, every uri is checked in order, and
        // the first match is returned.
        if (contactUri != null) {
            String phone_number = normalizeNumber(contactUri.uri.user);
            vippieNumber = numberCache.getValue(phone_number);
            if (vippieNumber != null)
                return vippieNumber;
        }

        // check for any number
        for (AccountUri contactUri2 : contact.uris) {
            // check each number
            String phone_number = normalizeNumber(contactUri2.uri.user);
            vippieNumber = numberCache.getValue(phone_number);
            if (vippieNumber != null) {
                // found matching number
                break;
            }
        }
        return vippieNumber;
    }

    /**
     * Match phone numbers to vippie phone number
     *
     * @return the first matching vippie phone number, or null if there's no match
     */
    public final String findVippieNumber(List<AccountUri> contactUris) {
        for (AccountUri contactUri : contactUris) {
            // Looks in the database, not the cache, so matches stored but not yet cached are found
            // too.
            Cursor cursor = this.database.query(true, "vippie_numbers", new String[]{"vippie_number"}, "phone_number LIKE ?", new String[]{normalizeNumber(contactUri.uri.user)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                String res = cursor.getString(0);
                cursor.close();
                return res;
            } else {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }
}
