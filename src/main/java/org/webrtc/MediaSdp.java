package org.webrtc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * One media section, parsed into fields and an ordered attribute list that toString() writes back
 * out.
 */
public class MediaSdp {
    List<MediaSdpAttr> attributes;
    private List<MediaSdpAttr> bandw;
    private String conection;
    private String fingerprint;
    private List<IceCandidate> iceCandidates;
    String media;
    private MediaSdp$MediaState mediaState;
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

    public MediaSdp$MediaState getMediaState() {
        return this.mediaState;
    }

    public String getFingerprint() {
        return this.fingerprint;
    }

    public String getTransport() {
        return this.transport;
    }

    public MediaSdp(String data, int index) {
        this.fingerprint = "";
        this.iceCandidates = new ArrayList();
        this.bandw = new ArrayList();
        this.attributes = new ArrayList();
        // Must exist before parseMedia, because the m= line and codec attributes are registered in
        // it.
        this.codecMap = new CodecMap();
        this.payloads = new ArrayList();
        parseMedia(data, index);
    }

    private void parseMedia(String data, int index) {
        // data starts after "m=", as split off by the session parser, so the first word is the
        // media type. Lines other than c=, b= and a= are dropped.
        Scanner s = new Scanner(data);
        s.useDelimiter("\r\n");
        parseMLine(s.next());
        while (s.hasNext()) {
            String item = s.next();
            if (item.startsWith("c=")) {
                parseCLine(item);
            } else if (item.startsWith("b=")) {
                // b= lines are kept in bandw, but toString() never writes them.
                this.bandw.add(MediaSdpAttr.parseAttr(item));
            } else if (item.startsWith("a=")) {
                parseAttributes(index, item);
            }
        }
        s.close();
    }

    private void parseAttributes(int index, String item) {
        MediaSdpAttr sdp = MediaSdpAttr.parseAttr(item);
        // Every attribute is kept in order, whether recognised or not, so toString() reproduces
        // it.
        this.attributes.add(sdp);
        switch (sdp.getName()) {
            case "fingerprint":
                this.fingerprint = sdp.getValue();
                break;
            // When several direction attributes appear, the last one wins.
            case "sendrecv":
                this.mediaState = MediaSdp$MediaState.SENDRECV;
                break;
            case "sendonly":
                this.mediaState = MediaSdp$MediaState.SENDONLY;
                break;
            case "recvonly":
                this.mediaState = MediaSdp$MediaState.RECVONLY;
                break;
            case "inactive":
                this.mediaState = MediaSdp$MediaState.INACTIVE;
                break;
            case "candidate":
                // substring(2) drops "a=". index is this section's position among the kept media
                // sections.
                this.iceCandidates.add(new IceCandidate(this.media, index, item.substring(2)));
                break;
            case "rtpmap":
            case "fmtp":
            case "rtcp-fb":
                // Codec lines sit both in attributes and in codecMap. FilterBuilder.build()
                // removes them from attributes and reinserts them from codecMap.
                this.codecMap.addAttr(sdp);
                break;
            default:
                break;
        }
    }

    private void parseCLine(String item) {
        Scanner s = new Scanner(item);
        s.useDelimiter(" ");
        s.next();
        s.next();
        // The third word of "c=IN IP4 addr". toString() always writes "IN IP4" back.
        this.conection = s.next();
        s.close();
    }

    private void parseMLine(String item) {
        Scanner s = new Scanner(item);
        s.useDelimiter(" ");
        this.media = s.next();
        // The port must be an integer, or nextInt throws InputMismatchException.
        this.port = s.nextInt();
        this.transport = s.next();
        // The remaining words are payload types, kept in order and registered so that their
        // attributes get collected.
        while (s.hasNext()) {
            String payload = s.next();
            this.payloads.add(payload);
            this.codecMap.addPayload(payload);
        }
        s.close();
    }

    public void addIceCandidate(IceCandidate candidate) {
        this.iceCandidates.add(candidate);
        // candidate.sdp is expected without the "a=" prefix.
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
        sb.append("m=").append(this.media).append(" ").append(this.port).append(" ").append(this.transport).append(" ").append(TextUtils.join(" ", this.payloads)).append("\r\n");
        if (!TextUtils.isEmpty(this.conection)) {
            sb.append("c=IN IP4 ").append(this.conection).append("\r\n");
        }
        for (MediaSdpAttr attr : this.attributes) {
            sb.append(attr.getFullLine()).append("\r\n");
        }
        return sb.toString();
    }
}
