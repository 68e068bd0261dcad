/*
 * Keypad view for entering a number. Each multi-tap button writes into the number field, and every
 * press is reported to a DialpadListener as a number change and then as a button id. Once the
 * normalized number reaches 5 digits, a known SIP user is labeled free. Otherwise a rate request
 * is queued on the handler, after 2000 ms or at once for the call key, and the RateChecker's
 * answer returns through onRateInfo to fill the rate label. Key characters, sounds and vibration
 * can be switched at runtime. Detaching drops the listener and the rate-checker registration.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.widget.buttons.BackspaceButton;
import unique.packagename.dialer.widget.buttons.MultiTapButton;
import unique.packagename.features.balance.BalanceProvider;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rates2.RateChecker;
import unique.packagename.features.rates2.RateInfo;
import unique.packagename.features.rates2.RateListener;
import unique.packagename.features.search.SearchCallback;
import unique.packagename.features.search.SearchPresenter;
import unique.packagename.features.search.SipResolver;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.sip.PhoneNumberHelper;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.BottomBarBase;
import unique.packagename.widget.Button;

/**
 * Class that defines {@link Dialpad}ViewGroup which can be added to Layout and use it's methods
 * to control it.
 * 
 */
public class Dialpad extends BottomBarBase implements RateListener {

    /**
     * Array with all buttons ids on dialpad. BackspaceButton should be last.
     */
    private static final int[] buttonIds = {
            R.id.dialpad_btn_0,
            R.id.dialpad_btn_1,
            R.id.dialpad_btn_2,
            R.id.dialpad_btn_3,
            R.id.dialpad_btn_4,
            R.id.dialpad_btn_5,
            R.id.dialpad_btn_6,
            R.id.dialpad_btn_7,
            R.id.dialpad_btn_8,
            R.id.dialpad_btn_9,
            R.id.dialpad_btn_ast,
            R.id.dialpad_btn_hash,
            R.id.dialpad_btn_balance,
            R.id.dialpad_btn_dialer_call,
            R.id.dialpad_btn_bckspace
    };

    /**
     * Row i belongs to the button buttonIds[i], so both arrays must keep the same order and
     * length. The last three rows (balance, call, backspace) hold only an empty string, and
     * setCharacters stops before the last index, so the backspace row is never read.
     */
    private static final String[][] characters = new String[][] {
            {
                    "0",
                    "+",
                    "-"
            },
            {
                    "1"
            },
            {
                    "2",
                    "a",
                    "b",
                    "c"
            },
            {
                    "3",
                    "d",
                    "e",
                    "f"
            },
            {
                    "4",
                    "g",
                    "h",
                    "i"
            },
            {
                    "5",
                    "j",
                    "k",
                    "l"
            },
            {
                    "6",
                    "m",
                    "n",
                    "o"
            },
            {
                    "7",
                    "p",
                    "q",
                    "r",
                    "s"
            },
            {
                    "8",
                    "t",
                    "u",
                    "v"
            },
            {
                    "9",
                    "w",
                    "x",
                    "y",
                    "z"
            },
            {
                    "*",
                    "@"
            },
            {
                    "#",
                    "_",
                    ".",
                    ","
            },
            {
                    ""
            },
            {
                    ""
            },
            {
                    ""
            }
    };

    /**
     * Digit-only set applied by setOnlyDigits with the same row order as characters; button 0
     * still offers "+" so an international prefix can be typed.
     */
    private static final String[][] numericCharacters = new String[][] {
            {
                    "0",
                    "+"
            },
            {
                    "1"
            },
            {
                    "2"
            },
            {
                    "3"
            },
            {
                    "4"
            },
            {
                    "5"
            },
            {
                    "6"
            },
            {
                    "7"
            },
            {
                    "8"
            },
            {
                    "9"
            },
            {
                    "*"
            },
            {
                    "#"
            },
            {
                    ""
            },
            {
                    ""
            },
            {
                    ""
            }
    };
    
    /**
     * Listener that will be notified about Dialpad state.
     */
    DialpadListener listener;

    /**
     * Multi-tap and backspace buttons are linked to this field; getNumber reads it back in
     * dialable form.
     */
    private EditText numberField;

