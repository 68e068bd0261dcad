/*
 * Holds the process-wide state for the app in static fields: the application context, the session
 * manager, the service helper, the handler holder, foreground and screen flags, and a pending push
 * intent. The constructor stores the context, and onCreate then loads native libraries, opens the
 * database, runs initialize(), sets up analytics and creates the handler holder, so most static
 * helpers only work after onCreate has run. Screen and connectivity receivers feed
 * updateForegroundState, which calls startMonitoring when the app becomes foreground.
 * registerIfReady registers SIP and then replays any stored push intent. shutdown undoes all of
 * this and ends with teardown, which lets a later initialize() rebuild everything.
 */
package unique.packagename;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.northeastvoip.ocy.R;
import com.jalvatra.calllog.CallLog2;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountManager2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.tags.Marker2;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.DebugLogger;
import com.jalvatra.log.Log2;
import com.jalvatra.jni.NativeLibrariesLoader;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unique.packagename.context.ContextHolder;
import unique.packagename.calling.CallActivity;
import unique.packagename.callslog.CallLogImpl;
import unique.packagename.contacts.ContactsRepository;
import unique.packagename.contacts.auth.AccountAuthenticatorService;
import unique.packagename.features.ServiceProvider;
import unique.packagename.features.ServiceLocator;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.voicemail.VoicemailManager;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.MessagesRepository;
import unique.packagename.push.PushCallTypes;
import unique.packagename.push.widget.PushGroupChatInviteContent;
import unique.packagename.push.widget.PushGrupChatMessageContent;
import unique.packagename.push.widget.PushMessageContent;
import unique.packagename.service.ServiceConfig;
import unique.packagename.service.ServiceHelper;
import unique.packagename.service.ServiceRegistry;
import unique.packagename.service.cloud.CloudMessagingUtil;
import unique.packagename.settings.SettingsManagerImpl;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipManager;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.KeyguardHelper;
import unique.packagename.util.Notifications;
import unique.packagename.util.SessionManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;
import unique.packagename.util.UrlProvider;
import unique.packagename.util.WebApiUrlProvider;

public class VippieApplication extends Application {
    private static String          numberMarker = "number!@#";
    /**
     * Set in the constructor and read by nearly every static helper; getInstance casts it back to
     * this class.
     */
    static Context                 context;

    /**
     * The tracker is only assigned in onCreate, so until then this throws with a message instead
     * of returning null.
     */
    public static final Tracker    getAnalyticsTracker() {
        if (tracker == null)
            throw new NullPointerException(
                    "Analytics tracker is null, analytics seems not enabled here");

        return tracker;
    }

    /**
     * The application object, which also keeps the state around pushes.
     */
    public static VippieApplication getInstance() {
        return (VippieApplication) context;
    }

    private KeyguardHelper keyguardHelper;

    /**
     * Built lazily on first use; synchronized so that callers racing on different threads share a
     * single instance.
     */
    public synchronized KeyguardHelper getKeyguardHelper() {
        if (keyguardHelper == null) {
            keyguardHelper = new KeyguardHelper(this);
        }
        return keyguardHelper;
    }

    /**
     * True while the app runs only because a push started it in the background.
     */
    public boolean isStartedFromPush() {
        // The flag is static. startBackgroundMonitoring sets it only when the app is not already
        // running, and onPushCallAction and restoreAfterPush clear it.
        return startedFromPush;
    }

    /**
     * The user took a call from a push dialog: the lock screen is dismissed for it, and the app is
     * now in use, so closing the dialog no longer shuts it down.
     */
    public void onPushCallAction() {
        getKeyguardHelper().disableKeyguard();
        startedFromPush = false;
    }

    /**
     * The push dialog closed while the app keeps running: the push state is cleared.
     */
    public static void restoreAfterPush() {
        startedFromPush = false;
    }

    /**
     * A new account was saved: the settings are read again and the cached number is dropped.
     */
    public static void onAccountSaved(Activity activity) {
        reloadSettings();
        clearCachedNumber();
    }

    public static Context getContext() {
        return context;
    }

    private static String        cachedNumber;
    /**
     * Created in the static initializer, registered by startMonitoring and unregistered by
     * teardown.
     */
    private static BroadcastReceiver screenReceiver;

    private static String packageName;

    /**
     * Non-null means the receiver is registered; the register and unregister methods use this to
     * avoid double registration.
     */
    private static ConnectivityReceiver connectionReceiver;

    /**
     * Created once in initialize() and set to null in teardown; pauseSessionManager and
     * delayRegistration check it for null.
     */
    static SessionManager sessionManager;
    private static MarkerInterface sessionHolder;
    static ServiceHelper    serviceHelper;
    private static Marker2                helper;

    /**
     * Created at the end of onCreate. sendRegisterMessage, scheduleDelayedMessage,
     * restartSipService and both monitoring methods dereference it without a null check.
     */
    static HandlerHolder handlerThread;

    /**
     * Set to a WebApiUrlProvider in onCreate and refreshed as the last step of shutdown.
     */
    private static UrlProvider startupHelper;

