/*
 * Stand-in for Google Play services behind the fused location client, which Robolectric cannot run: a
 * Robolectric shadow of LocationServices.getFusedLocationProviderClient(Activity), registered for every test
 * in robolectric.properties. The client it hands back answers getCurrentLocation with the device's last
 * known GPS location from LocationManager, as a completed Task, and fails when there is none.
 */
package sombras;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(
                FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class},
                (cliente, metodo, args) -> {
                    if (!metodo.getName().equals("getCurrentLocation")) {
                        throw new UnsupportedOperationException(metodo.getName());
                    }
                    LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    Location ultima = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    return ultima != null
                            ? Tasks.forResult(ultima)
                            : Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Sin ubicación")));
                });
    }
}
