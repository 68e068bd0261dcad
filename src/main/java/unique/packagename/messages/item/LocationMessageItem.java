/*
 * Shows a shared location as a map image row. parseLocation decodes the message body into markers
 * and a zoom, then builds a static map URL centred on the first marker. bindHolder, setPlaceholder
 * and getSummary use that URL, and a click opens MapActivity with all markers and the decoded
 * zoom. Each of these calls parses the body again, and each caller catches an empty marker list
 * the same way as a JSONException from decoding.
 */
package unique.packagename.messages.item;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;

import unique.packagename.ui.DimensionUtils;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.geolocation.LocationMarker;
import unique.packagename.features.geolocation.MapActivity;

public final class LocationMessageItem extends AttachmentRow {

    protected LocationMessageItem(Message message, ChatContext rowContext) {
        super(message, rowContext);
    }

    @Override
    public final void configureLayout(View view) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();

        holder.attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.bodyText.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        holder.attachmentImage.setImageResource(R.drawable.background_attachments);
        holder.attachmentImage.setVisibility(View.VISIBLE);
        holder.audioSection.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);

        holder.messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void bindHolder(MessageViewHolder holder) {

        // A corner radius of 11 dp, converted to pixels for the rounded displayer.
        final int round = DimensionUtils.dpToPx(rowContext.activity, 11.0F);
        // rounded display options; the built result is not used
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.background_attachments);
        DisplayImageOptions.Builder options = builder.bitmapConfig(Bitmap.Config.RGB_565);
        options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE);
        options.cacheInMemory(true);
        options.resetViewBeforeLoading(true);
        options.cacheOnDisk(true);
        options.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(round));
        options.build();

        // The same state value that VideoMessageItem sets in its bindHolder.
        holder.state = 0x03;

        // loadThumbnail is called with no URL before parsing, so it runs even when the body cannot
        // be parsed.
        loadThumbnail(holder, null);

        try {
            String imgUrl = parseLocation().mapUrl;
            displayImage(holder, imgUrl);
        } catch (JSONException e) {
            Log2.warning("Catched Error when parsing Location JSON", e);
            // A parse failure here is shown to the user as a long toast, while the other callers
            // only log it.
            Toast.makeText(
                    rowContext.activity,
                    rowContext.activity.getString(R.string.location_error_while_parsing_data),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void togglePlayback() {
        try {
            LocationData locationData = parseLocation();

            final Intent intent = new Intent(rowContext.activity, MapActivity.class);
            // Passes the whole decoded marker list and the decoded zoom, whereas the row's map
            // image always uses zoom 14 and only the first marker.
            intent.putExtra("intent_received_markers", locationData.markers);
            intent.putExtra("intent_zoom", locationData.zoom);
            rowContext.activity.startActivity(intent);
        } catch (JSONException e) {
            Log2.warning("Catched Error when parsing Location JSON, during handleShow", e);
        }
    }

    @Override
    public final boolean isClickable() {
        return true;
    }

    @Override
    public final File getFile() {
        return new File("");
    }

    @Override
    public final int getRowType() {
        return 0;
    }

    @Override
    public final int getAvatarOffset() {
        return 0;
    }

    @Override
    public final void setPlaceholder(ImageView attachmentImage) {
        String url;
        try {
            url = parseLocation().mapUrl;
            imageLoader.displayImage(url, attachmentImage);
        } catch (JSONException e) {
            Log2.info(e);
        }
    }

    @Override
    public final String getSummary() {
        try {
            // The summary is the map image URL, or an empty string when parsing fails.
            return parseLocation().mapUrl;
        } catch (JSONException e) {
            Log2.error();
            return "";
        }
    }

    @Override
    public final boolean handleClick() {
        togglePlayback();
        return true;
    }

    @Override
    public final void adjustLayout(MessageViewHolder holder) {
    }

    @NonNull
    private LocationData parseLocation() throws JSONException {
        String src = message.body;
        LocationData locationData = new LocationData(this);

        locationData.parts = GeolocationReceiver.decodeMessage(src);
        locationData.zoom = Float.parseFloat(locationData.parts[1].toString());
        locationData.markers = (LinkedList<LocationMarker>) locationData.parts[0];
        // A list with no markers is reported as a JSONException, which the callers handle.
        if (locationData.markers.isEmpty()) {
            throw new JSONException("No location markers");
        }
        locationData.firstMarker = locationData.markers.getFirst();

        // Only the first marker is used, for both the map centre and the single blue marker.
        double lat = locationData.firstMarker.latitude;
        // In the URL built below, Locale.US keeps a dot as the decimal separator, so latitude 52.5
        // and longitude 13.4 become 52.500000,13.400000 in both places. The doubled percent yields
        // a literal %7C, the URL-encoded pipe between the marker colour and its position. Size
        // 300x300, scale 2 and zoom 14 are fixed.
        double lon = locationData.firstMarker.longitude;
        // lat, lon, zoom level, image width, image height, scale, marker lat, marker lon
        String googleURL = String.format(Locale.US,
                "http://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&scale=%d&markers=color:blue%%7C%f,%f&sensor=true&visual_refresh=true",
                lat,
                lon,
                14,
                300,
                300,
                2,
                lat,
                lon);

        Log2.debug();
        // mapUrl keeps the result of DeviceUtils.serverUrl, not the raw static map URL.
        locationData.mapUrl = unique.packagename.util.DeviceUtils.serverUrl(googleURL);

        return locationData;
    }
}
