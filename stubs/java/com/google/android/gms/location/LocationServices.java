/*
 * Stand-in for Google Play services' LocationServices: the fused provider answers with the
 * newest last-known location of the device's LocationManager, or null.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices
{
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi
    {
        public Location getLastLocation(GoogleApiClient client)
        {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location ultima = null;
            for (String provedor : lm.getAllProviders())
            {
                Location local = lm.getLastKnownLocation(provedor);
                if (local != null && (ultima == null || local.getTime() > ultima.getTime()))
                {
                    ultima = local;
                }
            }
            return ultima;
        }
    }
}
