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

import com.jalvatra.sip.a;
import com.jalvatra.sip.t;
import com.jalvatra.sip.v;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.presence.WebPresenceManager;
import unique.packagename.service.SipService;
import unique.packagename.service.SipServiceBinder;

public class SipManager extends a
{
	
	protected final Context context;
	private static SipManager instance;
	
	private SipAudioManager accountsManager;
	private SipMessagesManager messagesManager; 
	private SipSmsManager callStateManager;
	/**
	 * Manages MWI
	 */
	private MessageWaitingManager mediaManager;
	private t telephony;
	private SipServersManager contactManager;
	private SipContactsSync statusManager;
	private AttachmentManager attachmentManager;

	private boolean started;
	private boolean registering;
	
	private final static int SERVICE_SHUTDOWN_DELAY = 1000; // ms
	/**
	 * Receives service broadcasts forwarded by SipManager$SipServiceReceiver once a(boolean) has
	 * installed this handler.
	 */
	private Handler serviceHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try
			{
				// Throws IllegalStateException when a service is already held, which routes to the
				// rebind recovery path below.
				bindService();
			}
			catch (IllegalStateException e)
			{
				new StringBuilder("SipManager bind interrupted: ").append(e);
				com.jalvatra.e.c.d();
				// The handler message carries the broadcast action; only a service-initialised
				// broadcast re-registers receivers when the service is already bound.
				String broadcast = (String) msg.obj;
				if("com.northeastvoip.ocy.SERVICE_INITED".equals(broadcast))
				{
					g();
				}
				h();
			}
			catch (Exception e)
			{
				new StringBuilder("SipManager bind error: ").append(e);
				com.jalvatra.e.c.e();
			}
			
		};
	};
	
	private BroadcastReceiver regStateReceiver = new BroadcastReceiver()
	{
	
		@Override
		public void onReceive(Context context, Intent intent)
		{
	
			int regState = intent.getExtras().getInt("EXTRA_REGSTATE");
			String regStatusText = intent.getExtras().getString("EXTRA_REGSTATE_INFO");
	
			a(regState, regStatusText);
		}
	};
	
	private BroadcastReceiver accountsReceiver = new BroadcastReceiver()
	{
	
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        for (com.jalvatra.sip.n listener : a)
	        {
	        	listener.e();
	        }
	    }
	};
	
	private static SipService service;
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
	
		@Override
		public void onServiceDisconnected(ComponentName comp) {
			com.jalvatra.e.c.d();
			a();
		}
	
		@Override
		public void onServiceConnected(ComponentName comp, IBinder binder)
		{
			com.jalvatra.e.c.c();
			
			SipService service = ((SipServiceBinder)binder).service;
			// Stored in a static field so getService works without the instance; it is cleared
			// again in a().
			SipManager.service = service;
			
			g();
			
			h();
		}
	};

	public static com.jalvatra.sip.l getInstance()
	{
		synchronized (SipManager.class)
		{
			// Lazily created once under the class lock, always with the application context.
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
		
		com.jalvatra.e.c.c();
		
		this.context = context;
		
		this.accountsManager = new SipAudioManager(this.context);
		
		this.messagesManager = new SipMessagesManager();

		this.callStateManager = new SipSmsManager();
		
		this.mediaManager = new MessageWaitingManager(this.context);
		
		this.telephony = new WebPresenceManager(this.context);
		a(this.telephony);
		
		this.contactManager = new SipServersManager(this.context);
		
		this.statusManager = SipContactsSync.create(this.context);
		a(this.statusManager);
		
		a(AvatarManager.getInstance());
		this.attachmentManager = new AttachmentManager(this.context);
	}

	@Override
	public final synchronized void a(boolean started)
	{
		com.jalvatra.e.c.b();
		
		this.started = started;
		registering = false;
		
		this.messagesManager.a(this);
		
		this.callStateManager.a(this);
		
		this.telephony.e_();
		
		this.statusManager.start();
		
		// Installing the handler before starting the service ensures the service's first broadcast
		// can trigger the bind.
		SipManager$SipServiceReceiver.handler = serviceHandler;
		try
		{
			com.jalvatra.e.c.b();
			context.startService(new Intent(context, SipService.class));
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}
	}
	
	final synchronized void bindService()
	{

		com.jalvatra.e.c.c();

		// Guards against binding twice; the caller's catch treats this as an already-connected
		// service.
		if(service!=null)
		{
			throw new IllegalStateException("SipManager already bound");
		}
		
		context.bindService(new Intent(context, SipService.class),
				serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public final void a()
	{
		// Reports a zero state before teardown; each later step has its own try so one failure
		// does not skip the rest.
		a(0, null);
		
		try
		{
			this.messagesManager.a();
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}

		try
		{
			this.callStateManager.a();
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}

		try
		{
			this.telephony.g();
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}
		
		try
		{
			this.mediaManager.a();
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}
		
		try
		{
			SipContactsSync statusManager = this.statusManager;
			statusManager.started = false;
			statusManager.queue.clear();
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}

		try
		{
			// Unregistering a receiver never registered throws IllegalArgumentException, which is
			// expected when g() never ran.
			context.unregisterReceiver(regStateReceiver);
		}
		catch (IllegalArgumentException e)
		{
			com.jalvatra.e.c.b();
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}


		try
		{
			context.unregisterReceiver(accountsReceiver);
		}
		catch (IllegalArgumentException e)
		{
			com.jalvatra.e.c.b();
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}

		try
		{
			context.unbindService(serviceConnection);
		}
		catch (IllegalArgumentException e)
		{
			com.jalvatra.e.c.b();
		}
		catch (Exception e)
		{
			com.jalvatra.e.c.c(e);
		}

		String.format("SipManager deinit service in %d ms", SERVICE_SHUTDOWN_DELAY);
		com.jalvatra.e.c.b();
		Intent i = SipService.createStopIntent();
		context.sendBroadcast(i);
				
		// Cleared after the stop broadcast so later calls like t() and e() skip the service.
		service = null;
		b(false);
		
        for (com.jalvatra.sip.n listener : a)
        {
        	listener.c();
        }
		
		super.a();
    }

	@Override
	public final void t()
	{
		if(service!=null)
		{
			service.requestUpdate();
		}
	}

	@Override
	public final void d() throws com.jalvatra.sip.m
	{
		synchronized (this)
		{
			// Without internet the request returns silently instead of throwing.
			if (!VippieApplication.isInternetAvailable())
			{
				com.jalvatra.e.c.d();
				return;
			}
			if (!started)
			{
				b(true);
			}
		}
		
		try
		{
			com.jalvatra.e.c.b();
			super.d();
			
			// Assumes the service is bound by now; if it is null the resulting exception is
			// reported as state -1 and rethrown wrapped.
			service.requestRegistration();
			
			com.jalvatra.e.c.b();
			this.mediaManager.a(this);
			
		}
		catch (Exception e)
		{
			a(-1, null);
			throw new com.jalvatra.sip.m(e);
		}
	}

	@Override
	public final synchronized void e() throws com.jalvatra.sip.m
	{
		if(b())
		{
			com.jalvatra.e.c.b();
			try
			{
				// Accounts are unregistered only while a service is bound; the state is reset to
				// zero on both success and failure.
				if(service!=null)
				{
					SipService.unregisterAccounts();
				}
				super.e();
				com.jalvatra.e.c.b();
			}
			catch (Exception e)
			{
				a(0, null);
				throw new com.jalvatra.sip.m(e);
			}
			a(0, null);
		}
	}

	@Override
	public final synchronized void f() throws com.jalvatra.sip.m
	{
		com.jalvatra.e.c.b();
		try
		{
			// As in e(), the service call is skipped when unbound, and the state is reset to zero
			// either way.
			if(service!=null)
			{
				SipService.stopAccounts();
			}
			super.f();
		}
		catch (Exception e)
		{
			a(0, null);
			throw new com.jalvatra.sip.m(e);
		}
		a(0, null);
    }

	@Override
	public final com.jalvatra.sip.o i()
	{
		return this.accountsManager; 
	}

	@Override
	public final com.jalvatra.sip.p k()
	{
		return this.messagesManager;
	}

	@Override
	public final v j()
	{
		return this.callStateManager;
	}

	@Override
	public final com.jalvatra.sip.r l()
	{
		return this.mediaManager;
	}

	@Override
	public final t m()
	{
		return this.telephony;
	}

	@Override
	public final SipServersManager n()
	{
		return this.contactManager; 
	}

	@Override
	public final SipContactsSync o()
	{
		return statusManager;
	}

	@Override
	public final AvatarManager p()
	{
		return AvatarManager.getInstance();
	}

	@Override
	public final AttachmentManager q()
	{
		return this.attachmentManager;
	}
	
	@Override
	protected final void g()
	{
		com.jalvatra.e.c.b();
		try
		{
			context.registerReceiver(regStateReceiver, new IntentFilter("com.northeastvoip.ocy.REGSTATE_CHANGED"));
			com.jalvatra.e.c.b();
		}
		catch (Exception e)
		{
			new StringBuilder("SipManager regStateReceiver registration error: ").append(e);
			com.jalvatra.e.c.d();
		}
		
		try
		{
			context.registerReceiver(accountsReceiver, new IntentFilter("com.northeastvoip.ocy.SIP_ACOUNTS_MSG"));
			com.jalvatra.e.c.b();
		}
		catch (Exception e)
		{
			new StringBuilder("SipManager accountsReceiver registration error: ").append(e);
			com.jalvatra.e.c.d();
		}

		t();
		
		super.g();
	}

	@Override
	public final boolean r()
	{
		return this.started;
	}

	@Override
	public final void s()
	{
		registering = false;
	}
	
}
