/*
 * Parses one SDP media section into fields and an ordered attribute list, and writes it back with
 * toString. The constructor reads the m line first, filling media, port, transport and payloads
 * and registering each payload in codecMap, then handles c, b and a lines. Codec attribute lines
 * go into both attributes and codecMap as the same objects. FilterBuilder edits a parsed section
 * in place: its build strips codec lines and reinserts them from codecMap in a chosen order. This
 * relies on payloads being registered before their attributes arrive, which reading the m line
 * first ensures.
 */
package org.webrtc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

public class MediaSdp {
    /**
     * Holds every a line in input order. Codec lines here are the same objects held in codecMap's
     * lists, so an in-place edit through either shows in both.
     */
    List<MediaSdpAttr> attributes;
    private List<MediaSdpAttr> bandw;
    private String conection;
    private String fingerprint;
    private List<IceCandidate> iceCandidates;
    /**
     * The media type token from the m line. FilterBuilder reads it to choose which auxiliary
     * codecs to add.
     */
    String media;
    private MediaSdp.MediaState mediaState;
    /**
     * Payload types from the m line, in order. FilterBuilder.build can replace this list with a
     * reordered one.
     */
    List<String> payloads;
    private int port;
    String transport;

    public List<IceCandidate> getIceCandidates() {
        return this.iceCandidates;
    }

    public String getConnection() {
        return this.conection;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMediaType() {
        return this.media;
    }

    public MediaSdp.MediaState getMediaState() {
        return this.mediaState;
    }

    public String getFingerprint() {
        return this.fingerprint;
    }

    public String getTransport() {
        return this.transport;
    }

    /**
     * parseMLine reads the first token as the media type, so data must start with the media type
     * without the m= prefix. The session parser meets this by splitting on m=. index is passed to
     * each ICE candidate. codecMap and payloads are created first because parsing fills both.
     */
    public MediaSdp(String data, int index) {
        this.fingerprint = "";
        this.iceCandidates = new ArrayList();
        this.bandw = new ArrayList();
        this.attributes = new ArrayList();
        this.codecMap = new CodecMap();
        this.payloads = new ArrayList();
        parseMedia(data, index);
    }

    private void parseMedia(String data, int index) {
        Scanner s = new Scanner(data);
        // Lines are split on CRLF only; a section using bare LF would arrive as a single token.
        s.useDelimiter("\r\n");
        // On empty data, next throws NoSuchElementException.
        parseMLine(s.next());
        while (s.hasNext()) {
            String item = s.next();
            // Lines with any prefix other than c=, b= or a= are skipped and will be missing from
            // toString output.
            if (item.startsWith("c=")) {
                parseCLine(item);
            } else if (item.startsWith("b=")) {
                this.bandw.add(MediaSdpAttr.parseAttr(item));
            } else if (item.startsWith("a=")) {
                parseAttributes(index, item);
            }
        }
        s.close();
    }

    private void parseAttributes(int index, String item) {
        // Every a line is added to attributes before any special handling, so all of them reach
        // toString whatever their name.
        MediaSdpAttr sdp = MediaSdpAttr.parseAttr(item);
        this.attributes.add(sdp);
        switch (sdp.getName()) {
            case "fingerprint":
                this.fingerprint = sdp.getValue();
                break;
            // The last direction attribute seen wins; with none, mediaState stays null.
            case "sendrecv":
                this.mediaState = MediaSdp.MediaState.SENDRECV;
                break;
            case "sendonly":
                this.mediaState = MediaSdp.MediaState.SENDONLY;
                break;
            case "recvonly":
                this.mediaState = MediaSdp.MediaState.RECVONLY;
                break;
            case "inactive":
                this.mediaState = MediaSdp.MediaState.INACTIVE;
                break;
            case "candidate":
                // The candidate gets the text after "a=", together with the media type and the
                // section index.
                this.iceCandidates.add(new IceCandidate(this.media, index, item.substring(2)));
                break;
            case "rtpmap":
            case "fmtp":
            case "rtcp-fb":
                // These also go to codecMap, as the same object just added to attributes.
                this.codecMap.addAttr(sdp);
                break;
            default:
                break;
        }
    }

    /**
     * Skips the first two tokens of the c line and keeps the third, the address. toString writes
     * the two skipped tokens back as a fixed IN IP4.
     */
    private void parseCLine(String item) {
        Scanner s = new Scanner(item);
        s.useDelimiter(" ");
        s.next();
        s.next();
        this.conection = s.next();
        s.close();
    }

    private void parseMLine(String item) {
        Scanner s = new Scanner(item);
        s.useDelimiter(" ");
        this.media = s.next();
        // nextInt throws InputMismatchException if the second token is not a plain integer, as
        // with a port and count form like 9/2.
        this.port = s.nextInt();
        this.transport = s.next();
        while (s.hasNext()) {
            String payload = s.next();
            this.payloads.add(payload);
            // Each payload is registered so that codecMap accepts the codec attributes that follow
            // for it.
            this.codecMap.addPayload(payload);
        }
        s.close();
    }

    public void addIceCandidate(IceCandidate candidate) {
        this.iceCandidates.add(candidate);
        // The candidate text is prefixed with a= to form a full line for parseAttr. It goes only
        // into attributes, not into codecMap.
        this.attributes.add(MediaSdpAttr.parseAttr("a=" + candidate.sdp));
    }

    public List<String> getFmts() {
        return this.payloads;
    }

    public List<MediaSdpAttr> getAttributes() {
        return this.attributes;
    }

    public CodecMap getCodecMap() {
        return this.codecMap;
    }

    CodecMap codecMap;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The m line is rebuilt from fields, so edits to port, transport or payloads show here.
        // Payloads are joined with single spaces.
        sb.append("m=").append(this.media).append(" ").append(this.port).append(" ").append(this.transport).append(" ").append(TextUtils.join(" ", this.payloads)).append("\r\n");
        // A c line is written only when one was parsed, and always as IN IP4 whatever the input
        // had.
        if (!TextUtils.isEmpty(this.conection)) {
            sb.append("c=IN IP4 ").append(this.conection).append("\r\n");
        }
        // Attributes come out in list order, which build may have rearranged.
        for (MediaSdpAttr attr : this.attributes) {
            sb.append(attr.getFullLine()).append("\r\n");
        }
        return sb.toString();
    }

