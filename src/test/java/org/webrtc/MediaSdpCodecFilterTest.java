/*
 * Stores codec priorities in the default codec preferences, loads the enabled audio codecs through
 * CodecPreferences and hands their lower-cased names to the SDP audio filter as its order. The
 * assertions then check the rewritten m=audio payload order, that the disabled codec's lines are
 * gone, that attribute lines follow the new order and that fmtp and direction lines survive.
 */
package org.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.codec.Codec;
import unique.packagename.codec.CodecPreferences;
import unique.packagename.codec.CodecType;

@RunWith(RobolectricTestRunner.class)
public class MediaSdpCodecFilterTest {
    /**
     * One audio section with opus, G722, PCMU, PCMA, CN and telephone-event as payloads 111, 9, 0,
     * 8, 13 and 110.
     */
    private static final String OFFER = "v=0\r\n"
            + "o=- 4611731400430051336 2 IN IP4 127.0.0.1\r\n"
            + "s=-\r\n"
            + "t=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111 9 0 8 13 110\r\n"
            + "c=IN IP4 0.0.0.0\r\n"
            + "a=mid:audio\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n"
            + "a=fmtp:111 minptime=10;useinbandfec=1\r\n"
            + "a=rtpmap:9 G722/8000\r\n"
            + "a=rtpmap:0 PCMU/8000\r\n"
            + "a=rtpmap:8 PCMA/8000\r\n"
            + "a=rtpmap:13 CN/8000\r\n"
            + "a=rtpmap:110 telephone-event/8000\r\n"
            + "a=sendrecv\r\n";

    /** Stored priorities: PCMU first, then OPUS, G722 disabled (negative), PCMA after. */
    @Test
    public void codecOrderFromPreferencesReachesTheOfferAndDroppedCodecsVanish() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before loadCodecs reads the same
        // preferences.
        context.getSharedPreferences("codec_pref_default", Context.MODE_PRIVATE).edit()
                .putInt("PCMU", 1).putInt("OPUS", 2).putInt("G722", -3).putInt("PCMA", 4)
                .putInt("G729", -5).putInt("ISAC", -6).commit();
        List<String> audio = new ArrayList<>();
        for (Codec c : new CodecPreferences().loadCodecs(context)) {
            // Only enabled audio codecs, in the order loadCodecs returns them.
            if (CodecType.AUDIO.equals(c.getType()) && c.isEnable()) {
                audio.add(c.name().toLowerCase());
            }
        }
        SessionDescriptionParser sdp = SessionDescriptionParser.parseSdp(OFFER);
        SessionDescriptionParser.FilterBuilder builder = sdp.getFilterBuilder();
        builder.getAudioFilter().setFilterCodecOrder(audio);
        builder.build();

        String out = sdp.getAudioSdp().toString();
        // Expected payloads: PCMU (0) and opus (111) first by priority, then PCMA (8), G722 (9)
        // removed, and 13 and 110 kept after them in their offer order.
        assertTrue(out, out.startsWith("m=audio 9 UDP/TLS/RTP/SAVPF 0 111 8 13 110\r\n"));
        assertFalse(out, out.contains("G722"));
        assertTrue(out.indexOf("a=rtpmap:0 PCMU") < out.indexOf("a=rtpmap:111 opus"));
        assertTrue(out.contains("a=fmtp:111 minptime=10;useinbandfec=1"));
        assertTrue(out.endsWith("a=sendrecv\r\n"));
        // opus must map to exactly one payload type after the rewrite.
        assertEquals(1, sdp.getAudioSdp().getCodecMap().getPayloadsByCodecName("opus").size());
    }
}
