/*
 * Static device and build facts together with shared configuration values. The build-derived flags
 * and the SDK level are computed once, at class load. getCpuInfo parses /proc/cpuinfo on its first
 * call and caches the result in a static field. getWebApiBaseUrl passes its address through
 * serverUrl, so the webapi.base system property can replace scheme, host and port.
 */
package unique.packagename.util;

import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.webrtc.PeerConnection;

import unique.packagename.VippieApplication;
import unique.packagename.config.AppConfig;
import unique.packagename.features.config.FeatureConfig;
import com.jalvatra.log.Log2;

public final class DeviceUtils {

	public static final String unsetString = null;
	
	public static final String unsetStringB = null;
	
	public static final String logTag = String.format("[%s] Dialer - Sys Log", "Demo Phone");

	/**
	 * Refers to the same array object as AppConfig.featureCodes, so a change made through either
	 * name is seen through both; iceServers likewise shares AppConfig's list.
	 */
	public static final int[] featureCodes = AppConfig.featureCodes;

	public static String sdcardPath = "/sdcard/";
	
	public static final List<PeerConnection.IceServer> iceServers = AppConfig.iceServers;

	public static final int defaultFeature = FeatureConfig.defaultFeature;
	
	/**
	 * True unless the lowercased model name starts with "lg-"; the value is fixed at class load.
	 */
	public static final boolean isNotLg = !(Build.MODEL.toLowerCase().startsWith("lg-"));

	public static boolean isKitKatOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Three y letters still print the whole year, because SimpleDateFormat shortens the year only
	 * when exactly two are given.
	 */
	public static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss");

	public static final SimpleDateFormat spacedDateTimeFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
	
	public static final Boolean disabledFlag = false;

	private static CpuInfo cachedCpuInfo;

    private static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

    private static boolean isSamsung = Build.MANUFACTURER.toLowerCase().equals("samsung");

    public static boolean isSupported() { return true; }

    /**
     * @return Returns true for samsung phones and nexus S.
     */
    public static boolean needsWorkaround() { return isSamsung || isNexusS(); }

    /**
     * @return True if device is a Nexus S.
     */
    private static boolean isNexusS() { return Build.MODEL.toLowerCase().contains("nexus s") ||
                                    Build.MODEL.toLowerCase().contains("nexus s 4g"); };

    /**
     * @return True if device is Nexus S, Nexus 4 or Nexus 5.
     */
    public static boolean isNexusDevice() {
        // Matching is by substring of the lowercased model name, so longer model names that
        // contain these phrases also count.
        return isNexusS() || Build.MODEL.toLowerCase().contains("nexus 4")
                          || Build.MODEL.toLowerCase().contains("nexus 5"); };

    public static int getSdkVersion() { return sdkVersion; }

    /**
     * Returns an empty string, after logging, when the package lookup throws.
     */
    public static String getAppVersionName() {
        String appVersionName = "";

        try {
            final Context context = VippieApplication.getContext();
            appVersionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (final Exception e) {
            Log2.info(e);
        }

        return appVersionName;
    }

    /**
     * @return CPU info parsed from /proc/cpuinfo, cached after the first call.
     */
    public static CpuInfo getCpuInfo() {
        if (cachedCpuInfo != null) return cachedCpuInfo;

        CpuInfo ci = new CpuInfo();

        FileInputStream fstream = null;

        try {
            fstream = new FileInputStream("/proc/cpuinfo");
            byte[] buffer = new byte[4096];
            // A single read of at most 4096 bytes, so text beyond what this call returns is never
            // searched. An empty file makes read return -1, the String constructor then throws,
            // and the outer catch leaves every field at its default.
            int readSize = fstream.read(buffer);
            String cpuinfo = new String(buffer, 0 , readSize);

            int index = cpuinfo.indexOf("ARMv");
            // The character after "ARMv", minus 48 (the code of '0'), gives the digit's value:
            // "ARMv7" gives 55 - 48 = 7. Only the first occurrence and one digit are read.
            if (index >= 0) ci.armVersion = cpuinfo.charAt(index + 4) - 48;

            index = cpuinfo.indexOf("neon");
            if (index >= 0) ci.hasNeon = true;

            index = cpuinfo.indexOf("BogoMIPS");
            if (index >= 0) {
                try {
                    // The value runs from just after the next colon up to the next newline. For
                    // example, "BogoMIPS\t: 38.40\n" yields " 38.40", which is trimmed and parsed
                    // to 38.4. If no newline follows, substring receives -1 and throws, and
                    // bogoMips stays 0.
                    index = cpuinfo.indexOf(":", index);
                    if (index >= 0) {
                        index++;
                        int endIndex = cpuinfo.indexOf("\n", index);
                        String mipsValue = cpuinfo.substring(index, endIndex);

                        Log2.verbose();

                        ci.bogoMips = Float.parseFloat(mipsValue.trim());
                    }
                }
                catch(Exception e) {
                    new StringBuilder("Error while parsing cpu mips: ").append(e);
                    Log2.warning();
                    Log2.debug();
                    Log2.debug();
                    Log2.debug();
                }
            }

        } catch(Exception e) {
            Log2.info(e);
        } finally {
            if (fstream != null) try { fstream.close(); } catch (IOException e) { Log2.info(e); }
        }

        // The result is stored even when reading or parsing failed, so later calls return the
        // default fields without trying again.
        cachedCpuInfo = ci;

        return ci;
    }

    /**
     * @return Android release string
     */
    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return Device Model string
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @return base URL of the web API
     */
    public static String getWebApiBaseUrl() {
        return serverUrl("https://webapi.example");
    };

    /**
     * The one setting that points the app at other servers: the system property "webapi.base"
     * (scheme, host and port) replaces those of the given address; unset, the address stays.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("webapi.base");
        return base == null ? url : base + url.replaceFirst("^\\w+://[^/]+", "");
    }

}