    public enum Field {
            RTPMAP,
            TRANSPORT,
            FMTP
        }

    public enum MediaState {
            SENDRECV,
            SENDONLY,
            RECVONLY,
            INACTIVE
        }

    /**
     * Holds filter settings and applies them to the given section. Settings take effect only when
     * build runs.
     */
    public static class FilterBuilder {
            private List<String> filterCodecs;
            private Set<String> filterOutAttrSet;
            final MediaSdp this$0;

            public FilterBuilder(MediaSdp mediaSdp) {
                this.this$0 = mediaSdp;
            }

            public void addFilterOutAttr(String value) {
                if (this.filterOutAttrSet == null) {
                    this.filterOutAttrSet = new HashSet();
                }
                this.filterOutAttrSet.add(value);
            }

            /**
             * The list passed in is modified and must be mutable. Video appends red, ulpfec and
             * rtx, and audio appends cn and telephone-event, so these follow the chosen codecs.
             * Names must be lowercase to match codecMap.
             */
            public void setFilterCodecOrder(List<String> filterCodecs) {
                if ("video".equals(this.this$0.media)) {
                    filterCodecs.add("red");
                    filterCodecs.add("ulpfec");
                    filterCodecs.add("rtx");
                } else if ("audio".equals(this.this$0.media)) {
                    filterCodecs.add("cn");
                    filterCodecs.add("telephone-event");
                }
                this.filterCodecs = filterCodecs;
            }

