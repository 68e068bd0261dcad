package com.jalvatra.jni;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalvatra.log.Log2;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

import unique.packagename.VippieApplication;
import unique.packagename.util.DeviceUtils;

/**
 * NativeLibrariesLoader loads the native libraries: libstlport_shared.so, libjni_helpers.so,
 * libwebrtc_shared.so and libpjsip.so.
 * The first three are loaded using {@linkplain System#loadLibrary(String)}, libpjsip.so is extracted
 * from the <code>apk</code> file into the app's data directory and loaded from there.
 * Nothing is loaded or extracted until {@linkplain NativeLibrariesLoader#loadLibraries(android.content.Context)}
 * is called.
 *
 */
public class NativeLibrariesLoader {

    /**
     * Stored so that native code can reach a Context through getApplicationContext.
     */
    static Context sContext;

    public static void loadLibraries(Context context) {
        // Set before any library loads, so native initialization can already call back for the
        // context.
        NativeLibrariesLoader.sContext = context;
        Log2.debug();
        // Off Android (a plain JVM) there are no native libraries: the SIP stack is the stand-in.
        if (!"Dalvik".equals(System.getProperty("java.vm.name"))) {
            return;
        }
        // Tries armeabi-v7a only on Gingerbread or newer running on an ARMv7 CPU. If anything in
        // the v7 path throws, including a link error, it retries the whole set with armeabi.
        if (DeviceUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.GINGERBREAD
                && DeviceUtils.getCpuInfo().armVersion >= 7) {
            try {
                loadSharedLibraries(ARM_v7_ABI);
                Log2.debug();
            } catch (Throwable e) {
                Log2.debug();
                loadSharedLibraries(ARM_5TE_ABI);
            }
        } else {
            loadSharedLibraries(ARM_5TE_ABI);
            Log2.debug();
        }
    }

    /**
     * Load order matters. The STL runtime comes first because the later libraries link against it,
     * and pjsip is loaded last.
     */
    static void loadSharedLibraries(String abi) {
        //load shared libraries
        System.loadLibrary(STL_LIB_NAME);
        System.loadLibrary("jni_helpers");
        System.loadLibrary(WEBRTC_LIB_NAME);
        //extract library from apk and load it
        loadSharedLibrary(PJSIP_LIB_NAME, abi);
    }

    public static Object getApplicationContext() {
        return sContext;
    }

    /**
     * Extracts shared lib from APK into app-specific private storage and loads it.
     *
     * @param libFileName name of library file
     * @param abi         ABI folder inside the APK's lib directory
     */
    public static void loadSharedLibrary(String libFileName, String abi) {
        // A failure once the apk is open is logged and rethrown, so a caller can tell that
        // pjsip was not loaded.
        try {
            Context context = VippieApplication.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Overwrites any earlier copy in the data directory on each call.
            String libPath = packageInfo.applicationInfo.dataDir + "/" + libFileName;

            ZipFile zipFile;
            try {
                zipFile = new ZipFile(packageInfo.applicationInfo.sourceDir);
            } catch (Exception e) {
                Log2.info(e);
                return;
            }

            // getEntry returns null when the apk has no lib for this abi. The failure that follows
            // lands in the outer catch, which logs and rethrows it.
            InputStream inputStream = zipFile.getInputStream(zipFile.getEntry("lib/" + abi + "/" + libFileName));
            OutputStream outputStream = new FileOutputStream(libPath);
            byte buf[] = new byte[8092];
            int len;
            // Copies until read returns 0 or -1, in 8092-byte chunks.
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            zipFile.close();
            // Loads by absolute path, which must come after the stream is closed so the file is
            // complete.
            System.load(libPath);
        } catch (Exception e) {
            Log2.info(e);
            throw new RuntimeException(e);
        }
    }

    private static final String STL_LIB_NAME = "stlport_shared";
    private static final String PJSIP_LIB_NAME = "libpjsip.so";
    private static final String WEBRTC_LIB_NAME = "webrtc_shared";

    private static final String ARM_v7_ABI = "armeabi-v7a";
    private static final String ARM_5TE_ABI = "armeabi";

}
