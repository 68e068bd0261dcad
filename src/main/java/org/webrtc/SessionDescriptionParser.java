/*
 * Parses a whole SDP string into session-level lines plus one MediaSdp for audio and one for
 * video, and writes an edited copy back out. parseSdp splits the text on "m=". The first chunk is
 * the session part, whose lines are all kept in lines while origin and connection values are also
 * pulled out, and each later audio or video chunk becomes a MediaSdp. getModifiedSdp writes the
 * session lines, then audio, then video. Edits made through FilterBuilder, which forwards to each
 * section's own builder, show in that output.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Objects;

public class SessionDescriptionParser
{
    /**
     * A later audio section replaces an earlier one; the same holds for video.
     */
    MediaSdp audio;
    long originVersion;
    /**
     * The unparsed input, returned unchanged by getDescription.
     */
    String description;
    String originId;
    MediaSdp video;
    String connection;
    List<MediaSdpAttr> lines;
    String originAddr;
    private int callId;
    String originUser;
    private SessionDescription.Type type;

    public MediaSdp getAudioSdp() {
        return this.audio;
    }

    public MediaSdp getVideoSdp() {
        return this.video;
    }

    public String getConnection() {
        return this.connection;
    }

    public SessionDescription.Type getType() {
        return this.type;
    }

    public static SessionDescriptionParser parseSdp(String av) {
        SessionDescriptionParser sDescription = new SessionDescriptionParser();
        sDescription.description = av;
        Scanner s = new Scanner(av);
        // The split happens at every "m=", not only at line starts. Each later chunk starts with
        // the media type because the delimiter is consumed, and an empty input makes the first
        // next throw.
        s.useDelimiter("m=");
        parseBase(s.next(), sDescription);
        // i counts only audio and video sections, so a skipped section does not advance the index
        // given to each MediaSdp.
        int i = 0;
        while (s.hasNext()) {
            String l = s.next();
            if (l.startsWith("audio")) {
                sDescription.audio = sDescription.parseMedia(l, i);
                i++;
            } else if (l.startsWith("video")) {
                sDescription.video = sDescription.parseMedia(l, i);
                i++;
            }
        }
        s.close();
        return sDescription;
    }

    private static void parseBase(String base, SessionDescriptionParser ret) {
        Scanner s = new Scanner(base);
        s.useDelimiter("\r\n");
        while (s.hasNext()) {
            String line = s.next();
            if (line.startsWith("o=")) {
                ret.parseOrigin(line.substring(2));
            } else if (line.startsWith("c=")) {
                ret.parseConnectionLine(line.substring(2));
            }
            // Every session line, including o and c, is kept. getModifiedSdp regenerates o from
            // fields but writes c back as parsed.
            ret.lines.add(MediaSdpAttr.parseAttr(line));
        }
        s.close();
    }

    private void parseOrigin(String val) {
        Scanner s = new Scanner(val);
        s.useDelimiter(" ");
        // The tokens are user, id, version, network type, address type and address. The two types
        // are skipped and written as IN IP4 on output, and nextLong throws if the version is not
        // numeric.
        this.originUser = s.next();
        this.originId = s.next();
        this.originVersion = s.nextLong();
        s.next();
        s.next();
        this.originAddr = s.next();
        s.close();
    }

    private void parseConnectionLine(String line) {
        Scanner s = new Scanner(line);
        s.useDelimiter(" ");
        s.next();
        s.next();
        this.connection = s.next();
        s.close();
    }

    private MediaSdp parseMedia(String line, int start) {
        return new MediaSdp(line, start);
    }

    private SessionDescriptionParser() {
        this.lines = new ArrayList();
    }

    public long getOriginVersion() {
        return this.originVersion;
    }

    public String getOriginAddress() {
        return this.originAddr;
    }

    public void setType(SessionDescription.Type type) {
        this.type = type;
    }

    public SessionDescription getDescription() {
        // callId is 0 and type is null unless the setters ran first.
        return new SessionDescription(this.callId, this.type, this.description);
    }

    public void setCallId(int id) {
        this.callId = id;
    }

    public String getOriginId() {
        return this.originId;
    }

    public SessionDescription getModifiedDescription() {
        return new SessionDescription(this.callId, this.type, getModifiedSdp());
    }

    public String getModifiedSdp() {
        StringBuilder sb = new StringBuilder();
        for (MediaSdpAttr line : this.lines) {
            // getKey gives the key character as an int, so the origin line is written with IN IP4
            // whatever its input types, and every other line is written as parsed.
            switch (line.getKey()) {
                case 111:
                    // 'o' line: rebuilt from the parsed origin fields
                    sb.append("o=").append(this.originUser).append(" ").append(getOriginId()).append(" ").append(getOriginVersion()).append(" IN IP4 ").append(getOriginAddress()).append("\r\n");
                    break;
                default:
                    sb.append(line.getFullLine()).append("\r\n");
                    continue;
            }
        }
        // Audio is written before video whatever their input order, and sections of other types
        // are absent.
        if (getAudioSdp() != null) {
            sb.append(getAudioSdp().toString());
        }
        if (getVideoSdp() != null) {
            sb.append(getVideoSdp().toString());
        }
        return sb.toString();
    }

    public List<MediaSdpAttr> getAttrs() {
        List<MediaSdpAttr> as = new ArrayList();
        for (MediaSdpAttr line : this.lines) {
            // 97 is 'a', so only session-level a lines are returned. The list is new, but its
            // entries are the parser's own objects.
            if (line.getKey() == 97) {
                as.add(line);
            }
        }
        return as;
    }

    public SessionDescriptionParser.FilterBuilder getFilterBuilder() {
        return new SessionDescriptionParser.FilterBuilder(this);
    }

    public static class FilterBuilder {
            private MediaSdp.FilterBuilder audioFilterBuilder;
            final SessionDescriptionParser this$0;
            private MediaSdp.FilterBuilder videoFilterBuilder;

            /**
             * A missing section leaves its builder null, so getAudioFilter and getVideoFilter may
             * return null.
             */
            public FilterBuilder(SessionDescriptionParser sessionDescriptionParser) {
                this.this$0 = sessionDescriptionParser;
                if (sessionDescriptionParser.audio != null) {
                    this.audioFilterBuilder = new MediaSdp.FilterBuilder(Objects.requireNonNull(sessionDescriptionParser.audio));
                }
                if (sessionDescriptionParser.video != null) {
                    this.videoFilterBuilder = new MediaSdp.FilterBuilder(Objects.requireNonNull(sessionDescriptionParser.video));
                }
            }

            public void addFilterOutAttr(String value) {
                if (this.audioFilterBuilder != null) {
                    this.audioFilterBuilder.addFilterOutAttr(value);
                }
                if (this.videoFilterBuilder != null) {
                    this.videoFilterBuilder.addFilterOutAttr(value);
                }
            }

            public MediaSdp.FilterBuilder getAudioFilter() {
                return this.audioFilterBuilder;
            }

            public MediaSdp.FilterBuilder getVideoFilter() {
                return this.videoFilterBuilder;
            }

            /**
             * Applies each section's filters in place; getModifiedSdp must be called afterwards to
             * see the result.
             */
            public void build() {
                if (this.audioFilterBuilder != null) {
                    this.audioFilterBuilder.build();
                }
                if (this.videoFilterBuilder != null) {
                    this.videoFilterBuilder.build();
                }
            }

            /**
             * The item joins the session-level lines, so it is written before every media section.
             */
            public void append(String item) {
                this.this$0.lines.add(MediaSdpAttr.parseAttr(item));
            }
        }
}