    protected LinearLayout bottomLine;

    protected Button hideButton;

    private LinearLayout numberLine;

    /**
     * Null means sounds are off; setSounds creates the pool and detachSoundPool releases it and
     * sets it back to null.
     */
    private SoundPool soundPool;

    /**
     * Limits the dialpad characters to digits and disables the long press on button 1.
     */
    private boolean onlyDigits;

    /**
     * Shows either the free label or a formatted rate; getCallMode returns its current text.
     */
    TextView checkRateText;

    SipResolver searchHelper;

    private BalanceProvider balanceProvider;

    /**
     * Message code 4 carries a rate-check request whose obj is the "int"-prefixed number built by
     * updateRateDisplay. Because code 4 is removed before each new request and on pause, at most
     * the latest request is pending.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch(msg.what){
                case 4:{                    
                    Dialpad.this.checkSipUser((String)msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Service that returns rate information.
     */
    RateChecker dialerService;

    /**
     * When false, updateRateDisplay never queues a lookup and only hides the rate label.
     */
    protected boolean rateCheckEnabled = true;

    protected boolean enabled = true;

    private SearchPresenter searchManager;    

    public Dialpad(Context context){
        super(context);
        // In the layout editor init is skipped, because it reads application features and views
        // that a preview does not provide.
        if (!isInEditMode()) {
            init();
        }
    }

    public Dialpad(Context context, AttributeSet attrs){
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }


    /**
     * While paused (the screen is not in front) a pending rate check is dropped.
     */
    public final void setPaused(boolean paused){
        enabled = !paused;
        if (paused) {
            // Only queued messages are cancelled; a checkSipUser call that has already started is
            // not affected.
            handler.removeMessages(4);
        }
    }

    public final void resetSearch(){
        // lookupUser, onButtonPressed and the rate checks all read searchHelper, so they use the
        // new instance from here on.
        searchHelper = new SipResolver();
    }

    public String getCallMode(){
        // After a digit press onButtonPressed clears the label, so this returns an empty string
        // until a new result is shown.
        return checkRateText.getText().toString();
    }

