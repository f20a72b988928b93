/*
 * Listens for location updates and passes only the first fix to MainActivity.onLocated, along with
 * whether a button started the request.
 */
package ru.syrelio.client

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import kotlin.jvm.internal.Ref

class MainActivityLocateMeListener(
    private val done: Ref.BooleanRef,
    private val locationManager: LocationManager,
    private val activity: MainActivity,
    private val byButton: Boolean
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // Only the first fix is handled; updates are stopped right after it
        if (done.element) return
        // The flag is a shared box, so any other listener holding the same box also skips later
        // fixes.
        done.element = true
        locationManager.removeUpdates(this)
        activity.onLocated(location, byButton)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

    /**
     * Changes to the provider or its status are ignored; only fixes matter.
     */
    override fun onProviderEnabled(provider: String) = Unit
    override fun onProviderDisabled(provider: String) = Unit
}
