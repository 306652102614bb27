package ixlavel.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: the host launches Index as the launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexTest
{
    @Test
    public void inicia_o_app() throws Exception
    {
        Index index = Robolectric.buildActivity(Index.class).setup().get();

        WebView webview = index.findViewById(R.id.webview_app);
        ShadowWebView shadow_webview = shadowOf(webview);
        assertEquals("file:///android_asset/www/login.html", shadow_webview.getLastLoadedUrl());
        try (InputStream pagina = index.getAssets().open("www/login.html"))
        {
            assertTrue(pagina.read() > 0);
        }
        assertTrue(shadow_webview.getJavascriptInterface("ANDROID") instanceof Index.interface_javascript);

        Intent servico = shadowOf(index).getNextStartedService();
        assertEquals(services_ep.class.getName(), servico.getComponent().getClassName());

        WebSettings settings = webview.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getAllowFileAccess());
    }
}
