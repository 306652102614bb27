package ixlavel.ep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast routed here starts services_ep. Repeated starts are ignored by the service's
 * one-time flag.
 */
public class broadcast_service extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent i = new Intent(context, services_ep.class);
        context.startService(i);
    }
}