    private static AlertDialog dialog;

    private static boolean appRunning;

    /**
     * baseForeground and screenOn are the inputs to updateForegroundState, and effectiveForeground
     * holds its last result, so a change is only reported when that result flips.
     */
    static boolean baseForeground;
    private static boolean effectiveForeground;
    static boolean screenOn;
    static boolean created;
    /**
     * Reset to zero when a registration succeeds.
     */
    static int counter = 0;

    private static boolean started = false;
    private static boolean startedFromPush = false;
    private static Tracker tracker;

    private static DebugLogger appHelper;


    /**
     * One shared listener: startSip adds it to the SIP account, and disconnectSip and onTerminate
     * remove it.
     */
    protected static final SipEventListener sipListener = new SipEventListener();
    private static boolean registering = false;
    /**
     * Both pending flags are consumed by teardown: pendingRegister makes it drop all database
     * tables, and pendingMainLaunch makes it start Main in a new task.
     */
    private static boolean pendingRegister = false;
    private static boolean pendingMainLaunch = false;

    /**
     * A push intent stored here waits until registerIfReady calls handlePushIntent, which takes it
     * and clears it.
     */
    private static Intent pendingIntent;

    public static void markRegisterPending() {
        pendingRegister = true;
    }

    public static void markMainPending() {
        pendingMainLaunch = true;
    }

    /**
     * Needs a non-empty username and a non-empty password as judged by StringUtils2. For example,
     * "123" with an empty password gives false. Unlike registerIfReady, it does not check the
     * server or the port.
     */
    public static boolean isRegisterPossible() {
        SettingsProvider settings = SettingsManagerImpl.getInstance();
        String number = settings.getUsername();
        String password = settings.getPassword();

        boolean userProvided = !StringUtils2.isEmpty(number);
        boolean passwordProvided = !StringUtils2.isEmpty(password);
        boolean registerPossible = userProvided && passwordProvided;

        String.format(
                "registerPossible: %b userValid: %b passwordValid: %b",
                registerPossible, userProvided, passwordProvided);
        Log2.debug();

        return registerPossible;
    }

    public static boolean isAutoRegisterPossible() {
        boolean autoregisterPossible = SettingsManagerImpl.getInstance().isAutoRegister();
        String.format("autoRegisterPossible: %b",
                autoregisterPossible);
        Log2.debug();
        return autoregisterPossible;
    }

    /**
     * Returns true only when the active network is in state CONNECTED and also reports both
     * isConnected and isAvailable. A null active network, or any exception, gives false.
     */
    public static boolean isInternetAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = cm.getActiveNetworkInfo();