            public void build() {
                // All three codec line names are always added, so the loop below strips every
                // codec line and filterOutAttrSet is never null there.
                addFilterOutAttr("rtpmap");
                addFilterOutAttr("fmtp");
                addFilterOutAttr("rtcp-fb");
                ListIterator<MediaSdpAttr> ite = this.this$0.attributes.listIterator();
                int insertIndex = 0;
                while (ite.hasNext()) {
                    MediaSdpAttr item = ite.next();
                    if ("rtpmap".equals(item.getName())) {
                        // This is the position of the last rtpmap in the list as it shrinks. For
                        // [mid, rtpmap, fmtp, rtpmap, ssrc], each rtpmap is at current index 1
                        // when reached, so the codec block goes back just before ssrc. With no
                        // rtpmap it stays 0 and the block goes first.
                        insertIndex = ite.nextIndex() - 1;
                    }
                    if (this.filterOutAttrSet.contains(item.getName())) {
                        ite.remove();
                    }
                }
                List attrs;
                // With a codec order, attributes and payloads are rebuilt codec by codec. Codecs
                // not named are dropped from both the m line and the attributes.
                if (this.filterCodecs != null) {
                    attrs = new ArrayList();
                    List<String> newPayloads = new ArrayList();
                    for (String codec : this.filterCodecs) {
                        List<MediaSdpAttr> codecAttrs = this.this$0.codecMap.getAttrByCodecName(codec);
                        if (codecAttrs != null) {
                            attrs.addAll(codecAttrs);
                        }
                        List<String> payloads = this.this$0.codecMap.getPayloadsByCodecName(codec);
                        if (payloads != null) {
                            newPayloads.addAll(payloads);
                        }
                    }
                    this.this$0.attributes.addAll(insertIndex, attrs);
                    // The m line now lists only payloads of the named codecs, in the given order.
                    // A name given twice contributes its payloads and lines twice.
                    this.this$0.payloads = newPayloads;
                    return;
                }
                // Without a codec order, codec lines are reinserted in m line payload order.
                // Payloads with no stored attributes contribute nothing.
                attrs = new ArrayList();
                for (String payload : this.this$0.payloads) {
                    List<MediaSdpAttr> payloadAttr = this.this$0.codecMap.getAttrByPayload(payload);
                    if (payloadAttr != null) {
                        attrs.addAll(payloadAttr);
                    }
                }
                this.this$0.attributes.addAll(insertIndex, attrs);
            }

            /**
             * Only TRANSPORT is handled, and only when the current transport equals src exactly;
             * other fields are ignored.
             */
            public void replace(MediaSdp.Field field, String src, String newValue) {
                switch (field) {
                    case TRANSPORT:
                        if (this.this$0.transport.equals(src)) {
                            this.this$0.transport = newValue;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }

            /**
             * An appended line is not in codecMap, so if its name is a codec line name, a later
             * build removes it without putting it back.
             */
            public void append(String item) {
                this.this$0.attributes.add(MediaSdpAttr.parseAttr(item));
            }

            /**
             * Acts only when the codec maps to exactly one payload type; with none or several it
             * does nothing.
             */
            public void addOrModifyCodecParam(MediaSdp.Field attr, String codec, String value) {
                List<String> codecPayloads = this.this$0.codecMap.getPayloadsByCodecName(codec);
                if (codecPayloads != null && codecPayloads.size() == 1) {
                    List<MediaSdpAttr> attLine = this.this$0.codecMap.getAttrByPayload(codecPayloads.get(0));
                    if (attLine != null) {
                        int i = 0;
                        boolean found = false;
                        while (i < attLine.size()) {
                            MediaSdpAttr sdp;
                            switch (attr) {
                                case FMTP:
                                    if ("fmtp".equals(attLine.get(i).getName())) {
                                        // The fmtp object is shared with attributes, so this shows
                                        // even without build. For example, "111 minptime=10" with
                                        // value "useinbandfec=1" becomes "111
                                        // minptime=10;useinbandfec=1".
                                        attLine.get(i).setValue(attLine.get(i).getValue() + ";" + value);
                                        found = true;
                                        break;
                                    }
                                    break;
                                case RTPMAP:
                                    if ("rtpmap".equals(attLine.get(i).getName())) {
                                        sdp = new MediaSdpAttr();
                                        sdp.setName("rtpmap");
                                        sdp.setValue(codecPayloads.get(0) + " " + value);
                                        // The new object replaces the entry only in codecMap's
                                        // list, and attributes keeps the old one until build
                                        // reinserts from codecMap. value is the text after the
                                        // payload, for example "opus/48000/2".
                                        attLine.set(i, sdp);
                                        found = true;
                                        break;
                                    }
                                    break;
                            }
                            i++;
                        }
                        // Only a missing fmtp is created. It is added to codecMap alone, so it
                        // reaches output only after build.
                        if (!found) {
                            switch (attr) {
                                case FMTP:
                                    MediaSdpAttr sdp2 = new MediaSdpAttr();
                                    sdp2.setName("fmtp");
                                    sdp2.setValue(codecPayloads.get(0) + " " + value);
                                    attLine.add(sdp2);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }
                }
            }
        }
}
