/*
 * Keeps one process-wide SIP manager that owns the feature managers and connects them to a
 * background SipService. initialize starts the feature managers and the service and installs
 * serviceHandler in SipServiceReceiver; broadcasts from the service then reach that handler, which
 * binds to the service. Once the binding connects, the service is kept in a static field, the
 * registration and accounts receivers are registered, and the base class is told. register,
 * unregister and reregister work through that service, and shutdown undoes the setup step by step,
 * ending with a stop broadcast and clearing the service.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.CallMonitor;
import com.jalvatra.sip.PresenceService;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipListener;
import com.jalvatra.sip.AbstractSipManager;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.presence.WebPresenceManager;
import unique.packagename.service.SipService;
import unique.packagename.service.SipServiceBinder;

public class SipManager extends AbstractSipManager
{
	
	protected final Context context;
	/**
	 * Created on the first getInstance call, under the class lock, from the application context.
	 */
	private static SipManager instance;
	
	private SipAudioManager accountsManager;
	private SipMessagesManager messagesManager; 
	/**
	 * Returned by getSmsManager, and also used to send the voicemail commands below.
	 */
	private SipSmsManager callStateManager;
	/**
	 * Manages MWI
	 */
	private MessageWaitingManager mediaManager;
	private PresenceService telephony;
	/**
	 * Returned by getTurnConfig.
	 */
	private SipServersManager contactManager;
	private SipContactsSync statusManager;
	private AttachmentManager attachmentManager;

	/**
	 * Set from initialize; isPushMode returns it, and register enables the manager only while it
	 * is false.
	 */
	private boolean started;
	private boolean registering;
	
	private final static int SERVICE_SHUTDOWN_DELAY = 1000; // ms
	/**
	 * Handles messages that SipServiceReceiver posts, with the broadcast action as msg.obj, and
	 * tries to bind to the service for each one.
	 */
	private Handler serviceHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try
			{
				// bindService throws IllegalStateException once a service is bound, so a repeated
				// broadcast lands in the first catch instead of binding a second time.
				bindService();
			}
			catch (IllegalStateException e)
			{
				new StringBuilder("SipManager bind interrupted: ").append(e);
				com.jalvatra.log.Log2.warning();
				String broadcast = (String) msg.obj;
				// For the SERVICE_INITED action, the receivers are registered again before
				// ensureRunning runs.
				if("com.northeastvoip.ocy.SERVICE_INITED".equals(broadcast))
				{
					registerReceivers();
				}
				ensureRunning();
			}
			catch (Exception e)
			{
				new StringBuilder("SipManager bind error: ").append(e);
				com.jalvatra.log.Log2.error();
			}
			
		};
	};
	
	private BroadcastReceiver regStateReceiver = new BroadcastReceiver()
	{
	
		@Override
		public void onReceive(Context context, Intent intent)
		{
	
			// Bundle.getInt returns 0 when the state extra is missing.
			int regState = intent.getExtras().getInt("EXTRA_REGSTATE");
			String regStatusText = intent.getExtras().getString("EXTRA_REGSTATE_INFO");
	
			onRegistrationState(regState, regStatusText);
		}
	};
	
	private BroadcastReceiver accountsReceiver = new BroadcastReceiver()
	{
	
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        // Every registered listener is notified when the accounts broadcast arrives.
	        for (SipListener listener : listeners)
	        {
	        	listener.onEvent();
	        }
	    }
	};
	
	private static SipService service;
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
	
		@Override
		public void onServiceDisconnected(ComponentName comp) {
			com.jalvatra.log.Log2.warning();
			SipManager.this.onServiceDisconnected();
			// A lost service connection triggers the full shutdown, which also clears the static
			// service.
			shutdown();
		}
	
		@Override
		public void onServiceConnected(ComponentName comp, IBinder binder)
		{
			com.jalvatra.log.Log2.info();
			
			SipService service = ((SipServiceBinder)binder).service;
			// Kept static, so getService and the null checks in bindService, reregister and
			// unregister all see it.
			SipManager.service = service;
			
			registerReceivers();
			
			ensureRunning();
		}
	};

	public static SipAccount getInstance()
	{
		synchronized (SipManager.class)
		{
			if(instance==null)
			{
				instance = new SipManager(VippieApplication.getContext());
			}
			return instance;
		}
	}
	
	public static SipService getService()
	{
		return service;
	}
	
	private SipManager(Context context)
	{
		super();
		
		com.jalvatra.log.Log2.info();
		
		this.context = context;
		
		this.accountsManager = new SipAudioManager(this.context);
		
		this.messagesManager = new SipMessagesManager();

		this.callStateManager = new SipSmsManager();
		
		this.mediaManager = new MessageWaitingManager(this.context);
		
		this.telephony = new WebPresenceManager(this.context);
		// The presence manager, the contacts sync and the avatar manager are added as listeners,
		// so they receive onEvent and onStopped.
		addListener(this.telephony);
		
		this.contactManager = new SipServersManager(this.context);
		
		this.statusManager = SipContactsSync.create(this.context);
		addListener(this.statusManager);
		
		addListener(AvatarManager.getInstance());
		this.attachmentManager = new AttachmentManager(this.context);
	}

	@Override
	public final synchronized void initialize(boolean started)
	{
		com.jalvatra.log.Log2.debug();
		
		this.started = started;
		registering = false;
		
		this.messagesManager.onAccountChanged(this);
		
		this.callStateManager.onAccountChanged(this);
		
		this.telephony.start();
		
		this.statusManager.startSync();
		
		// Set before the service starts, so the broadcasts it sends go to serviceHandler instead
		// of being dropped with a warning.
		SipServiceReceiver.handler = serviceHandler;
		try
		{
			com.jalvatra.log.Log2.debug();
			// A failure to start the service is only logged, and initialize still returns
			// normally.
			context.startService(new Intent(context, SipService.class));
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}
	}
	
	final synchronized void bindService()
	{

		com.jalvatra.log.Log2.info();

		if(service!=null)
		{
			throw new IllegalStateException("SipManager already bound");
		}
		
		context.bindService(new Intent(context, SipService.class),
				serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public final void shutdown()
	{
		// Registration state 0 is reported before anything is torn down.
		onRegistrationState(0, null);
		
		// Each teardown step has its own try, so one failing manager does not stop the later
		// steps.
		try
		{
			this.messagesManager.onAccountCleared();
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}

		try
		{
			this.callStateManager.onAccountCleared();
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}

		try
		{
			this.telephony.stop();
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}
		
		try
		{
			this.mediaManager.onAccountCleared();
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}
		
		try
		{
			SipContactsSync statusManager = this.statusManager;
			statusManager.syncRunning = false;
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}

		try
		{
			// Unregistering a receiver never registered throws IllegalArgumentException, which is
			// expected when registerReceivers() never ran.
			context.unregisterReceiver(regStateReceiver);
		}
		catch (IllegalArgumentException e)
		{
			com.jalvatra.log.Log2.debug();
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}


		try
		{
			context.unregisterReceiver(accountsReceiver);
		}
		catch (IllegalArgumentException e)
		{
			com.jalvatra.log.Log2.debug();
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}

		try
		{
			// Unbinding a connection that was never bound throws IllegalArgumentException, which
			// is logged at debug level as for the receivers.
			context.unbindService(serviceConnection);
		}
		catch (IllegalArgumentException e)
		{
			com.jalvatra.log.Log2.debug();
		}
		catch (Exception e)
		{
			com.jalvatra.log.Log2.info(e);
		}

		String.format("SipManager deinit service in %d ms", SERVICE_SHUTDOWN_DELAY);
		com.jalvatra.log.Log2.debug();
		Intent i = SipService.createStopIntent();
		context.sendBroadcast(i);
				
		// With the service cleared, a later service broadcast can bind again.
		service = null;
		setEnabled(false);
		
        for (SipListener listener : listeners)
        {
        	listener.onStopped();
        }
		
		// Listeners receive onStopped only after the service is released, and then the base class
		// finishes the shutdown.
		super.shutdown();
    }

	@Override
	public final void reregister()
	{
		if(service!=null)
		{
			// Does nothing while no service is bound.
			service.requestUpdate();
		}
	}

	@Override
	public final void register() throws SipException
	{
		synchronized (this)
		{
			// When offline, register returns quietly, with no exception and no change of state.
			if (!VippieApplication.isInternetAvailable())
			{
				com.jalvatra.log.Log2.warning();
				return;
			}
			if (!started)
			{
				setEnabled(true);
			}
		}
		
		// The remaining steps run outside the lock; any exception from them reports state -1 and
		// is rethrown as a SipException.
		try
		{
			com.jalvatra.log.Log2.debug();
			super.register();
			
			service.requestRegistration();
			
			com.jalvatra.log.Log2.debug();
			this.mediaManager.onAccountChanged(this);
			
		}
		catch (Exception e)
		{
			onRegistrationState(-1, null);
			throw new SipException(e);
		}
	}

	@Override
	public final synchronized void unregister() throws SipException
	{
		// Only an account that the base class reports as registered is unregistered; state 0 is
		// reported on both success and failure.
		if(isRegistered())
		{
			com.jalvatra.log.Log2.debug();
			try
			{
				if(service!=null)
				{
					SipService.unregisterAccounts();
				}
				super.unregister();
				com.jalvatra.log.Log2.debug();
			}
			catch (Exception e)
			{
				onRegistrationState(0, null);
				throw new SipException(e);
			}
			onRegistrationState(0, null);
		}
	}

	@Override
	public final synchronized void unregisterAll() throws SipException
	{
		com.jalvatra.log.Log2.debug();
		try
		{
			if(service!=null)
			{
				SipService.stopAccounts();
			}
			super.unregisterAll();
		}
		catch (Exception e)
		{
			onRegistrationState(0, null);
			throw new SipException(e);
		}
		// Unlike unregister, this reports state 0 whether or not anything was registered.
		onRegistrationState(0, null);
    }

	@Override
	public final SipAudioManager getNotificationSounds()
	{
		return this.accountsManager; 
	}

	@Override
	public final SipMessagesManager getMessagesManager()
	{
		return this.messagesManager;
	}

	@Override
	public final SipSmsManager getSmsManager()
	{
		return this.callStateManager;
	}

	private final CallMonitor callMonitor = new CallMonitor();

	@Override
	public final CallMonitor getCallMonitor()
	{
		return this.callMonitor;
	}

	/** Voicemail is kept on the server, so its messages are changed by commands like the SMS fetch. */
	@Override
	public final void deleteVoicemail(int id) throws SipException
	{
		// For id 7 the command text is "SIPLINK_COMMAND : Delete voicemail 7" followed by CR LF;
		// markVoicemailHeard builds its command the same way.
		this.callStateManager.sendCommand("SIPLINK_COMMAND : Delete voicemail " + id + "\r\n");
	}

	@Override
	public final void markVoicemailHeard(int id) throws SipException
	{
		this.callStateManager.sendCommand("SIPLINK_COMMAND : Voicemail heard " + id + "\r\n");
	}

	@Override
	public final MessageWaitingManager getVoicemailSubscription()
	{
		return this.mediaManager;
	}

	@Override
	public final PresenceService getPresenceManager()
	{
		return this.telephony;
	}

	@Override
	public final SipServersManager getTurnConfig()
	{
		return this.contactManager; 
	}

	@Override
	public final SipContactsSync getContactsSync()
	{
		return statusManager;
	}

	@Override
	public final AvatarManager getAvatarManager()
	{
		return AvatarManager.getInstance();
	}

	@Override
	public final AttachmentManager getAttachmentManager()
	{
		return this.attachmentManager;
	}
	
	protected final void registerReceivers()
	{
		com.jalvatra.log.Log2.debug();
		try
		{
			// RECEIVER_NOT_EXPORTED limits both receivers to broadcasts from this app; a failed
			// registration is only logged, so the other receiver is still registered.
			context.registerReceiver(regStateReceiver, new IntentFilter("com.northeastvoip.ocy.REGSTATE_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
			com.jalvatra.log.Log2.debug();
		}
		catch (Exception e)
		{
			new StringBuilder("SipManager regStateReceiver registration error: ").append(e);
			com.jalvatra.log.Log2.warning();
		}
		
		try
		{
			context.registerReceiver(accountsReceiver, new IntentFilter("com.northeastvoip.ocy.SIP_ACOUNTS_MSG"), Context.RECEIVER_NOT_EXPORTED);
			com.jalvatra.log.Log2.debug();
		}
		catch (Exception e)
		{
			new StringBuilder("SipManager accountsReceiver registration error: ").append(e);
			com.jalvatra.log.Log2.warning();
		}

		// Once the receivers are in place, an update is requested from the service and the base
		// class's onServiceConnected hook runs.
		reregister();
		
		onServiceConnected();
	}

	@Override
	public final boolean isPushMode()
	{
		return this.started;
	}

	public final void s()
	{
		registering = false;
	}

	/**
	 * Keeps no state except the static handler set by initialize, and forwards each broadcast to
	 * it as one message.
	 */
	public static class SipServiceReceiver extends BroadcastReceiver
	{
		public static Handler handler;

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
			new StringBuilder("SipManager service broadcast received: ").append(intent);
			com.jalvatra.log.Log2.debug();

	    	// Before initialize has run, handler is null, so the broadcast is only logged and no
	    	// bind is attempted.
	    	if (handler!=null)
			{
				Message msg = handler.obtainMessage(0, intent.getAction());
				handler.sendMessage(msg);
			} 
			else
			{
				com.jalvatra.log.Log2.warning();
			}
	    }
	}
}
