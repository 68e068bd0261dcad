package org.webrtc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Edits its MediaSdp in place: drops attributes, reorders codecs, replaces the transport and
 * changes codec parameters.
 */
public class MediaSdp$FilterBuilder {
        private List<String> filterCodecs;
        private Set<String> filterOutAttrSet;
        final MediaSdp this$0;

        public MediaSdp$FilterBuilder(MediaSdp mediaSdp) {
            this.this$0 = mediaSdp;
        }

        public void addFilterOutAttr(String value) {
            if (this.filterOutAttrSet == null) {
                this.filterOutAttrSet = new HashSet();
            }
            this.filterOutAttrSet.add(value);
        }

        /**
         * The caller's list is changed and kept as is. The helper codecs go last, and all names
         * must be lowercase.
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
            // Codec lines are always removed here and re-added from codecMap below, grouped per
            // payload.
            addFilterOutAttr("rtpmap");
            addFilterOutAttr("fmtp");
            addFilterOutAttr("rtcp-fb");
            ListIterator<MediaSdpAttr> ite = this.this$0.attributes.listIterator();
            int insertIndex = 0;
            while (ite.hasNext()) {
                MediaSdpAttr item = (MediaSdpAttr) ite.next();
                if ("rtpmap".equals(item.getName())) {
                    // The index of the last rtpmap in the list as it is being shrunk. For example,
                    // [mid, rtpmap, fmtp, sendrecv] gives 1, so the list becomes [mid, codec
                    // lines..., sendrecv]. With no rtpmap, the lines go to the front.
                    insertIndex = ite.nextIndex() - 1;
                }
                if (this.filterOutAttrSet.contains(item.getName())) {
                    ite.remove();
                }
            }
            List attrs;
            // Only the listed codecs survive, in list order, in both the m= line and the
            // attributes. Unknown codecs are skipped.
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
                this.this$0.payloads = newPayloads;
                return;
            }
            // With no order given, codec lines return in m= line order and the payloads stay
            // unchanged.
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
         * Only TRANSPORT is handled, and only when the current value equals src exactly.
         */
        public void replace(MediaSdp$Field field, String src, String newValue) {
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

        public void append(String item) {
            this.this$0.attributes.add(MediaSdpAttr.parseAttr(item));
        }

        /**
         * Edits the codecMap lists. A replaced or added line reaches the output only if build()
         * runs afterwards.
         */
        public void addOrModifyCodecParam(MediaSdp$Field attr, String codec, String value) {
            List<String> codecPayloads = this.this$0.codecMap.getPayloadsByCodecName(codec);
            // Applies only when the codec has exactly one payload type. With none or several,
            // nothing changes.
            if (codecPayloads != null && codecPayloads.size() == 1) {
                List<MediaSdpAttr> attLine = this.this$0.codecMap.getAttrByPayload((String) codecPayloads.get(0));
                if (attLine != null) {
                    int i = 0;
                    boolean found = false;
                    while (i < attLine.size()) {
                        MediaSdpAttr sdp;
                        switch (attr) {
                            case FMTP:
                                if ("fmtp".equals(((MediaSdpAttr) attLine.get(i)).getName())) {
                                    ((MediaSdpAttr) attLine.get(i)).setValue(((MediaSdpAttr) attLine.get(i)).getValue() + ";" + value);
                                    found = true;
                                    break;
                                }
                                break;
                            case RTPMAP:
                                if ("rtpmap".equals(((MediaSdpAttr) attLine.get(i)).getName())) {
                                    // The value is the part after the payload type, for example
                                    // "VP8/90000". The new line keeps the default key 'a'.
                                    sdp = new MediaSdpAttr();
                                    sdp.setName("rtpmap");
                                    sdp.setValue(((String) codecPayloads.get(0)) + " " + value);
                                    attLine.set(i, sdp);
                                    found = true;
                                    break;
                                }
                                break;
                        }
                        i++;
                    }
                    // A missing fmtp line is added, but a missing rtpmap is not.
                    if (!found) {
                        switch (attr) {
                            case FMTP:
                                MediaSdpAttr sdp2 = new MediaSdpAttr();
                                sdp2.setName("fmtp");
                                sdp2.setValue(((String) codecPayloads.get(0)) + " " + value);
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
