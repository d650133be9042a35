/*
 * Runs MainMenuActivity's runtime permission flow for location and storage. LocationNPWithCheck
 * calls LocationNP at once when all four permissions are held. When a rationale is due, it passes
 * a retry object to LocationOS; otherwise it asks the system under request code 1. The activity
 * must route the system's answer to onRequestPermissionsResult.
 */
package com.fenneto.instantx.main;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainMenuActivityPermissionsDispatcher {
  private static final int REQUEST_LOCATIONNP = 1;

  private static final String[] PERMISSION_LOCATIONNP = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainMenuActivityPermissionsDispatcher() {
  }

  static void LocationNPWithCheck(MainMenuActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATIONNP)) {
      target.LocationNP();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONNP)) {
        target.LocationOS(new LocationNPPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONNP, REQUEST_LOCATIONNP);
      }
    }
  }

  static void onRequestPermissionsResult(MainMenuActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOCATIONNP:
        // Below target SDK 23 the permissions are checked again directly. Otherwise, full grant
        // calls LocationNP, and a denial with no rationale due (the system will not prompt again)
        // calls LocationON. Any other denial calls LocationOP.
        if(target.getApplicationInfo().targetSdkVersion<23&&!PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATIONNP))target.LocationOP();
        else if(PermissionUtils.verifyPermissions(grantResults))target.LocationNP();
        else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONNP))target.LocationON();
        else target.LocationOP();
        break;
      default:
        break;
    }
  }

  private static final class LocationNPPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending request does not keep the activity alive; proceed and cancel do
     * nothing once it is gone.
     */
    private final WeakReference<MainMenuActivity> weakTarget;

    private LocationNPPermissionRequest(MainMenuActivity target) {
      this.weakTarget = new WeakReference<MainMenuActivity>(target);
    }

    @Override
    public void proceed() {
      MainMenuActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONNP, REQUEST_LOCATIONNP);
    }

    @Override
    public void cancel() {
      MainMenuActivity target = weakTarget.get();
      if (target == null) return;
      target.LocationOP();
    }
  }
}
