/*
 * Shows a Google map in one of two modes chosen by the "intent_markers" extra. In editable mode
 * the user places a single marker by long press, address search or the first my-location fix, and
 * Go returns it. Otherwise only the markers passed in are drawn and Go is hidden. onCreate
 * requests the map asynchronously, and onMapReady checks Play services, binds the views, draws the
 * intent markers and then wires the listeners. onPause detaches the geolocation and map listeners,
 * and onResume re-attaches them through setupListeners(false). A Handler runs two delayed actions
 * on the main thread: message 0 places a marker at a LatLng, and message 1 starts an address
 * search for a text.
 */
package unique.packagename.features.geolocation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.northeastvoip.ocy.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.jalvatra.log.Log2;
import unique.packagename.BaseScreenActivity;
import unique.packagename.VippieApplication;
import unique.packagename.registration.CancelClickListener;
import unique.packagename.registration.EnableGpsClickListener;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.AutoAlphaImageButton;

/**
 * This activity is used for two scenarios:
 * 	1.) User picks a location on the map (editable mode).
 *  2.) Locations received from a friend are shown on the map.
 */
public class MapActivity extends BaseScreenActivity implements
		OnMapClickListener, OnMyLocationChangeListener, OnMapReadyCallback,
		LocationCallback {

	/**
	 * Static, so it is shared by every instance: set in onCreate, cleared in onDestroy and read
	 * through isActive.
	 */
	private static boolean active = false;
	/**
	 * My-location button.
	 */
	private ImageButton myLocationButton;
	/**
	 * Starts an address search for the typed text.
	 */
	private ImageButton searchButton;

	/**
	 * Text of the last chosen suggestion; afterTextChanged compares the field against it so that
	 * text does not start another lookup.
	 */
	protected String lastSearchText;

	/**
	 * Filled by handleIntentMarkers with the received locations; empty in pick mode.
	 */
	LinkedList<Marker> markers = new LinkedList<Marker>();

	/**
	 * Non-null only when onPostCreate found GPS off; onPause cancels it.
	 */
	private AlertDialog gpsDialog = null;

	/**
	 * Assigned only in onMapReady after Play services pass, so it is null before that, which is
	 * why onPause checks it.
	 */
	private GeolocationReceiver mapRegistry;

	/**
	 * Set by onPause after it detached listeners; onResume re-attaches only then, so the first
	 * setup stays in onMapReady, where mapRegistry and googleMap exist.
	 */
	private boolean listenersRemoved = false;

	AutoCompleteTextView searchView;
	GoogleMap googleMap;
	private Context context;

	private Fragment mapFragment;

	EditMarkerTitleFragment editTitleFragment;

	FragmentManager fragmentManager;

	AddressAdapter suggestionAdapter;
	/**
	 * True in editable mode; it gates marker placement from message 0 and the editing listeners in
	 * setupListeners.
	 */
	boolean showMarkers = false;

	/**
	 * Maps each marker on the map to whether it is the active one being edited; Go returns its
	 * keys, and placeMarker hides the info window of every true entry.
	 */
	MarkerMap<Marker, Boolean> markerStates;
	/**
	 * Callers remove pending message 1 before posting a new one, so only the latest search text
	 * reaches GeocodeTask.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public final boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Carries the LatLng of a my-location fix; ignored in view-only mode.
			case 0: {
				if (showMarkers) {
					addNewMarker((LatLng) msg.obj);
				}
			}
				return true;
			// Carries the search text; for typed text this is the live Editable, so toString reads
			// whatever the field holds when the delay ends.
			case 1: {
				final GeocodeTask searchTask = new GeocodeTask(
						MapActivity.this);
				searchTask.execute(msg.obj.toString());
			}
				return true;
			}
			return true;
		}

	});

	boolean textChangeEnabled = false;
	AutoAlphaImageButton goButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		active = true;
		setContentView(R.layout.map_activity);
		context = this;

		fragmentManager = getSupportFragmentManager();
		// getMapAsync calls onMapReady later; googleMap stays null until then, so nothing that
		// uses it may run earlier.
		mapFragment = fragmentManager.findFragmentById(R.id.map);
		((SupportMapFragment) mapFragment).getMapAsync(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Only asks when the GPS provider is off; the positive button is handled by
		// EnableGpsClickListener.
		if (!((LocationManager) this.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			final EnableGpsClickListener enableGpsLocationListener = new EnableGpsClickListener(
					this);
			gpsDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.map_gps_disabled))
					.setPositiveButton(getString(R.string.map_gps_enable),
							enableGpsLocationListener)
					.setNegativeButton(getString(R.string.button_cancel),
							new CancelClickListener()).show();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passing false re-registers listeners without turning on my-location again, so the marker
		// the user placed is not replaced by a new fix.
		if (listenersRemoved) {
			listenersRemoved = false;
			setupListeners(false);
		}
	}

	final void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Whatever returns, including the Play services dialog started with request code 1,
		// my-location is switched on again so the next fix can place a marker.
		enableMyLocation();
	}

	final void enableMyLocation() {

		// Register first; onMyLocationChange unregisters itself after one fix, so each call yields
		// at most one camera move and one marker.
		googleMap.setOnMyLocationChangeListener(this);
		googleMap.setMyLocationEnabled(true);
	}

	/**
	 * called from onMapReady
	 */
	private void handleIntentMarkers() {
		// Extras are required here; without them the next line throws.
		Bundle extras = getIntent().getExtras();
		showMarkers = getIntent().getExtras().getBoolean(
				"intent_markers", false);
		if (!showMarkers) {
			// Without Go the activity never sets a result in view-only mode.
			goButton.setVisibility(View.GONE);
		} else {
			enableMyLocation();
		}

		if (extras.containsKey("intent_received_markers")) {
			// this is the case, when we received locations from
			// a friend

			Iterator<LocationMarker> iterator = ((List<LocationMarker>) extras
					.get("intent_received_markers")).iterator();
			while (iterator.hasNext()) {

				LocationMarker locationMarker = iterator
						.next();
				// A blank title becomes a single space rather than staying empty.
				String title = StringUtils2.isBlank(locationMarker.title
						.toString()) ? " " : locationMarker.title
						.toString();
				Marker marker = googleMap
						.addMarker(new MarkerOptions()
								.title(title)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.map_marker_purple))
								.position(
										new LatLng(locationMarker.latitude,
												locationMarker.longitude)));
				// Runs in the background and fills the marker's snippet with its address.
				loadMarkerAddress(marker);
				// save it for later "edit" use
				if (markers == null) {
					markers = new LinkedList<Marker>();
				}

				markers.add(marker);
			}

			// scroll to received marker
			if (extras.containsKey("intent_zoom")) {
				float zoom = extras.getFloat("intent_zoom");
				// Centres on the first received marker, so "intent_zoom" must only come with a
				// non-empty marker list.
				Marker marker = markers.get(0);

				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						marker.getPosition(), zoom));
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap goolgeMap) {
		googleMap = goolgeMap;

		// The layout's own myLocationButton replaces the built-in one.
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);

		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Passed to the error dialog; its result returns through onActivityResult.
		int requestCode = 1;

		boolean proceed = (status == ConnectionResult.SUCCESS);
		if (!proceed) { // Google Play services is not available
			Log2.error();
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status,
					this, requestCode, new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
			errorDialog.show();
			// Returns before any view or listener is bound, so onPause finds mapRegistry null and
			// onResume never calls setupListeners.
			return;
		}

		if (proceed) {

			markerStates = new MarkerMap<Marker, Boolean>(this);

			mapRegistry = VippieApplication
					.getFeatureManager().getGeolocationReceiver();

			// init edit_title_fragment
			editTitleFragment = (EditMarkerTitleFragment) fragmentManager
					.findFragmentById(R.id.map_editTitle);

			// show edit fragment
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.show(editTitleFragment);
			transaction.commit();

			searchButton = (ImageButton) findViewById(R.id.map_acitivty_search_btn);
			myLocationButton = (ImageButton) findViewById(R.id.map_activity_mymapLocationButton);

			searchView = (AutoCompleteTextView) findViewById(R.id.map_activity_autocomplete_tv);
			suggestionAdapter = new AddressAdapter(this, this);
			searchView.setAdapter(suggestionAdapter);
			// The dropdown needs six characters, while afterTextChanged already searches from
			// three.
			searchView.setThreshold(6);

			goButton = (AutoAlphaImageButton) findViewById(R.id.map_goButton);
			// Go starts disabled.
			goButton.setEnabled(false);
			hideKeyboard();

			// create markers
			handleIntentMarkers();
		}

		// Posts the search with no delay, replacing any search still waiting out its typing delay.
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(final View v) {
				handler.removeMessages(1);
				Message message = handler.obtainMessage(1,
						searchView.getText());
				handler.sendMessageDelayed(message, 0);
				textChangeEnabled = false;

			}
		});
		myLocationButton.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(final View v) {
				hideKeyboard();
				enableMyLocation();
			}
		});

		searchView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public final void onItemClick(final AdapterView<?> parent,
					final View view, final int adapterPosition,
					final long scrolledPosition) {

				hideKeyboard();

				// The adapter's addresses list is indexed like the dropdown, so position selects
				// both the Address and its formatted text.
				final Address address = suggestionAdapter.addresses
						.get(adapterPosition);
				lastSearchText = suggestionAdapter
						.formatAddress(adapterPosition);

				final LatLng latLng = new LatLng(address.getLatitude(), address
						.getLongitude());
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(latLng).zoom(15.0F)
						.build();
				searchView.clearFocus();
				// The marker is added only when the zoom-15 animation finishes; if it is
				// cancelled, no marker is placed.
				googleMap.animateCamera(
						CameraUpdateFactory.newCameraPosition(cameraPosition),
						new CancelableCallback() {

							@Override
							public final void onCancel() {

							}

							@Override
							public final void onFinish() {
								addNewMarker(latLng);
							}
						});

				textChangeEnabled = true;
				searchView.dismissDropDown();
			}
		}); // onItemClick

		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public final void afterTextChanged(Editable str) {
				Log2.debug();
				// Texts of zero to two characters, or equal to the chosen suggestion, clear the
				// suggestions. Longer text is debounced: each change drops the pending message 1
				// and reposts it 700 ms later, so typing "Main" then "Main S" within 700 ms
				// searches only "Main S".
				if (!(str.length() > 2)
						|| str.toString().equals(lastSearchText)) {
					searchView.dismissDropDown();
					suggestionAdapter.clear();
				} else {
					handler.removeMessages(1);
					Message message = handler.obtainMessage(1, str);
					handler.sendMessageDelayed(message,
							700L);
					textChangeEnabled = false;
				}

			}

		});

		googleMap
				.setInfoWindowAdapter(new InfoWindowAdapter() {
					// One inflated view is reused for every marker; getInfoWindow rewrites its two
					// TextViews, and a null title or snippet leaves the text of the marker shown
					// before.
					private final FrameLayout infoWindow = (FrameLayout) getLayoutInflater()
							.inflate(R.layout.map_marker, null);

					@Override
					public View getInfoContents(final Marker marker) {
						// Not consulted, since getInfoWindow never returns null.
						return null;
					}

					@Override
					public final View getInfoWindow(final Marker marker) {
						TextView titleTv = (TextView) infoWindow
								.findViewById(R.id.map_title);
						TextView addressTv = (TextView) infoWindow
								.findViewById(R.id.map_address);

						String title = marker.getTitle();
						if (title != null) {
							titleTv.setText(title);
						}
						String address = marker.getSnippet();
						if (address != null) {
							addressTv.setText(address);
						}
						return infoWindow;
					}
				});

		goButton.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				LinkedList<LocationMarker> markers = new LinkedList<LocationMarker>();
				// Every marker in markerStates goes back as a LocationMarker, together with the
				// current zoom under "intent_zoom".
				for (Marker marker : markerStates.keySet()) {
					markers.add(new LocationMarker(marker));
				}

				resultIntent.putExtra("intent_markers", markers);
				final float zoom = googleMap.getCameraPosition().zoom;
				resultIntent.putExtra("intent_zoom", zoom);
				setResult(RESULT_OK, resultIntent);
				new StringBuilder("xxxA maps zoom on finish=")
						.append(googleMap.getCameraPosition().zoom);
				Log2.debug();
				finish();
			}
		});

		// true lets the first setup turn on my-location in editable mode.
		setupListeners(true);

	}

	/**
	 * Looks up the marker's address in the background.
	 */
	private void loadMarkerAddress(Marker marker) {
		// The marker must be set before execute, because the task works on it in the background.
		MarkerSnippetTask geocodeMarker = new MarkerSnippetTask(MapActivity.this);
		geocodeMarker.marker = marker;
		geocodeMarker.execute();
	}

	/**
	 * Registers for geolocation updates and, in editable mode, for map
	 * listeners; onPause removes them again. Only the first setup turns on my-location, whose
	 * first fix places a marker there; a resume keeps the marker the user picked.
	 */
	private void setupListeners(boolean first) {
		// Registration happens only when the receiver has a listener list; onPause removes this
		// activity from the same list.
		if (mapRegistry.listeners != null) {
			mapRegistry.listeners
			.add(this);
			mapRegistry.requestUpdates();
		}

		if (showMarkers) {
			googleMap.setOnMapLongClickListener(new OnMapLongClickListener() {
				public void onMapLongClick(LatLng latLng) {

					placeMarker(latLng);
				}
			});
			if (first) {
				enableMyLocation();
			}
			googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {
				}
			});

			googleMap
			.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					if (markerStates == null) {
						Log2.error();
						markerStates = new MarkerMap<Marker, Boolean>(
								MapActivity.this);
					}

					// Toggles the marker's active state and opens it in the edit fragment.
					final boolean marked = markerStates.get(marker);
					Log2.debug();
					markerStates.put(marker, !marked);
					editTitleFragment.editMarker(marker);

					// shift the marker down so the edit fragment does not cover it
					final LatLng position = marker.getPosition();
					// The camera is moved to the point topMargin pixels above the marker, which
					// leaves the marker that far below the centre. For example, with the marker at
					// screen y 800 and a margin of 200, the new centre is y 600.
					final Projection projection = googleMap.getProjection();
					final Point screenLocation = projection
							.toScreenLocation(position);
					final int topMargin = getResources()
							.getDimensionPixelSize(
									R.dimen.map_top_margin_for_marker_in_edit_mode);
					screenLocation.y = screenLocation.y - topMargin;
					final LatLng adjustedPos = projection
							.fromScreenLocation(screenLocation);
					// When the camera is already there, no animation runs and the keyboard opens
					// at once.
					if (adjustedPos
							.equals(googleMap.getCameraPosition().target)) {
						editTitleFragment.showKeyboard();
					} else {

						googleMap.animateCamera(
								CameraUpdateFactory.newLatLng(adjustedPos),
								new CancelableCallback() {

									@Override
									public final void onFinish() {
										editTitleFragment.showKeyboard();
									}

									@Override
									public final void onCancel() {
									}
								});
					}

				}

			});

			googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					editTitleFragment.editMarker(marker);
					// Returning false keeps the map's default click handling of centring and
					// opening the info window; the address is fetched only when the snippet is
					// still blank.
					markerStates.put(marker, true);
					if (StringUtils2.isBlank(marker.getSnippet())) {
						loadMarkerAddress(marker);
					}
					return false;
				}
			});

		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// unregister listeners/ receivers
		if (mapRegistry != null) {
			if (mapRegistry.listeners != null) {
				mapRegistry.listeners.remove(this);
			}
			listenersRemoved = true;
		}

		// The map may not be ready yet if the activity pauses before onMapReady.
		if (googleMap != null) {
			googleMap
					.setOnMapLongClickListener(null);
			googleMap.setOnMyLocationChangeListener(null);
			googleMap.setOnMapClickListener(null);
			googleMap.setOnInfoWindowClickListener(null);
		}

		if (gpsDialog != null) {
			gpsDialog.cancel();
		}
	}

	@Override
	public final void onLocation(final Location location) {
		new StringBuilder("xxxA Your location is=").append(location.toString());
		Log2.debug();

	}

	@Override
	public void onMapClick(final LatLng latLng) {
		placeMarker(latLng);

	}

	private void placeMarker(LatLng latLng) {
		// Every active marker is switched off and its info window hidden before the new one is
		// added.
		for (Marker marker : markerStates.keySet()) {
			if (markerStates.get(marker)) {
				markerStates.put(marker, false);
				marker.hideInfoWindow();
			}
		}
		addNewMarker(latLng);
	}

	private Marker addNewMarker(final LatLng latLng) {
		// Read before the map is cleared, so the new marker keeps the name of the marker being
		// edited.
		final String placeName = editTitleFragment.marker == null ? ""
				: editTitleFragment.marker.getTitle();

		// clear previous markers, else constantly added
		googleMap.clear();
		// clear state holder
		markerStates.clear();

		// After the clear, the map and markerStates hold only this marker, so in editable mode Go
		// returns a single location and any received markers are gone.
		final Marker marker = googleMap.addMarker(new MarkerOptions().position(
				latLng).icon(
				BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_orange)));
		loadMarkerAddress(marker);

		marker.showInfoWindow();

		// keep the title of the previously edited marker
		marker.setTitle(placeName);
		markerStates.put(marker, true);
		new StringBuilder("xxxM addNewMarker Marker window = ")
				.append(marker.isInfoWindowShown());
		Log2.info();

		hideKeyboard();

		return marker;
	}

	/**
	 * Reverse-geocodes the position into a comma-separated address, or an
	 * empty string if none is found.
	 */
	final String getAddressFromLocation(final LatLng latLng) {
		// Stays empty when the geocoder finds nothing or throws IOException.
		String address = "";
		final Geocoder geocoder = new Geocoder(context);
		try {

			List<Address> addresses = geocoder.getFromLocation(
					latLng.latitude, latLng.longitude, 1);

			if (addresses.size() > 0) {
				final Address addressObj = addresses.get(0);

				StringBuilder sb = new StringBuilder();
				// Lines up to the highest index are joined with ", ", so a maximum index of 2
				// gives "line0, line1, line2".
				for (int i = 0; i < addressObj.getMaxAddressLineIndex(); i++) {
					sb.append(addressObj.getAddressLine(i) + ", ");
				}
				sb.append(addressObj
						.getAddressLine(addressObj.getMaxAddressLineIndex()));
				address = sb.toString();
			}
		} catch (final IOException e) {
			Log2.info("Error in taking address from location", e);
		}
		return address;

	}

	@Override
	public void onMyLocationChange(final Location location) {
		Log2.debug();
		final LatLng latLng = new LatLng(location.getLatitude(),
				location.getLongitude());

		final LatLng lng = latLng;

		// Zooms to level 17 over 2000 ms; once the animation finishes, message 0 is posted one
		// second later to place a marker there in editable mode.
		googleMap.animateCamera(
				CameraUpdateFactory.newLatLngZoom(latLng,
						17.0F), 2000,
				new CancelableCallback() {

					@Override
					public final void onFinish() {
						Message message = Message
								.obtain(handler, 0, lng);

						handler.sendMessageDelayed(message,
								1000L);
					}

					@Override
					public final void onCancel() {
					}

				});
		// Unregistering after the first fix keeps later fixes from moving the camera away from the
		// user's marker.
		googleMap.setOnMyLocationChangeListener(null);
	}

	/**
	 * Redraws the marker's info window if it is currently shown.
	 */
	static void refreshInfoWindow(Marker marker) {
		// An info window does not redraw on its own, so hiding and reshowing it picks up a title
		// or snippet changed while it was open; hidden windows are left hidden.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			marker.showInfoWindow();
		}
	}

	public static boolean isActive() {
		return active;
	}

}
