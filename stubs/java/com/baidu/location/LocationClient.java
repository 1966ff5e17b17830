/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), written from its
 * caller SetAddressActivity. It reports where the phone is from Android's LocationManager: the last
 * known fix of the GPS or network provider on requestLocation(), and the providers' updates every
 * scan span while started. Each fix goes to the listeners on the main thread, with locType 61 for
 * GPS and 161 for network. With setIsNeedAddress(true) the address is the one the fix carries in its
 * extras ("address"), else the one from android.location.Geocoder; without it the address fields are empty.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String TAG = "LocSDK3";
	private static final int TYPE_GPS = 61;
	private static final int TYPE_NETWORK = 161;

	private final Context mContext;
	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		if (mOption.scanSpan < 1000) {
			return;
		}
		for (String provider : providers()) {
			try {
				mManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mUpdates, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no such provider, or no location permission
				Log.w(TAG, "no updates from " + provider + ": " + e);
			}
		}
	}

	public void stop() {
		mStarted = false;
		mManager.removeUpdates(mUpdates);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Reports the newest last known fix of the providers, if there is one. */
	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		Location newest = null;
		for (String provider : providers()) {
			try {
				Location location = mManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "no last location from " + provider + ": " + e);
			}
		}
		if (newest != null) {
			final Location location = newest;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					report(location);
				}
			});
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (mOption.mode != LocationClientOption.LocationMode.Battery_Saving) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (mOption.mode != LocationClientOption.LocationMode.Device_Sensors) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	private void report(Location location) {
		if (!mStarted) {
			return;
		}
		Address address = mOption.isNeedAddress ? address(location) : null;
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
		BDLocation bdLocation = new BDLocation(location, type, address);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	private Address address(Location location) {
		Address given = location.getExtras() != null ? (Address) location.getExtras().getParcelable("address") : null;
		if (given != null) {
			return given;
		}
		if (Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(mContext).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					return found.get(0);
				}
			} catch (IOException e) {
				Log.w(TAG, "no address: " + e);
			}
		}
		return null;
	}
}