            if (activeNet != null) {
                NetworkInfo.State status = activeNet.getState();
                boolean connected = activeNet.isConnected();
                boolean available = activeNet.isAvailable();

                String.format("Internet connection state: %s connected: %b available: %b",
                        status, connected, available);
                Log2.debug();

                if (status == NetworkInfo.State.CONNECTED && connected && available) {
                    return true;
                }
            }
        } catch (Exception e) {
            new StringBuilder("Error while checking internet connection availability: ")
                    .append(e);
            Log2.warning();
        }
        return false;
    }

    /**
     * Looks only at the network type and not at its connection state. With no active network the
     * getType call throws, the catch logs it, and the method returns false.
     */
    public static boolean isWifiConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = cm.getActiveNetworkInfo();
            if (activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Exception e) {
            new StringBuilder("Error while checking internet connection availability: ")
                    .append(e);
            Log2.warning();
        }
        return false;
    }

    /**
     * Changed through the synchronized add and remove methods, but getRegisteredNames hands out
     * this list itself.
     */
    private static ArrayList<String> registeredNames = new ArrayList<String>();
    /**
     * Makes the check, take and clear steps in handlePushIntent happen as one unit, so only one
     * caller gets a stored intent.
     */
    private static Object lock = new Object();

    /**
     * The logger and the static context are set here, which is earlier than onCreate, so static
     * helpers can log and reach the context from then on.
     */
    public VippieApplication() {
        super();

        Log2.setLogger(new DebugLogger());
        context = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which comes before onCreate, so classes in secondary dex
        // files can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Native libraries are loaded first in onCreate, ahead of the database, initialize() and
        // the analytics setup.
        NativeLibrariesLoader.loadLibraries(context);
        startupHelper = new WebApiUrlProvider();
        new ContextHolder(this);

        // The database is opened before initialize() runs and before storage is prepared.
        AppDatabase.open(this);
        Log2.verbose();
        VippieApplication.initialize();
        StorageUtils.prepareStorage(this);
        Log2.verbose();

        VippieApplication.created = true;

        /** Google Analytics Tracker - initialization */
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800); // 30 minutes

        // The tracker gets its ID from a string resource; getAnalyticsTracker throws until this
        // assignment has run.
        tracker = analytics.newTracker(getString(R.string.ga_trackingId));
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // Created last in onCreate, so handler-based calls made while onCreate is still running
        // would see null here.
        handlerThread = new HandlerHolder();
    }

    /**
     * Synchronized, and guarded by the initialized flag, so its body runs once until teardown
     * clears the flag. The null checks keep a session manager or service helper that already
     * exists. ensureAccount runs before the flag is set.
     */
    public static synchronized void initialize() {
        if (!initialized) {
            ensureAccount(context);

            initialized = true;

            if (sessionManager == null) {
                sessionManager = new SessionManager(context);
                sessionManager.setCallback(new RegisterRequestListener());
            }

            if (serviceHelper == null) {
                serviceHelper = new ServiceHelper(context);
            }

            // Initialize Universal Image Loader

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

            // The cache limit is given in bytes. For example, a heap size of 19 MB gives 19 * 1024
            // * 1024 = 19,922,944 bytes.
            LruMemoryCache memCache =
                    new LruMemoryCache(getHeapSizeMb() * 1024 * 1024);
            config.memoryCache(memCache);

            ImageLoaderConfiguration imageLoaderOptions =
                    config.build();

            ImageLoader.getInstance().init(imageLoaderOptions);

            ServiceConfig serviceConfig =
                    new ServiceConfig(context);

            // A fresh ServiceConfig is installed each time the guarded body runs, including after
            // a teardown.
            ServiceRegistry.setConfig(serviceConfig);
        }
    }

    private static int getHeapSizeMb() {
        try {
            ActivityManager mgr = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            int memoryClass = mgr.getMemoryClass();

            new StringBuilder("VippieApplication memoryClass: ").append(Integer.toString(memoryClass));
            Log2.error();
            // Half of what remains after setting aside 25 MB of the memory class. For example, a
            // memory class of 64 gives (64 - 25) / 2 = 19 MB; 128 gives 51 MB. Below that a
            // quarter of the memory class is used, e.g. 4 MB for 16.
            int customHeapSizeMb =
                    (memoryClass - 25) / 2;
            // The first formula gives less than 1 for memory classes of 26 or below. For example,
            // 26 gives (26 - 25) / 2 = 0 and falls back to 26 / 4 = 6 MB, while 27 gives 1 and
            // that value is kept.
            if (customHeapSizeMb < 1) {
                customHeapSizeMb = memoryClass / 4;
            }
            new StringBuilder("VippieApplication memoryClass using custom heap size: ").append(
                    Integer.toString(customHeapSizeMb));
            Log2.error();
            return customHeapSizeMb;
        } catch (Throwable caught) {
            Log2.error();
            // Any failure while reading the memory class, such as the system service being
            // unavailable, yields a fixed 10 MB.
            return 10;
        }
    }

    /**
     * Only acts when initialized is set, and clears it first, so that the next initialize()
     * rebuilds the session manager, the service helper, the image loader setup and the service
     * config.
     */
    private static synchronized void teardown() {
        if (initialized) {
            initialized = false;

            try {
                // Wrapped in a try because Android throws IllegalArgumentException when asked to
                // unregister a receiver that is not registered, for example when startMonitoring
                // never ran.
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                new StringBuilder(
                        "VippieApplication error unregistering screen state receiver: ")
                        .append(e);
                Log2.warning();
            }
            releaseHelper();

            if (sessionManager != null) {
                // Any scheduled retry is cancelled before the reference is dropped, so a queued
                // retry does not outlive the teardown.
                pauseSessionManager();
                sessionManager = null;
            }

            if (serviceHelper != null) {
                serviceHelper.release();
                serviceHelper = null;
            }

            if (pendingRegister) {
                pendingRegister = false;
                AppDatabase.dropAllTables();
            }

            if (pendingMainLaunch) {
                pendingMainLaunch = false;
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                Intent reset = new Intent(context, Main.class);
                reset.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(reset);
            }

        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log2.warning();

        // Checked first because the image loader is only configured by initialize(); the memory
        // cache is cleared only when it has been set up.
        boolean hasImageLoader = ImageLoader.getInstance().isInited();
        if (hasImageLoader) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log2.verbose();

        // Steps in order: mark the app as not running, drop the connectivity receiver, shut down
        // SIP, close the database, stop geolocation, stop the executor, and quit the handler
        // looper.
        setAppRunning(false);
        unregisterConnectionReceiver();

        SipAccount sip = SipManager.getInstance();
        // The listener goes first: it re-registers on the shutdown's unregistered state.
        sip.removeListener(sipListener);
        sip.shutdown();

        AppDatabase.closeDatabase();

        GeolocationReceiver geolocationService = ServiceLocator
                .getInstance().getGeolocationReceiver();

        // Sends message 0 to the geolocation handler before its listeners and providers are
        // cleared and the receiver is unregistered.
        geolocationService.handler.sendEmptyMessage(0);
        geolocationService.listeners.clear();
        geolocationService.providers.clear();
        context.unregisterReceiver(geolocationService);

        try {
            // After shutdownNow, later execute calls from the screen receiver fail, and its empty
            // catch swallows that failure.
            executor.shutdownNow();
        }catch (Exception ignored){}

        if (null != handlerThread)
            handlerThread.getHandler().getLooper().quit();
    }

    /**
     * The result is cached after the first successful lookup. If the lookup throws
     * NameNotFoundException, the field stays null and the next call tries again.
     */
    public static String fetchPackageName() {
        if (packageName == null) {
            PackageManager m = context.getPackageManager();

            try {
                PackageInfo info = m.getPackageInfo(context.getPackageName(), 0);
                packageName = info.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                Log2.warning("VippieApplication: cannot generate package name", e);
            }
        }
        return packageName;
    }

    /**
     * This accessor and the ones that follow hand out process-wide singletons from other classes;
     * no state is kept here.
     */
    public static SipAccount getSipManager() {
        return SipManager.getInstance();
    }

    public static ServiceProvider getFeatureManager() {
        return ServiceLocator.getInstance();
    }

    public static SettingsProvider getSettings() {
        return SettingsManagerImpl.getInstance();
    }

    public static void reloadSettings() {
        // Resets the settings singleton, so the next getSettings call builds a new instance that
        // reads the settings again.
        SettingsManagerImpl.resetInstance();
    }

    public static ContentResolver getResolver() {
        return context.getContentResolver();
    }

    public static AccountManager2 getContactDirectory() {
        return ContactsRepository.getInstance();
    }

    public static MessageStore getMessageDirectory() {
        return MessagesRepository.getInstance();
    }

    public static CallLog2 getCallLog() {
        return CallLogImpl.getInstance();
    }

    public static VoicemailManager getVoicemail() {
        return VoicemailManager.getInstance();
    }

    // Used to manually start users phones built-in call activity
    public static void callNumber(String number) {
        Log2.debug();

        // The number is URL-decoded before it is wrapped in a tel URI, so an encoded '+' such as
        // %2B is turned back into '+'.
        Intent dial = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                Uri.decode(number), null));
        dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On SDK versions newer than KitKat the intent is pinned to the telecom package, and on
        // older ones to the phone package. For example, SDK 21 is greater than 19 and goes to
        // telecom.
        if (Build.VERSION_CODES.KITKAT < Build.VERSION.SDK_INT) {
            dial.setPackage("com.android.server.telecom");
        } else {
            dial.setPackage("com.android.phone");
        }

        try {
            context.startActivity(dial);
        } catch (ActivityNotFoundException e) {
            Log2.debug();

            // When the pinned package has no matching activity, the same call is sent again
            // without a package, so the system picks any handler that accepts it.
            dial = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                    Uri.decode(number), null));
            dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dial);
        }
    }

    public static void clearCachedNumber() {
        cachedNumber = null;
    }

    /**
     * Uses the contact's display name when e is non-negative and the name is not blank. Otherwise,
     * with no default given, it falls back to the primary phone address. A null account with a
     * null default reaches account.getPrimary().
     */
    public static String resolveDisplayName(Account2 account,
            String defaultDisplayName) {
        // For example, an account whose name is "  " with the default "555" returns "555". The
        // same account with a null default returns the user part of its primary URI, or null if it
        // has no primary URI.
        if (account != null && account.id >= 0 && account.name != null
                && !account.name.trim().equals("")) {
            return account.name;
        } else if (defaultDisplayName == null) {
            AccountUri primaryPhoneAddress = account.getPrimary();
            if (primaryPhoneAddress != null) {
                return primaryPhoneAddress.uri.user;
            }
        }
        return defaultDisplayName;
    }

    public static String getDeviceIdentifier() {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return manager.getDeviceId();
    }

    /**
     * Null or empty numbers get the localized default contact name. Otherwise the number is passed
     * as the default, so resolveDisplayName falls back to the number itself instead of the primary
     * URI.
     */
    public static String getDisplayName(String callLogNumber) {
        return !isBlank(callLogNumber)
                ? resolveDisplayName(
                ContactsRepository.getInstance().findAccountByKey(callLogNumber,
                        true), callLogNumber)
                : context.getString(R.string.contact_name_default);
    }

    public static String stripNonDialChars(String userNumber) {
        // Keeps only '+' and digits, wherever they appear. For example, "+1 (555) 010-2030"
        // becomes "+15550102030". A null input throws NullPointerException.
        return userNumber.replaceAll("[^+0-9]", "");
    }

    /**
     * Only null or "" count as blank; a string of spaces does not, unlike the trim check in
     * resolveDisplayName.
     */
    private static boolean isBlank(String s) {
        return s == null || s.equals("");
    }

    /**
     * Only action 2, messaging, is handled; 0 and 1 show an unsupported toast, and other values do
     * nothing. The URI needs both user and host to be non-blank.
     */
    public static void handleCallAction(final Context context,
            SipUri destinationUri, int action) {
        // A null destinationUri throws here, before either toast can be shown.
        boolean isValid = !StringUtils2.isEmpty(destinationUri.user)
                && !StringUtils2.isEmpty(destinationUri.host);
        if (isValid) {
            switch (action) {
            case 0:
            case 1:
                Log2.error();
                // The toast uses the application context, while the context parameter is used only
                // to open the messages screen.
                Toast.makeText(VippieApplication.context, "Action is not supported:" + action,
                        Toast.LENGTH_LONG).show();
                break;
            case 2:
                // Resolved with canCreate set to false, so an unknown number is not given the
                // "int" prefix. The host is then replaced before the messages screen opens.
                destinationUri = resolveUri(destinationUri, false);
                destinationUri = addHostToUri(destinationUri);
                openMessages(context, destinationUri);
                break;
            }
        } else {
            Toast.makeText(VippieApplication.context, R.string.empty_number_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Deprecated
    public static SipUri addHostToUri(SipUri destinationUri) {
        String auth_host;

        // Users that start with the listed message prefix, or that equal the listed short number,
        // get the configured SIP server. All other users get the server that SipServersManager
        // chooses for the number.
        if (destinationUri.user.startsWith("950msg")
                || destinationUri.user.equals("750")) {
            auth_host = getSettings().getSipServer();
        } else {
            auth_host = SipServersManager.getServerForNumber(destinationUri.user);
        }
        new StringBuilder("VippieAplication added host:").append(auth_host).append("for number: ")
                .append(destinationUri.displayName).append("for user: ").append(destinationUri.user);
        Log2.debug();
        return SipUri.withHost(destinationUri, auth_host);
    }

    @Deprecated
    public static SipUri normalizeUri(SipUri original) {
        // Same as resolveUri with canCreate set to false.
        return resolveUri(original, false);
    }

    @Deprecated
    public static SipUri resolveUri(SipUri original, boolean canCreate) {
        SipContactsSync sip = SipManager.getInstance().getContactsSync();
        // There are three outcomes. If the contacts sync knows the user, the user is replaced by
        // its mapped number and the host, display name and params are kept. If the user is
        // unknown, is not one of the listed special users, and canCreate is true, the user is
        // prefixed with "int", so "123" becomes "int123". Otherwise the URI is returned unchanged.
        if (sip.hasNumber(original.user)) {
            original = SipUri.create(sip.getVippieNumber(original.user), original.host,
                    original.displayName, original.params);
        } else if (!original.user.startsWith("950msg")
                && !original.user.equals("750") && canCreate) {
            String providedNumber = "int" + original.user;
            original = SipUri.create(providedNumber, original.host,
                    original.displayName, original.params);
        }

        return original;
    }

    public static void openMessages(Context context, SipUri uri) {
        Intent open = new Intent(context, MessagesFragmentActivity.class);
        // CLEAR_TOP brings an existing messages activity in the task to the front instead of
        // stacking another one on top of it.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The display name is passed as the address and the user as the login, along with the
        // default attachment type.
        BaseMessagesFragment.putAddressExtra(open, uri.displayName);
        BaseMessagesFragment.putMessagesType(open, Message.getDefaultAttachmentType());
        BaseMessagesFragment.putLoginExtra(open, uri.user);
        context.startActivity(open);
    }

    public static void showChoiceDialog(Context context, String title,
            String[] choices, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The listener receives the index of the tapped entry in choices.
        builder.setItems(choices, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Registering the connectivity receiver is a no-op when it is already registered, while the
     * screen receiver is registered on every call. Scheduled retries are then cancelled and the
     * handler holder is told false. The method always returns true.
     */
    public static boolean startMonitoring() {
        Log2.info();
        registerConnectionReceiver();

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            context.registerReceiver(screenReceiver, screenFilter);
        } catch (Exception e) {
            new StringBuilder(
                    "VippieApplication error registering screen state receiver: ")
                    .append(e);
            Log2.warning();
        }
        pauseSessionManager();
        handlerThread.sendForegroundMessage(false);
        return true;
    }

    /**
     * A registration went through: the failure count of the retry backoff starts again.
     */
    static void onRegistrationSucceeded() {
        counter = 0;
        // Also clears the registering flag.
        setRegistering(false);
    }

    static void pauseSessionManager() {
        // Does nothing before initialize() or after teardown, when there is no session manager.
        if (sessionManager != null)
            sessionManager.cancelRetry();
    }

    /**
     * The delay is in milliseconds; registerIfPossible passes 30000 for a 30-second retry.
     */
    static void delayRegistration(long delay) {
        if (sessionManager != null) {
            sessionManager.scheduleRegister(delay);
        }
    }

    public static boolean startBackgroundMonitoring() {
        // A push that arrives while the app is already running does not set the push flag. The
        // handler holder is told true here, where startMonitoring sends false.
        if (!isAppRunning()) {
            startedFromPush = true;
        }
        registerConnectionReceiver();
        handlerThread.sendForegroundMessage(true);
        return true;
    }

    /**
     * Synchronized with the unregister method. If registration fails, the field is reset to null
     * so the next call tries again.
     */
    private static synchronized void registerConnectionReceiver() {
        try {
            if (connectionReceiver == null) {
                Log2.debug();
                connectionReceiver = new ConnectivityReceiver(context);

                IntentFilter filter = new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(connectionReceiver, filter);

                Log2.debug();
            }
        } catch (Exception e) {
            connectionReceiver = null;

            new StringBuilder(
                    "VippieApplication error registering connection receiver: ")
                    .append(e);
            Log2.warning();
        }
    }

    private static synchronized void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                context.unregisterReceiver(connectionReceiver);

                Log2.debug();
            }
        } catch (Exception e) {
            new StringBuilder(
                    "VippieApplication error unregistering connection receiver: ")
                    .append(e);
            Log2.warning();
        }

        // Cleared even when unregistering throws, so a later register call builds a fresh
        // receiver.
        connectionReceiver = null;
    }

    /**
     * The TURN config is set up first, then the shared listener is added, and then the SIP account
     * is initialized; leaveAccounts is passed to both setup calls. A SipException is logged and
     * not rethrown.
     */
    static synchronized void startSip(boolean leaveAccounts) {
        Log2.debug();

        try {
            SipAccount sip = SipManager.getInstance();
            sip.getTurnConfig().init2(leaveAccounts);
            sip.addListener(sipListener);
            sip.initialize(leaveAccounts);
        } catch (SipException e) {
            new StringBuilder("Opening sip manager error: ").append(e);
            Log2.warning();
        }
    }

    static synchronized void registerIfReady() {
        Log2.debug();

        AccountSettings settings = SettingsManagerImpl.getInstance();
        String userName = settings.getUsername();
        String password = settings.getPassword();
        String proxy = settings.getSipServer();
        int port = settings.getSipPort();
        boolean userProvided = !isBlank(userName);
        boolean passwordProvided = !isBlank(password);
        boolean proxyProvided = !isBlank(proxy);
        // All four values must be present: username, password and server must be non-blank, and
        // the port must be above 0. For example, port 0 aborts the registration.
        boolean portProvided = port > 0;

        boolean completeUserInformationProvided = userProvided
                && passwordProvided && proxyProvided && portProvided;
        if (completeUserInformationProvided) {
            String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration proceed",
                    userProvided, passwordProvided, proxyProvided,
                    portProvided);
            Log2.verbose();
            try {
                if (SipManager.getInstance() != null) {
                    SipManager.getInstance().register();
                }

                // A stored push is only replayed after a register call returns normally. If
                // register throws SipException, this line is skipped and the intent stays stored.
                handlePushIntent();

            } catch (SipException e) {
                Log2.info("Error while registering", e);
            }
        } else {
            String.format("User - userProvided: %b passwordProvided: %b proxyProvided: %b portProvided: %b - registration aborted",
                    userProvided, passwordProvided, proxyProvided,
                    portProvided);
            Log2.verbose();
        }
    }

    public static void handlePushIntent() {
        Log2.debug();

        Intent intent = null;

        // Checking, taking and clearing happen under one lock, so when two threads call this at
        // once, only one of them gets the intent.
        synchronized (lock) {
            if (hasPendingIntent()) {
                Log2.debug();
                intent = takePendingIntent();
                setPendingIntent((Intent) null);
            }
        }

        if (intent != null) {
            // The key extra picks the branch: incoming-call keys open the call screen, "mc"
            // reports a cancelled call, and anything else is treated by its notification type.
            String key = intent.getStringExtra("key");

            if (PushCallTypes.isIncomingCall(key)) {
                // it is call push notification
                String callId = intent.getStringExtra("ci");
                String caller = intent.getStringExtra("cl");
                String callerDispName = SipContactsSync.toInternationalNumber(intent
                                .getStringExtra("cdn"));
                // The caller becomes the user, the configured SIP server becomes the host, the
                // display name is converted to an international number, and the params are empty.
                SipUri uri = SipUri.create(caller, getSettings().getSipServer(),
                        callerDispName, "");
                String.format("VippieApplication call push info address:%s callerDispName:%s uri:%s",
                        caller, callerDispName, uri);
                Log2.debug();
                String ct = intent.getStringExtra("ct");
                // Only a call type of exactly "v" means video; a missing extra means an audio
                // call.
                boolean isVideoCall = ct == null ? false : ct.equals("v");

                Intent call = new Intent(context, CallActivity.class);
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                call.putExtra("EXTRA_CALL_URI", uri);
                // The call screen is started with a fixed call type of 2 and the push call id
                // under the push header extra.
                call.putExtra("EXTRA_CALL_TYPE", 2);
                call.putExtra("calling.push.header", callId);
                call.putExtra("EXTRA_CALL_VIDEO", isVideoCall);

                context.startActivity(call);
            } else {
                boolean cancelCall = "mc".equals(key);

                // it is message notification
                if (cancelCall) {
                    Intent callInterruptIntent = new Intent(
                            "push.on_call_canceled");
                    context.sendBroadcast(callInterruptIntent);

                    if (getSettings().getPopUpNotifications()) {
                        // With pop-up notifications on, the push intent itself is started as an
                        // activity.
                        context.startActivity(intent);
                    }
                } else {
                    // A missing type extra counts as 1, a message push. Type 6 is a group chat,
                    // and the key tells an invite apart from a message. Any other type skips the
                    // contacts-sync step but can still pop up.
                    int type = intent.getIntExtra(
                            "push_notification_type", 1);
                    boolean handled = true;
                    switch (type) {
                    case 1:
                        PushMessageContent.sendFromIntent(intent);
                        break;
                    case 6:
                        String notification_key = intent.getStringExtra("key");
                        if ("gc_ng".equals(notification_key)) {
                            PushGroupChatInviteContent.openGroupInvite(intent);
                        } else {
                            PushGrupChatMessageContent.openGroupChatMessage(intent);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                    }

                    if (handled) {
                        // The same "cl" extra that names the caller in the call branch is passed
                        // to the contacts sync here.
                        String location = intent.getStringExtra("cl");
                        SipContactsSync contactSynchronizer = SipManager
                                .getInstance().getContactsSync();
                        if (contactSynchronizer != null) {
                            contactSynchronizer.onServerPush(location);
                        }
                    }

                    if (getSettings().getPopUpNotifications()) {
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Set by initialize() and cleared by teardown, both synchronized on the class.
     */
    private static boolean initialized;

    private static synchronized boolean hasPendingIntent() {
        return pendingIntent != null;
    }

    private static synchronized Intent takePendingIntent() {
        // Returns the intent without clearing it; the caller must clear it with
        // setPendingIntent(null).
        return pendingIntent;
    }

    public static synchronized void setPendingIntent(Intent pendingIntent) {
        VippieApplication.pendingIntent = pendingIntent;
    }

    public static void sendRegisterMessage() {
        // Any delayed message 2 from scheduleDelayedMessage is removed first, so only message 5 is
        // handled right away.
        handlerThread.getHandler().removeMessages(2);
        handlerThread.getHandler().sendEmptyMessage(5);
    }

    public static void scheduleDelayedMessage() {
        // Replaces any pending message 2 with a new one six seconds out, so repeated calls keep
        // only the latest.
        handlerThread.getHandler().removeMessages(2);
        handlerThread.getHandler()
                .sendEmptyMessageDelayed(2, 6000L);
    }

    public static void cancelDialog() {
        if (dialog != null) {
            try {
                // An IllegalArgumentException thrown while cancelling is logged and ignored.
                dialog.cancel();
            } catch (IllegalArgumentException e) {
                Log2.debug();
            }
        }
    }

    protected static ToastHandler handler = new ToastHandler();


    public static void postMessage(int errorCode, Object... args) {
        // The message has what = 6, arg1 = errorCode, arg2 = 0, and the args array as obj.
        android.os.Message message = handler.obtainMessage(
                6, errorCode, 0, args);

        handler.sendMessage(message);
    }

    public static void shutdownApp() {
        shutdown(false);
    }

    /**
     * The order is: drop the connectivity receiver, clear registering, drop any stored push, mark
     * the app not running, disconnect SIP, cancel notifications, broadcast the finish action, tear
     * down, and refresh the URL provider. The registration notification is always cancelled;
     * keepNotifications only spares the event notifications.
     */
    public static void shutdown(boolean keepNotifications) {
        Log2.debug();

        unregisterConnectionReceiver();

        setRegistering(false);

        if (VippieApplication.hasPendingIntent()) {
            VippieApplication.setPendingIntent((Intent) null);
        }

        VippieApplication.setAppRunning(false);
        disconnectSip();

        if (!keepNotifications) {
            Notifications.cancelEventNotifications(context);
        }

        Notifications.cancelRegistrationNotification(context);

        Log2.debug();

        Intent finish = new Intent("unique.packagename.FINISH");
        context.sendBroadcast(finish);
        VippieApplication.teardown();

        startupHelper.refresh();
    }

    public static void disconnectSip() {
        Log2.verbose();

        SipAccount sip = SipManager.getInstance();
        // The listener goes first: it re-registers on the shutdown's unregistered state.
        sip.removeListener(sipListener);
        sip.shutdown();
    }

    public static synchronized void setAppRunning(boolean appRunning) {
        VippieApplication.appRunning = appRunning;
    }

    public static synchronized boolean isAppRunning() {
        return appRunning;
    }

    /**
     * Returns "" when the package lookup fails, and whatever versionName holds when it succeeds.
     */
    public static String getAppVersion() {
        String version = "";
        try {
            Context context = VippieApplication.context;
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
            Log2.info(e);
        }

        return version;
    }

    public static void setRegistering(boolean registering) {
        VippieApplication.registering = registering ? true : false;
    }

    /**
     * A single worker thread, so screen events are handled one at a time, in order, off the main
     * thread.
     */
    private static ExecutorService executor = Executors
            .newSingleThreadExecutor();

    public static boolean isRegistering() {
        return registering;
    }

    public static void enableCloudService() {
        CloudMessagingUtil.setEnabled(true);
    }

    public static void disableCloudService() {
        CloudMessagingUtil.setEnabled(false);
    }



    public static void restartSipService() {
        // The pending delayed message 2 is removed, message 4 is sent, and then monitoring is
        // started again.
        handlerThread.getHandler().removeMessages(2);
        handlerThread.getHandler().sendEmptyMessage(4);
        startMonitoring();
    }

    /**
     * Returns the live list rather than a copy; reads through it are not synchronized with add and
     * remove.
     */
    public static ArrayList<String> getRegisteredNames() {
        return registeredNames;
    }

    public static synchronized void addRegisteredName(String name) {
        // Duplicates are allowed, and remove takes out only the first matching entry.
        registeredNames.add(name);
    }

    public static synchronized void removeRegisteredName(String name) {
        registeredNames.remove(name);
    }

    public static boolean isBaseForeground() {
        return baseForeground;
    }

    /**
     * Passing true sets screenOn right away; passing false leaves it untouched. Any pending
     * message 7 is removed before a new one is posted three seconds out, so when true and then
     * false arrive within a second, only false is delivered, three seconds after the second call.
     */
    public static void setForeground(boolean isForeground) {
        if (isForeground) {
            VippieApplication.screenOn = true;
        }
        handler.removeMessages(7);

        android.os.Message message = handler
                .obtainMessage(7);
        message.obj = isForeground;

        handler.sendMessageDelayed(message, 3000);
        String.format(
                "Application set foreground scheduled: %b", isForeground);
        Log2.verbose();
    }

    public static void updateForegroundState() {
        boolean baseForegroundState = VippieApplication.baseForeground;
        boolean screenOnState = VippieApplication.screenOn;

        String.format("VippieApplication check foreground:%b (baseForegroundState:%b screenOn:%b)",
                baseForegroundState && screenOnState,
                baseForegroundState, screenOnState);
        Log2.verbose();

        // The app counts as foreground only when the base flag and the screen flag are both set.
        // For example, with the base flag true and the screen off the result is false; when
        // USER_PRESENT sets the screen flag the result becomes true, differs from the previous
        // false, and onForegroundChanged(true) runs.
        boolean foreground = baseForegroundState && screenOnState;
        String.format("VippieApplication update foreground:%b prevForeground:%b",
                foreground, VippieApplication.effectiveForeground);
        Log2.verbose();

        if (VippieApplication.effectiveForeground != foreground) {
            VippieApplication.effectiveForeground = foreground;

            onForegroundChanged(foreground);
        }
    }

    static void onForegroundChanged(boolean foreground) {
        // Only the switch into the foreground does anything, namely calling startMonitoring; the
        // switch out of it is ignored.
        if (foreground) {
            startMonitoring();
        }
    }

    static {
        // Runs when the class loads, before the constructor, so screenReceiver already exists when
        // startMonitoring registers it.
        sessionManager = null;
        sessionHolder = null;
        baseForeground = false;
        created = false;
        appRunning = false;

        screenReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context,
                    final Intent intent) {
                try {
                    // The receiver passes its work to the executor, so the flag updates run off
                    // the main thread. Exceptions from execute, such as after the executor has
                    // been shut down, are swallowed.
                    executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            String action = intent.getAction();

                            // SCREEN_ON is in the filter but not handled here; the screen only
                            // counts as on again after USER_PRESENT or setForeground(true).
                            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                                VippieApplication.screenOn = false;
                                VippieApplication.updateForegroundState();
                            }

                            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                                VippieApplication.screenOn = true;
                                VippieApplication.updateForegroundState();
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        };
    }

    public static void clearSession() {
        sessionHolder = null;
    }

    private static synchronized void releaseHelper() {
        Marker2 marker = helper;
        helper = null;
        appHelper = null;
    }

    private static AssetManager assetManager;

    public static AssetManager getAssetManager() {
        // Fetched from the context once and cached after that.
        if (assetManager == null) {
            assetManager = context.getAssets();
        }
        return assetManager;
    }

    public static UrlProvider getStartupHelper() {
        return startupHelper;
    }

    public static void ensureAccount(Context context) {
        String name = context.getString(R.string.app_name);
        String password = context.getString(R.string.app_name);
        boolean alreadyAddedAccount = AccountAuthenticatorService.hasAccount(context,
                name);
        Log2.verbose();
        // Adds an account named after the app, of the configured account type, with a hashed
        // password. It is only added when none exists yet, so repeated calls do not create
        // duplicates.
        if (alreadyAddedAccount == false) {
            final Account account = new Account(name,
                    context.getString(R.string.account_type));
            AccountManager am = AccountManager.get(context);
            am.addAccountExplicitly(account, StringUtils2.hashString(password), null);
            Log2.debug();
        }
    }

    // Registers when the app is running and online, otherwise retries after 30 seconds
    static void registerIfPossible(boolean sendRegister) {
        boolean running = isAppRunning();
        boolean internetAvailable = isInternetAvailable();
        String.format("Register if possible appRunning:%b internetConnectionAvailable:%b",
                running, internetAvailable);
        Log2.debug();
        // When the app is not running nothing happens at all, and no retry is scheduled. With
        // sendRegister false, monitoring still restarts but no register message is sent.
        if (running) {
            if (isInternetAvailable()) {
                if (sendRegister) {
                    Log2.debug();
                    sendRegisterMessage();
                }
                startMonitoring();
            } else {
                delayRegistration(30000L);
            }
        }
    }

}