    /**
     * All initial logic goes here.
     */
    private void init(){

    	searchHelper = new SipResolver();

        onlyDigits = false;

        numberField = (EditText) findViewById(R.id.dialpad_number);

        //apply fonts
        MultiTapButton.setVippieLikeFont(numberField);

        // number rate check and balance info
        checkRateText = (TextView) findViewById(R.id.dialpad_checkrate);

        // Both services come from the application's feature manager, so init depends on the
        // application being set up first.
        dialerService = VippieApplication.getFeatureManager().getRateChecker();
        balanceProvider = VippieApplication.getFeatureManager().getBalanceProvider();
        // Registering lets onRateInfo receive results. Without a rate checker no lookup is ever
        // queued, since updateRateDisplay and checkSipUser both test dialerService for null.
        if (dialerService != null) {
            dialerService.addListener(this);
        }else{
            Log2.error();
        }

        numberLine = (LinearLayout) findViewById(R.id.dialpad_number_line_view);
        bottomLine = (LinearLayout) findViewById(R.id.dialpad_bottom_line_view);

        hideButton = (Button) findViewById(R.id.hide_dialpad_button);
        // The click only forwards a hide request; hiding itself is left to the listener.
        hideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
                if (listener != null) {
                    listener.onHideRequested();
                }
			}
		});

        // Assign characters to multi tap buttons
        setCharacters(characters);

        // Link backspace button to text view
        ((BackspaceButton) findButton(buttonIds[buttonIds.length - 1])).setTextView(numberField);

        searchManager = new SearchPresenter(new SearchCallback() { });        

    }


    private void setTextToDialpad(String text){
        // Visibility is restored first because updateRateDisplay may have made the label
        // INVISIBLE.
        checkRateText.setVisibility(View.VISIBLE);
        checkRateText.setText(text);
    }

    
    /**
     * GONE also frees the space these three rows took in the layout.
     */
    public final void hideDialpadViews(){
        hideButton.setVisibility(View.GONE);
        numberLine.setVisibility(View.GONE);
        bottomLine.setVisibility(View.GONE);
    }

    private void setCharacters(String[][] characters){
        // The loop stops one short of the end, skipping backspace; characters[i] pairs with
        // buttonIds[i]. Every other id, balance and call included, is cast to MultiTapButton, so
        // the layout must use that type for them. Example: with numericCharacters, index 0 gives
        // button 0 the set {"0", "+"}.
        for (int i = 0; i < buttonIds.length - 1; ++i) {
            MultiTapButton button = (MultiTapButton) findButton(buttonIds[i]);
            button.setTextView(numberField);
            button.setCharacters(characters[i]);
        }
    }

    @Override
    protected int getLayoutId(){
        return R.layout.dialer_dialpad;
    }
    
    @Override
    protected int[] getButtonsIds(){
        // Returns the shared static array with backspace last; init and setCharacters rely on that
        // order.
        return buttonIds;
    }

    /**
     * Delegates button click to handler method and does all common actions.
     * 
     * @param button {@link Button} that was clicked.
     */
    @Override
    protected final void onButtonPressed(Button button){

        // onPress runs before the number is read, so any change it makes to numberField is already
        // seen by getNumber below.
        button.onPress();

        // Any key except call and balance clears the rate label and resets the resolver, because
        // the number may have changed and the old result no longer applies.
        if (button.getId() != R.id.dialpad_btn_dialer_call) {
            if (button.getId() != R.id.dialpad_btn_balance) {
                checkRateText.setText("");
                searchHelper.reset();
            }
        }

        //in case user pressed backspace
        boolean isBackPressed = false;
        //chechk if backspace is pressed
        if (button.getId() == R.id.dialpad_btn_bckspace) {
            isBackPressed = true;
        }                

        if (listener != null) {
            // Delta 1 marks a backspace and 0 any other key; setNumber reports 2.
            listener.onNumberChanged(getNumber(), isBackPressed ? 1 : 0);
        }                
        
        // Order: the number change is reported first, then the rate display is updated, then the
        // button id is passed on.
        updateRateDisplay(button);

        if (listener != null) {
            listener.onButtonPressed(button.getId());
        }

    }

    /**
     * Long press on button 1 requests the voicemail, unless only digits are allowed.
     */
    @Override
    protected final boolean onButtonLongClicked(Button button){
        // The base class handles the long click first; for button 1 the voicemail request then
        // marks it handled even if the base did not. With onlyDigits set or no listener, the base
        // result stands.
        boolean handled = super.onButtonLongClicked(button);
        if (button.getId() == R.id.dialpad_btn_1 && !onlyDigits && listener != null) {
            listener.onVoicemailRequested();
            handled = true;
        }
        return handled;
    }

    private void updateRateDisplay(Button button){
        // check only if we have valid length ( >= 5 digits)
        boolean haveEnoughDigits = rateCheckEnabled && dialerService != null && SipContactsSync.normalizeNumber(getNumber()).length() >= 5;
        if(haveEnoughDigits)
        {

            // Cancels any queued check so that only the newest number is looked up.
            handler.removeMessages(4);

            String nn = getNumber();
            boolean haveResult = false;
            // a known sip user is shown as free
            if (!(searchHelper.resolveSip(nn).equals("sip_not_found") || searchHelper.resolveSip(nn).equals("non_vippie_user"))) {
                haveResult = true;
            }
            if (haveResult) {
                setTextToDialpad(getResources().getString(R.string.phone_type_free));
            } else {
                // int rate
                String textToDial = "int" + SipContactsSync.normalizeNumber(getNumber());

                if (textToDial != null && textToDial.length() != 0) {

                    Message msg = handler.obtainMessage(4, textToDial);
                    // setNumber passes null and ordinary keys wait 2000 ms, so fast typing
                    // triggers only one lookup; the call key sends the request at once.
                    if (button == null) {
                        handler.sendMessageDelayed(msg, 2000);
                    } else {
                        if (button.getId() != R.id.dialpad_btn_dialer_call) {
                            handler.sendMessageDelayed(msg, 2000);
                        } else {
                            handler.sendMessage(msg);
                        }
                        Log2.debug();
                    }
                }
            }
        }
        else
        {
            // INVISIBLE hides the label but keeps its space in the layout.
            checkRateText.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Returns the resolver's raw answer, including the "sip_not_found" and "non_vippie_user"
	 * markers.
	 */
	public final String lookupUser(String number){
		return searchHelper.resolveSip(number);
	}

	/**
	 * Requests the rate for the number unless a result is already shown.
	 */
	private void checkSipUser(String number){
        // Null or empty input does nothing.
        if (number != null && number.length() != 0) {
            String digits = number.replaceAll("\\D", "");
            boolean haveResult;
            // haveResult is false only when the answer is "sip_not_found"; any other value,
            // "non_vippie_user" included, counts as a result.
            if (searchHelper.resolveSip(digits).equals("sip_not_found") && !searchHelper.resolveSip(digits).equals("non_vippie_user")) {
                haveResult = false;
            } else {
                haveResult = true;
            }
            new StringBuilder("LastSearchUser: already have result for nubmer: ").append(digits).append(" :")
                    .append(haveResult);
            Log2.debug();
            // A result with a non-empty label returns early so the shown text is kept; with an
            // empty label the rate is still requested.
            if (haveResult && !StringUtils2.isBlank(checkRateText.getText().toString())) {
                return;
            }
            try {
                SettingsProvider settings = VippieApplication.getSettings();
                if (dialerService != null) {
                    Context context = getContext();
                    settings.getUsername();
                    settings.getPassword();
                    // The answer comes back through onRateInfo, which init registered on this
                    // checker.
                    dialerService.checkRate(context, number);
                }
                Log2.debug();
            } catch (Exception e) {
                // Any exception from the settings or the rate checker is logged and swallowed,
                // leaving the label as it was.
                Log2.warning(e);
            }
        }
	}

    /**
     * Attaches {@link SoundPool} to all buttons in the {@link Dialpad} except backspace.
     */
    private void attachSoundPool(){
        // Only backspace is skipped, so balance and call receive the pool too, though setSounds
        // loads no sound for them.
        for (int id : buttonIds) {
            if (id != R.id.dialpad_btn_bckspace) {
                ((MultiTapButton) findButton(id)).setSoundPool(soundPool);
            }
        }
    }

    /**
     * Detaches {@link SoundPool} from all views in the {@link Dialpad} and releases the
     * {@link SoundPool}.
     */
    private void detachSoundPool(){
        // A null pool means sounds are already off, so a repeated call does nothing.
        if (soundPool != null) {
            for (int id : buttonIds) {
                if (id != R.id.dialpad_btn_bckspace) {
                    ((MultiTapButton) findButton(id)).setSoundPool(null);
                }
            }
            // The buttons let go of the pool before it is released, so none of them keep a
            // released pool.
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Sets the dialpad to display only digits and disables the long press on button 1.
     * 
     * @param onlyDigits If true only digits will be available in dialpad.
     */
    public void setOnlyDigits(boolean onlyDigits){

        // Switching rebinds every button's characters; text already in numberField is left as
        // typed.
        this.onlyDigits = onlyDigits;

        if (onlyDigits) {
            setCharacters(numericCharacters);
        } else {
            setCharacters(characters);
        }
    }

    /**
     * Enables and disables the vibration for dialpad keypress. This is done setting a global vibrator
     * for dialpad.
     * 
     * @param vibration true enable vibration for dialpad button click.
     */
    public void setVibration(boolean vibration){

        if (vibration) {
            // setVibrator is static on MultiTapButton, so the setting reaches every
            // MultiTapButton, not only this dialpad's.
            MultiTapButton.setVibrator((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
        } else {
            MultiTapButton.setVibrator(null);
        }
    }

    /**
     * Enables and disables the sounds for dialpad keypress. This is done creating and setting a global
     * {@link SoundPool} for dialpad.
     * 
     * @param buttonSounds true enable sounds for dialpad button click.
     */
    public void setSounds(boolean buttonSounds){
        if (buttonSounds) {
            // An existing pool is kept, so enabling sounds twice does not load them again.
            if (soundPool == null) {
                Context context = getContext();
                // Up to 12 streams at once on the ring stream, one for each key from 0 to hash;
                // each load returns the sound id stored on that button.
                soundPool = new SoundPool(12, AudioManager.STREAM_RING, 0);
                ((MultiTapButton) findButton(R.id.dialpad_btn_0)).setSoundIndex(soundPool.load(context, R.raw.btn_0, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_1)).setSoundIndex(soundPool.load(context, R.raw.btn_1, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_2)).setSoundIndex(soundPool.load(context, R.raw.btn_2, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_3)).setSoundIndex(soundPool.load(context, R.raw.btn_3, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_4)).setSoundIndex(soundPool.load(context, R.raw.btn_4, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_5)).setSoundIndex(soundPool.load(context, R.raw.btn_5, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_6)).setSoundIndex(soundPool.load(context, R.raw.btn_6, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_7)).setSoundIndex(soundPool.load(context, R.raw.btn_7, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_8)).setSoundIndex(soundPool.load(context, R.raw.btn_8, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_9)).setSoundIndex(soundPool.load(context, R.raw.btn_9, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_ast)).setSoundIndex(soundPool.load(context, R.raw.btn_ast, 1));
                ((MultiTapButton) findButton(R.id.dialpad_btn_hash)).setSoundIndex(soundPool.load(context, R.raw.btn_hash, 1));

                // Sound ids are set before the pool is attached to the buttons.
                attachSoundPool();
            }
        } else {
            detachSoundPool();
        }

    }

    @Override
    public void onDetachedFromWindow(){
        // Dropping the listener and unregistering stops rate results from reaching a view that
        // left its window. Setting dialerService to null turns off later rate lookups, and nothing
        // registers again, since init runs only from the constructors.
        super.onDetachedFromWindow();        
        listener = null;
        if (dialerService != null) {
            dialerService.removeListener(this);
            dialerService = null;
        }
    }

    /**
     * Sets the {@link DialpadListener}, that will be notified about Dialpad state.
     * 
     * @param listener {@link DialpadListener}.
     */
    public void setListener(DialpadListener listener){
        this.listener = listener;
    }

    /**
     * Sets the number to the numberField and updates the rate display.
     * 
     * @param number number to set.
     */
    public void setNumber(String number){        

        // update number field
    	String newNumber = PhoneNumberHelper.formatInternational(number, VippieApplication.getSettings().getCountryCode());
        // The formatted number uses the country code from the settings.
        numberField.setText(newNumber);
        // The rate check reads the number field, so it runs after setText.
        updateRateDisplay(null);
        
        if (listener != null) {
            // Delta 2 marks a number set from outside, reported after the rate display update.
            listener.onNumberChanged(newNumber, 2);            
        }
        
        
    }

    /**
     * Returns the number in numberField
     * 
     * @return The number in numberField.
     */
    public String getNumber(){
        // Every rate and listener path reads the number through this call.
        return PhoneNumberHelper.toDialable(numberField.getText().toString());
    }

    public String getPreparedDialpadNumber(){
        // The digit-length test and the prefix match in onRateInfo compare against this normalized
        // form.
        return SipContactsSync.normalizeNumber(getNumber());
    }

    @Override
    public final void onRateInfo(RateInfo info){
        // Results for other numbers are ignored: the prefix keeps only digits and dots and must
        // equal the normalized number. Example: prefix "+48 123" becomes "48123".
        if (getPreparedDialpadNumber().equals(info.mPrefix.replaceAll("[^\\d.]", ""))) {
            // An empty rate or fewer than 5 digits leaves the label unchanged, but the listener
            // still receives the info.
            if (!"".equals(info.mRate) && SipContactsSync.normalizeNumber(getNumber()).length() >= 5) {

                // The label reads as the rate with its currency symbol, a space, then the rate
                // suffix string.
                String rateText = String.format("%s %s", CurrencyFormatter.applySymbol(info.mRate), getResources().getString(R.string.dialpad_rate_suffix));
                checkRateText.setText(rateText);
                checkRateText.setVisibility(View.VISIBLE);
            }

            if (listener != null) {
                listener.onRateReceived(info);
            }
        } else {
            Log2.debug();
        }
    }

}
