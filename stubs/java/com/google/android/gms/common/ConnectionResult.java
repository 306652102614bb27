/*
 * Stand-in for Google Play services' ConnectionResult: the type the app's
 * onConnectionFailed receives. Nothing of it is read.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
}
