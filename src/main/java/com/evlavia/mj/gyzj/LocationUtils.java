/*
 * Tracks the device position in a static two-element array of latitude and longitude, which
 * getLocation formats as JSON. init must be called first with an Activity, because every other
 * method relies on mContext and mActivity. initLocation zeroes the cached position, replaces any
 * earlier listener, and then either requests location permission or registers the listener with
 * the available providers. startGetLocation fills the cache at once from a last known fix, and the
 * listener keeps updating it as new fixes arrive. isLocationEnable returns 1 only when a location
 * permission is granted and the network or GPS provider is on.
 */
package com.evlavia.mj.gyzj;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class LocationUtils {

	LocationManager locationManager = null;
	LocationListener mlocationListener = null;
	static String Tag = "LocationUtils";
	/**
	 * Static, so every instance shares it. Index 0 holds latitude and index 1 holds longitude, and
	 * both stay 0.0 after initLocation until a fix arrives.
	 */
	public static double[] mLocationInfo = new double[2];
	String mBestProvider = null;
	 public Activity mActivity = null;
	 public Context mContext = null;
	 
	 /**
	  * context must be an Activity, or the cast throws ClassCastException. The application context
	  * is kept separately for permission checks and system services.
	  */
	 public void init(Context context){
		 mContext = context.getApplicationContext();
		 mActivity = (Activity)context;
		 Log.e(Tag, "定位初始化调用 ");
	 }
	
	/**
	 * Resets the cached position to 0.0, 0.0 and drops the previous listener before listening again.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void initLocation(){
			mLocationInfo[0] = 0.0;
			mLocationInfo[1] = 0.0;
			// locationManager is assigned only here and in isLocationEnable, so startGetLocation
			// needs one of those two to have run first.
			locationManager =
					(LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// Removing the old listener before it is replaced keeps repeated calls from leaving
			// several listeners registered.
			if (mlocationListener != null)
				locationManager.removeUpdates(mlocationListener);
			mlocationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					Log.i("Location", "androidLoction mlocationListener, onStatusChanged, provider" + provider);
				}

				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onProviderEnabled(String provider) {
					// getLastKnownLocation needs a location permission, so the provider is queried
					// only when one is granted.
					if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED
							|| mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						Log.i("Location", "androidLoction mlocationListener, onProviderEnabled, provider" + provider);
						Location location = locationManager.getLastKnownLocation(provider);
						updateWithNewLocation(location);
					}
				}

				@Override
				public void onProviderDisabled(String provider) {
					Log.i("Location", "androidLoction mlocationListener, onProviderDisabled, provider" + provider);
				}

				@Override
				public void onLocationChanged(Location location) {
					String provider = location.getProvider();
					Log.i("Location", "androidLoction mlocationListener, onLocationChanged, provider" + provider);
					updateWithNewLocation(location);
				}
			};

			// When neither permission is granted, only a request with code 1000 is made and no
			// listener is registered. Nothing in this class reacts to the grant, so initLocation
			// has to be called again afterwards.
			if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					 != PackageManager.PERMISSION_GRANTED
					 && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					 != PackageManager.PERMISSION_GRANTED) {
				mActivity.requestPermissions(
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						1000);
			} else {
				initLocationListener();
			}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void initLocationListener() {
		if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
													 == PackageManager.PERMISSION_GRANTED) {
			List<String> allProviders = locationManager.getAllProviders();
			// Providers are checked in the order getAllProviders returns them. Network registers
			// and ends the loop, while passive and GPS register without stopping it. For example,
			// [passive, gps, network] registers all three, but [network, gps] registers only
			// network. The arguments mean at least 6000 ms (8000 ms for GPS) and 10 m between
			// updates.
			for (String allProvider : allProviders) {
				Log.i("Location", "LocationManager provider:" + allProvider);
				if (allProvider.equals(LocationManager.NETWORK_PROVIDER)) {
					Log.i("Location", "set listener LocationManager.NETWORK_PROVIDER");
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000, 10, mlocationListener);
					break;
				} else if (allProvider.equals(LocationManager.PASSIVE_PROVIDER)) {
					Log.i("Location", "set listener LocationManager.PASSIVE_PROVIDER");
					locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 6000, 10, mlocationListener);
				} else if (allProvider.equals(LocationManager.GPS_PROVIDER)) {
					Log.i("Location", "set listener LocationManager.GPS_PROVIDER");
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 8000, 10, mlocationListener);
				}
			}

		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void startGetLocation(boolean isFirstTime) {
		if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
												 == PackageManager.PERMISSION_GRANTED) {
			// If none of the three providers is enabled, nothing is read and the cached position
			// stays unchanged.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					|| locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				// With enabledOnly set to true, this returns null when no enabled provider matches
				// the criteria.
				mBestProvider = locationManager.getBestProvider(criteria, true);
				Log.i("Location", "androidLoction startGetLocation, bestProvider:" + mBestProvider);

				// The toast appears only on the first call, and only when no best provider is
				// found or only the passive one remains.
				if (isFirstTime) {
					if (mBestProvider == null || mBestProvider.equals(LocationManager.PASSIVE_PROVIDER)) {
						Toast.makeText(mActivity, "无法获取位置，请设置开启手机定位功能", Toast.LENGTH_SHORT).show();
					}
				}


				Location newlocation;
				// Tries GPS, then network, then passive. If all three return null,
				// updateWithNewLocation leaves the cache as it was.
				newlocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (newlocation == null) {
					newlocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (newlocation == null) {
					newlocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}

				updateWithNewLocation(newlocation);
			}
		}
	}
	
	private void updateWithNewLocation(Location location) {
		Log.i("Location", "androidLoction updateWithNewLocation --");
		// A null location keeps the previous coordinates instead of clearing them.
		if (location != null) {
			mLocationInfo[0] = location.getLatitude();
			mLocationInfo[1] = location.getLongitude();
			Log.i("Location", "androidLoction updateWithNewLocation, lat:" + String.valueOf(mLocationInfo[0]));
			Log.i("Location", "androidLoction updateWithNewLocation, lon:" + String.valueOf(mLocationInfo[1]));
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	 public int isLocationEnable() {
		 int isLocationEnabled = 0; 
		 boolean isPermissionLocation = false; 
		 if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				 || mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			 isPermissionLocation = true;
		 }
		 Log.i("Location", "ACCESS_COARSE_LOCATION=" + (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
		 Log.i("Location", "ACCESS_FINE_LOCATION=" + (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));

		 locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		 if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				    || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			 if(isPermissionLocation == true) {
				 isLocationEnabled = 1;
			 }
		 }
		return isLocationEnabled;
		
	}
	/**
	 * %f prints six decimals, so before any fix this returns
	 * {"latitude":0.000000,"longitude":0.000000}, and 39.9 is printed as 39.900000.
	 */
	public String getLocation() {
		// 固定使用 Locale.US，保证小数点为 '.'，JSON 才合法
		String ret = String.format(Locale.US, "{\"latitude\":%f,\"longitude\":%f}", mLocationInfo[0], mLocationInfo[1]);
		Log.i("Location", "androidLoction getLocation return mLocationInfo:" + ret);
		return ret;
	}
	
}
