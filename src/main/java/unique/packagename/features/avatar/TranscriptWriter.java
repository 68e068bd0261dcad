package unique.packagename.features.avatar;

import java.io.DataOutputStream;
import java.io.IOException;

public final class TranscriptWriter {
    /**
     * Keeps every string passed to write, whether or not it was also sent to the stream.
     */
    final StringBuilder transcript = new StringBuilder();
    private final DataOutputStream stream;
    
    public TranscriptWriter(DataOutputStream stream) {
        this.stream = stream;
    }
    
    // Text is always recorded; it only goes to the stream when keepTranscript is false.
    public final void write(String str, boolean keepTranscript) throws IOException {
        if (!keepTranscript) {
           // writeBytes keeps only the low byte of each char, so text outside Latin-1 reaches the
           // stream altered.
           stream.writeBytes(str);
        }
        transcript.append(str);
    }
}
