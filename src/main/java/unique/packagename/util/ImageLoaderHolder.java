package unique.packagename.util;

import android.content.Context;

import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.b.f_2;

public final class ImageLoaderHolder extends f_2 {

	static private volatile ImageLoaderHolder instance = null;

    public static ImageLoaderHolder getInstance(final Context context) {
		// Double-checked creation on a volatile field, so only one instance is ever created.
		if (instance == null) {

			synchronized (f_2.class) {
				if (instance == null) instance = new ImageLoaderHolder();
			}
		}

    	// A new configuration is built and applied on every call, not only when the instance is
    	// first created.
    	final d_2  options = new e_2().a();

        final com.a.a.b.h builder = new com.a.a.b.h(context);

        builder.e_3 = options;

        builder.d = new AuthenticatedImageDownloader(context);

        final com.a.a.b.g configuration = builder.a();

        instance.a(configuration);

    	return instance;
    }
}
