package ixlavel.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start, and the jobs Index does on the device, each called through the bridge ANDROID as the
 * page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexTest
{
    ActivityController<Index> controller;
    Index index;
    WebView webview;
    ShadowWebView shadow_webview;
    Index.interface_javascript android_js;

    @Before
    public void iniciar()
    {
        controller = Robolectric.buildActivity(Index.class).setup();
        index = controller.get();
        webview = index.findViewById(R.id.webview_app);
        shadow_webview = shadowOf(webview);
        android_js = (Index.interface_javascript) shadow_webview.getJavascriptInterface("ANDROID");
    }

    @Test
    public void inicia_o_app() throws Exception
    {
        assertEquals("file:///android_asset/www/login.html", shadow_webview.getLastLoadedUrl());
        try (InputStream pagina = index.getAssets().open("www/login.html"))
        {
            assertTrue(pagina.read() > 0);
        }
        assertTrue(android_js != null);

        Intent servico = shadowOf(index).getNextStartedService();
        assertEquals(services_ep.class.getName(), servico.getComponent().getClassName());

        WebSettings settings = webview.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getAllowFileAccess());
    }

    @Test
    public void clientes_do_webview_dobram_a_cota_e_respondem_a_autenticacao()
    {
        final long[] cota = {0};
        shadow_webview.getWebChromeClient().onExceededDatabaseQuota("file:///", "bd", 100, 5000, 100,
                new WebStorage.QuotaUpdater()
                {
                    @Override
                    public void updateQuota(long nova_cota)
                    {
                        cota[0] = nova_cota;
                    }
                });
        assertEquals(10000, cota[0]);

        final String[] resposta = {null};
        HttpAuthHandler handler = new HttpAuthHandler()
        {
            @Override
            public void proceed(String usuario, String senha)
            {
                resposta[0] = usuario + ":" + senha;
            }
        };
        // Robolectric's WebView keeps no credentials (setHttpAuthUsernamePassword is dropped), so a
        // view that holds one pair stands for the stored ones.
        WebView com_credenciais = new WebView(index)
        {
            @Override
            public String[] getHttpAuthUsernamePassword(String host, String realm)
            {
                return host.equals("HOST_OF_WEBAPP:80") && realm.equals("Spring Security Application")
                        ? new String[]{"USERID", "PASSWORD"} : null;
            }
        };
        shadow_webview.getWebViewClient().onReceivedHttpAuthRequest(com_credenciais, handler, "HOST_OF_WEBAPP:80", "Spring Security Application");
        assertEquals("USERID:PASSWORD", resposta[0]);

        resposta[0] = null;
        shadow_webview.getWebViewClient().onReceivedHttpAuthRequest(com_credenciais, handler, "outro.example:80", "outro");
        assertNull(resposta[0]);
    }

    @Test
    public void tecla_voltar()
    {
        shadow_webview.setCanGoBack(true);
        assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow_webview.getGoBackInvocations());
        assertFalse(index.isFinishing());

        shadow_webview.setCanGoBack(false);
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow_webview.getGoBackInvocations());
        assertTrue(index.isFinishing());
    }

    @Test
    public void login_cria_as_pastas() throws Exception
    {
        File raiz = new File("/sdcard/app_pedidos_ep/");
        String[] pastas = {"arquivos_ep", "arquivos_upload_ep", "pedidos_ep", "imgs_usuarios_ep", "rascunhos_ep",
                "location_ep", "clientes_ep", "temp_ep"};
        apagar(raiz);
        try
        {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            android_js.login_ep_app("{}");
            assertFalse(raiz.exists());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            android_js.login_ep_app("{}");
            for (String nome : pastas)
            {
                assertTrue(nome, new File(raiz, nome).isDirectory());
            }
        }
        finally
        {
            apagar(raiz);
        }
    }

    static void apagar(File arq)
    {
        File[] filhos = arq.listFiles();
        if (filhos != null) for (File filho : filhos) apagar(filho);
        arq.delete();
    }

    @Test
    public void gps() throws Exception
    {
        shadowOf(index.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(-23.55);
        local.setLongitude(-46.63);
        local.setAltitude(760);
        local.setAccuracy(5);
        local.setTime(1700000000000L);
        LocationManager lm = (LocationManager) index.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, local);

        android_js.gps_iniciar_ep_app();
        JSONObject info = new JSONObject(android_js.gps_info_ep_app());
        assertEquals("-23.55", info.getString("latitude_gps_ep"));
        assertEquals("-46.63", info.getString("longitude_gps_ep"));
        assertEquals("760.0", info.getString("altitude_gps_ep"));
        assertEquals("5.0", info.getString("precisao_gps_ep"));
        assertEquals("gps", info.getString("provedor_gps_ep"));
        assertEquals("1700000000000", info.getString("time_gps_ep"));
        assertEquals("gps_ok", info.getString("sts_gps_ep"));

        android_js.gps_parar_ep_app();
        assertFalse(index.mGoogleApiClient.isConnected());

        index.onConnectionFailed(new ConnectionResult());
        info = new JSONObject(android_js.gps_info_ep_app());
        assertEquals("", info.getString("latitude_gps_ep"));
        assertEquals("", info.getString("time_gps_ep"));
        assertEquals("gps_off", info.getString("sts_gps_ep"));

        android_js.gps_iniciar_ep_app();
        index.onConnectionSuspended(1);
        info = new JSONObject(android_js.gps_info_ep_app());
        assertEquals("", info.getString("provedor_gps_ep"));
        assertEquals("gps_off", info.getString("sts_gps_ep"));

        assertTrue(index.mGoogleApiClient.isConnected());
        controller.pause().stop();
        assertFalse(index.mGoogleApiClient.isConnected());
    }

    @Test
    public void tela_cheia()
    {
        android_js.fullscreen_ep_app("open");
        assertTrue((index.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        android_js.fullscreen_ep_app("close");
        assertEquals(0, index.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void cor_da_barra_de_status()
    {
        android_js.trocar_cor_status_bar_ep_app("trocar", "branco");
        assertEquals(Color.WHITE, index.getWindow().getStatusBarColor());
        android_js.trocar_cor_status_bar_ep_app("trocar", "cinza");
        assertEquals(index.getColor(R.color.cinza), index.getWindow().getStatusBarColor());
        android_js.trocar_cor_status_bar_ep_app("trocar", "transparente");
        assertEquals(Color.TRANSPARENT, index.getWindow().getStatusBarColor());
        android_js.trocar_cor_status_bar_ep_app("trocar", "azul");
        assertEquals(Color.BLACK, index.getWindow().getStatusBarColor());
        android_js.trocar_cor_status_bar_ep_app("voltar", "branco");
        assertEquals(index.getColor(R.color.colorPrimaryDark), index.getWindow().getStatusBarColor());
    }
}
