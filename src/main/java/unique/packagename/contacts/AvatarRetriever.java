/*
 * Base unit of work that loads one contact's avatar by key and hands the bitmap to a subclass on
 * the thread of a given handler. run looks the contact up in the repository and asks it for the
 * avatar. A non-null return is delivered at once, and bitmaps passed to onBitmapLoaded are
 * delivered the same way. Both paths go through deliverAvatar, which switches to the handler's
 * thread, and then applyAvatar, which drops the result if the retriever was cancelled or the
 * activity is finishing. The active flag is guarded by the object's lock because cancel and
 * applyAvatar may run on different threads.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;

public abstract class AvatarRetriever implements Runnable, unique.packagename.util.BitmapCallback<Account2> {

    protected String contactKey;

    private boolean active = true;

    private Handler handler;

    private Activity activity;

    private Validatable uriValidator;

    @Override
    public final void onBitmapLoaded(Bitmap result) {
        String.format("ContactAvatarRetriever avatar retrieving finished for: %s - image available: %b", contactKey,
                Boolean.valueOf(result != null));
        Log2.verbose();
        deliverAvatar(result);
    }

    public AvatarRetriever(String contactKey, Activity activity, Handler uiHandler) {
        super();

        this.contactKey = contactKey;

        this.uriValidator = null;

        this.activity = activity;

        this.handler = uiHandler;
    }

    public final synchronized void cancel() {
        this.active = false;
    }

    private synchronized boolean isActive() {
        return this.active;
    }

    @Override
    public void run() {
        try {
            // Step 1:
            // Request the avatar using an asynchronous call
            String.format("ContactAvatarRetriever retrieving avatar for: %s", contactKey);
            Log2.verbose();

            Account2 contact = ContactsRepository.getInstance().findAccountByKey(contactKey, true);
            // Only a contact that was found and has a non-negative id is asked for its avatar;
            // otherwise the run ends with nothing delivered.
            if ((contact != null) && (contact.id >= 0L)) {
                String.format("ContactAvatarRetriever retrieving avatar for: %s", contact);
                Log2.verbose();
                // We can ask for the avatar...
                Bitmap cachedInCallback = ContactsRepository.getInstance().loadAvatar(contact, this);
                // A null return means nothing is delivered from here.
                if (cachedInCallback != null) {
                    // We have cached version:
                    String.format("ContactAvatarRetriever retrieving avatar for: %s - using cached image", contactKey);
                    Log2.verbose();
                    deliverAvatar(cachedInCallback);
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup or the load is logged and swallowed, so it does not
            // escape into the thread running this task.
            new StringBuilder("ContactAvatarRetriever error loading avatar: ").append(e);
            Log2.warning();
        }
    }

    /**
     * Applies the bitmap on the thread of the handler.
     *
     * @param result Image bitmap to apply.
     */
    private void deliverAvatar(final Bitmap result) {
        // If the current thread is not the handler looper's thread, the apply is posted to the
        // handler. On the handler's own thread it runs at once.
        if (!this.handler.getLooper().getThread().equals(Thread.currentThread())) {
            // Make sure that execution will be performed using the UI thread
            this.handler.post(new Runnable() {
                public void run() {
                    applyAvatar(result);
                }
            });
        } else {
            // All right - execute directly
            applyAvatar(result);
        }
    }

    final void applyAvatar(Bitmap result) {
        try {
            // A result may already be posted when cancel is called, so this check drops late
            // results for cancelled retrievers.
            if (!isActive()) {
                Log2.warning();
                return;
            }

            // A null activity skips this check.
            if ((this.activity != null) && this.activity.isFinishing()) {
                String.format("ContactAvatarRetriever setting avatar for: %s - activity no longer valid", contactKey);
                Log2.verbose();
                return;
            }

            if ((this.uriValidator != null) && !this.uriValidator.isValid()) {
                String.format("ContactAvatarRetriever setting avatar for: %s - uri no longer valid", contactKey);
                Log2.verbose();
                return;
            }

            new StringBuilder("ContactAvatarRetriever setting avatar for: ").append(contactKey);
            Log2.debug();
            onAvatarReady(result);
        } catch (Exception e) {
            String.format("ContactAvatarRetriever error setting avatar for uri:%s e:%s", contactKey, e);
            Log2.warning();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AvatarRetriever)) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // Equality and hash use only contactKey, so two retrievers for the same key are equal even
        // when one of them is cancelled.
        return ((AvatarRetriever) o).contactKey.equals(this.contactKey);
    }

    @Override
    public int hashCode() {
        return this.contactKey.hashCode();
    }

    /**
     * Called on the handler's thread only after every check in applyAvatar passes; any exception
     * it throws is logged and swallowed there.
     */
    protected abstract void onAvatarReady(Bitmap result);

}
