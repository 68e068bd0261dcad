/*
 * Builds, in code, a quality icon with a hidden panel of five stat lines; tapping the icon shows
 * or hides the panel. Stats polling on the shared PeerConnectionClient is switched on in onResume
 * and off in onPause, so reports only flow while the fragment is visible. Besides the views, it
 * holds a ten-sample round-trip window and a CpuMonitor that turns /proc/stat counters into usage
 * percentages, with average used for the CPU figures.
 */
package unique.packagename.calling;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.webrtc.StatsReport;

/**
 * The call quality icon and, after a tap on it, the call statistics. While the fragment is
 * resumed the peer connection is polled for stats, which {@link CallActivity#onStatsReport} writes
 * here.
 */
public class HudFragment extends Fragment {

    boolean resumed;
    boolean hudEnabled = true;
    boolean videoCall;
    /** The latest round-trip times of the active candidate pair, at most 10. */
    final List<Integer> recentSamples = new LinkedList<Integer>() {
        @Override
        public boolean add(Integer sample) {
            // Adding the 11th sample evicts the 1st, so the list is a sliding window over the
            // latest 10 round trips.
            if (size() == 10) {
                removeFirst();
            }
            return super.add(sample);
        }
    };
    int qualityLevel;
    ImageButton qualityButton;
    TextView encoderStatView;
    TextView bweStatView;
    TextView connectionStatView;
    TextView videoSendStatView;
    TextView videoRecvStatView;
    /**
     * Keeps baseline counters between samples, so the same instance has to be sampled repeatedly
     * for its percentages to mean anything.
     */
    final CpuMonitor statsCollector = new CpuMonitor();
    private View statsPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments count as an audio call.
        videoCall = args != null && args.getBoolean("EXTRA_CALL_VIDEO", false);
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        qualityButton = new ImageButton(getActivity());
        qualityButton.setImageResource(R.drawable.ic_call_quality_waiting);
        qualityButton.setBackgroundColor(Color.TRANSPARENT);
        view.addView(qualityButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        encoderStatView = addStatView(panel);
        bweStatView = addStatView(panel);
        connectionStatView = addStatView(panel);
        videoSendStatView = addStatView(panel);
        videoRecvStatView = addStatView(panel);
        // The stats panel starts hidden; only the quality button toggles it.
        panel.setVisibility(View.GONE);
        view.addView(panel);
        statsPanel = panel;
        qualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsPanel.setVisibility(statsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    private TextView addStatView(LinearLayout panel) {
        TextView text = new TextView(getActivity());
        text.setTextColor(Color.WHITE);
        text.setTextSize(10);
        panel.addView(text);
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // resumed is set before polling starts; polling stays on only between onResume and
        // onPause.
        PeerConnectionClient.getInstance().setStatsPolling(true);
    }

    @Override
    public void onPause() {
        // Polling is stopped before resumed is cleared, the mirror of onResume.
        PeerConnectionClient.getInstance().setStatsPolling(false);
        resumed = false;
        super.onPause();
    }

    /**
     * Integer mean, truncated: [3, 4] gives 3. The sum is a long so many large samples cannot
     * overflow an int, and an empty list gives 0 instead of dividing by zero.
     */
    static int average(List<Integer> samples) {
        if (samples.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (Integer sample : samples) {
            sum += sample;
        }
        return (int) (sum / samples.size());
    }

    /**
     * Keys are the value names; a repeated name keeps the later value.
     */
    static Map<String, String> statsReportToMap(StatsReport report) {
        Map<String, String> values = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            values.put(value.name, value.value);
        }
        return values;
    }

    /**
     * CPU use in percent from /proc/stat: of the last interval, of the last 5 intervals and since
     * the first sample.
     */
    static final class CpuMonitor {
        int currentUsage;
        int recentAverage;
        int totalAverage;
        private long firstBusy = -1, firstTotal, lastBusy, lastTotal;
        private final LinkedList<Integer> recent = new LinkedList<Integer>();

        /**
         * Returns true only when fresh percentages were computed. The first call, a failed read or
         * no elapsed ticks return false and leave the percentage fields unchanged.
         */
        boolean sample() {
            long[] times;
            try {
                BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
                try {
                    // The first line of /proc/stat is the aggregate cpu line; the fields after its
                    // label are cumulative tick counters.
                    String[] fields = reader.readLine().trim().split("\\s+");
                    times = new long[fields.length - 1];
                    for (int i = 1; i < fields.length; i++) {
                        times[i - 1] = Long.parseLong(fields[i]);
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException | RuntimeException e) {
                return false;
            }
            long total = 0;
            for (long time : times) {
                total += time;
            }
            // user, nice, system, idle, iowait...: busy is all but idle and iowait
            long busy = total - times[3] - (times.length > 4 ? times[4] : 0);
            // A firstBusy of -1 marks that there is no baseline yet, so the first sample only
            // records counters.
            if (firstBusy < 0) {
                firstBusy = busy;
                firstTotal = total;
                lastBusy = busy;
                lastTotal = total;
                return false;
            }
            // With no ticks since the last sample, the next lines would divide by zero.
            if (total == lastTotal) {
                return false;
            }
            // Usage is the busy share of the ticks since the last sample: busy up 30 over total up
            // 120 gives 25.
            currentUsage = (int) (100 * (busy - lastBusy) / (total - lastTotal));
            totalAverage = (int) (100 * (busy - firstBusy) / (total - firstTotal));
            // Only the last five interval readings feed recentAverage.
            recent.add(currentUsage);
            if (recent.size() > 5) {
                recent.removeFirst();
            }
            recentAverage = average(recent);
            lastBusy = busy;
            lastTotal = total;
            return true;
        }
    }
}
