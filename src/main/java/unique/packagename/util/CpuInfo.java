/*
 * Plain holder for the CPU details that DeviceUtils.getCpuInfo parses from /proc/cpuinfo.
 */
package unique.packagename.util;

public final class CpuInfo {

	public int armVersion;

	public boolean hasNeon;

	public float bogoMips;
}
