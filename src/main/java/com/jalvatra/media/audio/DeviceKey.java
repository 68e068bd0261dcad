package com.jalvatra.media.audio;

/**
 * Key identifying a device by model and OS version.
 *
 */
public final class DeviceKey {
    /**
     * Create key identified by model and any OS version.
     *
     * @param model device model
     */
    public DeviceKey(String model) {
        this.model = model;
        // "any" is the wildcard platform that AudioDevices.getConfig falls back to.
        this.platform = "any";
    }

    /**
     * Create key identified by model and OS version.
     *
     * @param model    device model
     * @param platform OS version
     */
    public DeviceKey(String model, String platform) {
        this.model = model;
        this.platform = platform;
    }

    @Override
    public final boolean equals(Object object) {
        // A null model or platform on this key makes equals throw NullPointerException.
        return object instanceof DeviceKey && (object == this || model.equals(((DeviceKey) object).model) &&
                platform.equals(((DeviceKey) object).platform));
    }

    @Override
    public final int hashCode() {
        // Hashes the model only, so all OS-version keys for one model share a bucket. This stays
        // consistent with equals.
        return model.hashCode();
    }

    @Override
    public final String toString() {
        return String.format("Model:%s Platform:%s", model, platform);
    }

    private String model;
    private String platform;
}
