/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is served by no registry; no
 * location server is reached). It reports the device position that Android's LocationManager
 * gives: the newer of the last known GPS and network fixes, with its address and city from
 * Android's Geocoder when asked for. While started it tells its listeners, on the main thread,
 * once at start and then every scan span; a tick without any fix reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
			BDLocation location = locate();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		String[] providers = option.isOpenGps()
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
		}
		if (best == null) {
			return null;
		}
		Address address = option.isNeedAddress() ? address(best) : null;
		String addrStr = null;
		if (address != null && address.getMaxAddressLineIndex() >= 0) {
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				lines.append(address.getAddressLine(i));
			}
			addrStr = lines.toString();
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(),
				option.isNeedDeviceDirect() ? best.getBearing() : 0, addrStr,
				address != null ? address.getLocality() : null);
	}

	private Address address(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
