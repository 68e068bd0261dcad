/*
 * Reads the account's video resolution, frame rate and audio and video bitrates once, in the
 * constructor, into final fields. Resolution, Video and Profile only nest the video values so they
 * travel as one profile.
 */
package unique.packagename.calling;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.settings.PortRange;

/**
 * Media settings of a call, read from the account settings when the call screen starts. Zero
 * means "not set" throughout.
 */
final class CallSettings {

    static final class Resolution {
        final int width;
        final int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    static final class Video {
        final int frameRate;
        final Resolution resolution;
        final boolean hd;

        Video(int frameRate, Resolution resolution, boolean hd) {
            this.frameRate = frameRate;
            this.resolution = resolution;
            this.hd = hd;
        }
    }

    static final class Profile {
        final Video video;

        Profile(Video video) {
            this.video = video;
        }
    }

    final Profile profile;
    /** kbps */
    final int audioMaxBitrate;
    /** kbps */
    final int videoStartBitrate;
    /**
     * The same flag is also copied into profile.video.hd.
     */
    final boolean hd;

    CallSettings(AccountSettings settings) {
        PortRange size = settings.getVideoResolution();
        // The resolution comes as a PortRange whose min is used as width and max as height. A
        // width of 640 or more marks HD, so 640x480 is HD and 320x240 is not.
        hd = size.min >= 640;
        profile = new Profile(new Video(settings.getVideoFrameRate(), new Resolution(size.min, size.max), hd));
        audioMaxBitrate = settings.getAudioBitrate();
        videoStartBitrate = settings.getVideoBitrate();
    }
}
