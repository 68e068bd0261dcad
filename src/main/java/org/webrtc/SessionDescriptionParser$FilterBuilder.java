package org.webrtc;

import java.util.Objects;

/**
 * Fans filter calls out to whichever media sections exist. A missing section has no builder, so
 * its getter returns null.
 */
public class SessionDescriptionParser$FilterBuilder {
        private MediaSdp$FilterBuilder audioFilterBuilder;
        final SessionDescriptionParser this$0;
        private MediaSdp$FilterBuilder videoFilterBuilder;

        public SessionDescriptionParser$FilterBuilder(SessionDescriptionParser sessionDescriptionParser) {
            this.this$0 = sessionDescriptionParser;
            if (sessionDescriptionParser.audio != null) {
                this.audioFilterBuilder = new MediaSdp$FilterBuilder(Objects.requireNonNull(sessionDescriptionParser.audio));
            }
            if (sessionDescriptionParser.video != null) {
                this.videoFilterBuilder = new MediaSdp$FilterBuilder(Objects.requireNonNull(sessionDescriptionParser.video));
            }
        }

        /**
         * The same attribute name is dropped from both sections.
         */
        public void addFilterOutAttr(String value) {
            if (this.audioFilterBuilder != null) {
                this.audioFilterBuilder.addFilterOutAttr(value);
            }
            if (this.videoFilterBuilder != null) {
                this.videoFilterBuilder.addFilterOutAttr(value);
            }
        }

        public MediaSdp$FilterBuilder getAudioFilter() {
            return this.audioFilterBuilder;
        }

        public MediaSdp$FilterBuilder getVideoFilter() {
            return this.videoFilterBuilder;
        }

        public void build() {
            if (this.audioFilterBuilder != null) {
                this.audioFilterBuilder.build();
            }
            if (this.videoFilterBuilder != null) {
                this.videoFilterBuilder.build();
            }
        }

        /**
         * The line goes to the session lines, written after the existing ones and before any media
         * section.
         */
        public void append(String item) {
            this.this$0.lines.add(MediaSdpAttr.parseAttr(item));
        }
    }
