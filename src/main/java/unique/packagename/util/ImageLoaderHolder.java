/*
 * Lazily creates one shared ImageLoaderHolder, using double-checked locking on a volatile field.
 * Each call to getInstance then builds a configuration with default display options and an
 * AuthenticatedImageDownloader and passes it to init. The Context argument feeds the configuration
 * builder and the downloader, so images fetched through this loader carry Basic authentication.
 */
package unique.packagename.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class ImageLoaderHolder extends ImageLoader {

	static private volatile ImageLoaderHolder instance = null;

    public static ImageLoaderHolder getInstance(final Context context) {
		if (instance == null) {

			synchronized (ImageLoader.class) {
				if (instance == null) instance = new ImageLoaderHolder();
			}
		}

    	final DisplayImageOptions  options = new DisplayImageOptions.Builder().build();

        final ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

        builder.defaultDisplayImageOptions(options);

        builder.imageDownloader(new AuthenticatedImageDownloader(context));

        final ImageLoaderConfiguration configuration = builder.build();

        instance.init(configuration);

    	return instance;
    }
}
