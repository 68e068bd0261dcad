/*
 * Indexes SDP media attributes by payload type and by codec name. Payload types must first be
 * registered with addPayload. addAttr then files each attribute under its payload type, and for
 * rtpmap lines also records the payload under the lowercased codec name. The codec lookups use
 * that record to gather a codec's attributes across all of its payload types.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodecMap {
    /**
     * Group 1 is the numeric payload type and group 2 is the codec name up to the slash, so "111
     * opus/48000/2" gives "111" and "opus".
     */
    private static final Pattern PATTERN = Pattern.compile("([0-9]+) ([^/]+)/.*");
    private Map<String, List<String>> codecToPayloadMap;
    private Map<String, List<MediaSdpAttr>> payloadToAttrMap;

    public CodecMap() {
        this.payloadToAttrMap = new HashMap();
        this.codecToPayloadMap = new HashMap();
    }

    public void addPayload(String payload) {
        // Registering a payload again replaces its list with an empty one, dropping any attributes
        // already filed under it.
        this.payloadToAttrMap.put(payload, new ArrayList());
    }

    public void addAttr(MediaSdpAttr attr) {
        String payload = "";
        if ("rtpmap".equals(attr.getName())) {
            Matcher matcher = PATTERN.matcher(attr.getValue());
            if (matcher.find()) {
                payload = matcher.group(1);
                String codecName = matcher.group(2).toLowerCase();
                List<String> payloadList = this.codecToPayloadMap.get(codecName);
                // Duplicates are kept: an rtpmap seen twice for the same payload appends that
                // payload twice to the codec's list.
                if (payloadList == null) {
                    payloadList = new ArrayList();
                }
                payloadList.add(payload);
                this.codecToPayloadMap.put(codecName, payloadList);
            }
        } else {
            // the payload type is the first token of the value
            payload = attr.getValue();
            // indexOf(32) finds the first space, so "96 apt=100" gives payload "96". A value with
            // no space makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            payload = payload.substring(0, payload.indexOf(32));
        }
        List<MediaSdpAttr> attrList = this.payloadToAttrMap.get(payload);
        // Attributes for payloads never registered through addPayload are dropped here.
        if (attrList != null) {
            attrList.add(attr);
        }
    }

    public List<MediaSdpAttr> getAttrByPayload(String payload) {
        return this.payloadToAttrMap.get(payload);
    }

    /**
     * The name must be lowercase to match, since keys are stored lowercased. Returns null for an
     * unknown codec, otherwise a new list holding each payload's attributes in rtpmap order.
     */
    public List<MediaSdpAttr> getAttrByCodecName(String codecName) {
        List<MediaSdpAttr> result = null;
        List<String> payloadList = this.codecToPayloadMap.get(codecName);
        if (payloadList != null) {
            result = new ArrayList();
            for (String payload : payloadList) {
                result.addAll(this.payloadToAttrMap.get(payload));
            }
        }
        return result;
    }

    public List<String> getPayloadsByCodecName(String codec) {
        return this.codecToPayloadMap.get(codec);
    }
}
