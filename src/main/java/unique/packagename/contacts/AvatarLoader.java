package unique.packagename.contacts;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

import java.util.HashMap;

import unique.packagename.util.LooperHolder;

/**
 * Lazy loader of avatar images.
 * <p/>
 * Provides asynchronous image loading by delegating to a separate background thread.
 * Each time the {@link #load(String, ImageView, Activity, Handler)} method is called, a pending retriever
 * previously triggered for the same uri is cancelled (if any).
 */
public final class AvatarLoader {

    /**
     * Map of avatar loads mapped as Uri string to their retrievers.
     */
    private final HashMap<String, AvatarRetriever> pendingLoads = new HashMap<>();
    /**
     * Internal handler driving background avatar loading.
     */
    private Handler handler;

    /**
     * Each loader owns its own looper, so loads run off the calling thread until shutdown quits
     * it.
     */
    public AvatarLoader() {
        this.handler = new Handler(new LooperHolder().getLooper());
    }

    /**
     * Tries to load the avatar image.
     * <p/>
     * The last image requested takes precedence, so if a load request has already been submitted for the given
     * uri, it will be cancelled.
     *
     * @param avatarUri Uri identifying the avatar to load.
     * @param loader    The view that serves as a placeholder for the avatar bitmap.
     * @param activity  the activity requesting the update, used for checking if the activity is no longer valid
     * @param uiHandler Handler on whose thread the avatar is applied to the view.
     */
    public final synchronized void load(String avatarUri, ImageView loader, Activity activity, Handler uiHandler) {
        // After shutdown the handler is null; loading then fails fast instead of posting to a dead
        // looper.
        if (this.handler == null) {
            throw new IllegalStateException("Already destroyed");
        }

        // Check for the previous one:
        AvatarRetriever previous = pendingLoads.get(avatarUri);
        if (previous != null) {
            // Only the newest request per uri may apply its result; the older one still runs but
            // skips applying.
            previous.cancel();
        }

        // Create and queue new task
        AvatarRetriever newlyQueued = new ViewAvatarRetriever(this, avatarUri, activity, uiHandler, loader);
        // Replaces any earlier entry for the uri, so at most one retriever per uri is tracked.
        pendingLoads.put(avatarUri, newlyQueued);
        handler.post(newlyQueued);
    }

    /**
     * Shut down the avatar loader.
     */
    public final synchronized void shutdown() {
        if (this.handler != null) {
            // Quitting the looper drops queued loads; the handler is cleared so load and shutdown
            // both see the destroyed state.
            this.handler.getLooper().quit();
            this.handler = null;
        }
    }
}
