/*
 * Stand-in for the Firebase analytics service: getInstance is all the app calls, and nothing is
 * recorded or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics
{
    private static FirebaseAnalytics instancia;

    public static synchronized FirebaseAnalytics getInstance(Context contexto)
    {
        if (instancia == null)
        {
            instancia = new FirebaseAnalytics();
        }
        return instancia;
    }
}
