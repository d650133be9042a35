/*
 * Runs the activity's CameraNP action only once three runtime permissions are held: phone state,
 * read external storage and write external storage. CameraNPWithCheck calls CameraNP at once when
 * all three are granted. Otherwise it either hands CameraOS a request object for showing a
 * rationale, or asks the system directly under request code 0. The activity must forward the
 * system's answer to onRequestPermissionsResult, which calls CameraNP only when every result is a
 * grant.
 */
package com.fenneto.instantx.login;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {
  private static final int REQUEST_CAMERANP = 0;

  private static final String[] PERMISSION_CAMERANP = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private LoginActivityPermissionsDispatcher() {
  }

  static void CameraNPWithCheck(LoginActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERANP)) {
      target.CameraNP();
    } else {
      // True when the user has denied the permissions before, so the activity shows its rationale
      // through CameraOS and later calls proceed or cancel on the request object.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERANP)) {
        target.CameraOS(new CameraNPPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERANP, REQUEST_CAMERANP);
      }
    }
  }

  static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERANP:
        // Below API 23 the grant results are not reliable, so check the actual permission state
        if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERANP)) {
          // Older target SDKs skip CameraNP unless the permissions are really held now, whatever
          // grantResults says.
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.CameraNP();
        }
        break;
      default:
        break;
    }
  }

  private static final class CameraNPPermissionRequest implements PermissionRequest {
    private final WeakReference<LoginActivity> weakTarget;

    private CameraNPPermissionRequest(LoginActivity target) {
      this.weakTarget = new WeakReference<LoginActivity>(target);
    }

    @Override
    public void proceed() {
      // The activity may have been destroyed while the rationale was showing; the weak reference
      // then yields null and nothing is requested.
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CAMERANP, REQUEST_CAMERANP);
    }

    @Override
    public void cancel() {
    }
  }
}
