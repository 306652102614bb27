/*
 * Hosts a web app bundled in the assets and bridges it to native features. The page's JavaScript
 * calls methods on the object registered as ANDROID, and each one hands off to a method of this
 * activity: GPS, gallery picking, order PDF download, login update, attachment saving, fullscreen
 * and status bar color. Results go back into the page by loading "javascript:" URLs that call page
 * functions with a JSON object as the argument. Location values are written into static fields of
 * variaveis_app by the GoogleApiClient callbacks and read back later by gps_info_ep. The page must
 * therefore start GPS and wait for the connection before it gets coordinates.
 */
package ixlavel.ep;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.RequestParams;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own GoogleApiClient listener, so connection outcomes arrive in onConnected,
 * onConnectionSuspended and onConnectionFailed below.
 */
public class Index extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Refers to this activity instance; used for Toasts and to build bd_query_app.
     */
    Context contexto_ep = this;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Read once when the activity is constructed; gates the calls that exist only from API 21
     * (Lollipop).
     */
    int versao_sdk = Build.VERSION.SDK_INT;
    /**
     * Status bar color read in onCreate on API 21 and above; stays 0 on older devices.
     */
    int colorPrimaryDark;

    WebView webview_app;
    /**
     * Cached in onCreate so the Runnables posted by fullscreen_ep and trocar_cor_status_bar_ep can
     * reach it on the UI thread.
     */
    Window window;

    /**
     * Built once in onCreate but not connected there; gps_iniciar_ep, gps_parar_ep and onStop
     * control the connection.
     */
    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // getStatusBarColor exists only from API 21, hence the version check.
        if (versao_sdk >= Build.VERSION_CODES.LOLLIPOP) colorPrimaryDark = getWindow().getStatusBarColor();
        window = getWindow();

        // INICIAR SERVICO EM SEGUNDO PLANO
        Intent intent = new Intent(this, services_ep.class);
        // Runs on every onCreate; startService on a service that is already running delivers
        // another start request instead of creating a second instance.
        startService(intent);

        webview_app = findViewById(R.id.webview_app);
        WebSettings webSettings = webview_app.getSettings();

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Exposes interface_javascript to the page as window.ANDROID; only methods annotated
        // @JavascriptInterface are callable. Those calls arrive on a WebView background thread,
        // not the UI thread, which is why the window and WebView changes below are routed through
        // runOnUiThread or webview_app.post.
        webview_app.addJavascriptInterface(new interface_javascript(), "ANDROID");

        /*
         * CONFIGURAÇÃO DO WEBVIEW
         * */
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The page gets no location through the browser API; it reads coordinates through the
        // bridge's gps_info_ep_app instead.
        webSettings.setGeolocationEnabled(false);
        webSettings.setDatabaseEnabled(true); // ADD SUPORTE PARA O WEBSQL
        // getDir creates the app-private "database" directory if it is absent; the page's WebSQL
        // databases are stored there.
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setSaveFormData(true);

        // Start page is login.html under assets/www; later navigation happens inside the web
        // content.
        webview_app.loadUrl("file:///android_asset/www/login.html");

        // Stores a credential pair for this host and realm in the WebView's HTTP auth store, where
        // onReceivedHttpAuthRequest looks it up.
        webview_app.setHttpAuthUsernamePassword("HOST_OF_WEBAPP:80",
                "Spring Security Application", "USERID", "PASSWORD");

        webview_app.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                    String host, String realm) {

                // Lookup by the host and realm the server sent; returns null when nothing is
                // stored, otherwise username then password.
                String[] credentials = view.getHttpAuthUsernamePassword(host, realm);

                // Only a two-element result is used; in every other case the request is cancelled,
                // so the load fails instead of prompting.
                if (credentials != null && credentials.length == 2) {
                    handler.proceed(credentials[0], credentials[1]);
                } else {
                    handler.cancel();
                }
            }
        });

        /*
         * AJUSTAR BANCO DE DADOS
         * */
        webview_app.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                    long currentQuota, long estimatedQuota, long totalUsedQuota,
                    WebStorage.QuotaUpdater quotaUpdater) {

                // Grants twice what the page's database is estimated to need; for example, an
                // estimate of 5 MB gets 10 MB.
                long newQuota = estimatedQuota * 2;
                quotaUpdater.updateQuota(newQuota);
            }
        });

        // setAcceptThirdPartyCookies exists only from API 21; older versions keep the WebView
        // default.
        if (versao_sdk >= Build.VERSION_CODES.LOLLIPOP) {
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webview_app, true);
        }
    }

    @Override
    public boolean onKeyDown(int tecla, KeyEvent evento) {
        // Back steps through WebView history first; only with no history left does the default
        // handling close the activity.
        if ((tecla == KeyEvent.KEYCODE_BACK) && webview_app.canGoBack()) {
            webview_app.goBack();
            return true;
        }
        return super.onKeyDown(tecla, evento);
    }

    /*
     * CODIGO LOCALIZACAO GPS
     * */

    @Override
    public void onConnected(Bundle bundle) {
        // Returns the last cached fix without requesting new updates, so values change only when a
        // later connection succeeds; it is null if the device has no fix yet.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        // With no fix, the variaveis_app fields keep whatever they held before, sts_gps_ep
        // included.
        if (mLastLocation != null) {
            String latitude_gps_s = String.valueOf(mLastLocation.getLatitude());
            String longitude_gps_s = String.valueOf(mLastLocation.getLongitude());

            String altitude_gps_s = String.valueOf(mLastLocation.getAltitude());
            String precisao_gps_s = String.valueOf(mLastLocation.getAccuracy());
            String provedor_gps_s = String.valueOf(mLastLocation.getProvider());
            String time_gps_s = String.valueOf(mLastLocation.getTime());

            // Salvando valores na classe de variables
            variaveis_app.latitude_gps_ep = latitude_gps_s;
            variaveis_app.longitude_gps_ep = longitude_gps_s;
            variaveis_app.altitude_gps_ep = altitude_gps_s;
            variaveis_app.precisao_gps_ep = precisao_gps_s;
            variaveis_app.provedor_gps_ep = provedor_gps_s;
            variaveis_app.time_gps_ep = time_gps_s;

            // Tells the page, through gps_info_ep, that the fields above hold a real fix.
            variaveis_app.sts_gps_ep = "gps_ok";
        }
    }

    @Override  public void onConnectionSuspended(int i) {
        // Clears the values so a suspended connection never reports a stale fix.
        variaveis_app.latitude_gps_ep = "";
        variaveis_app.longitude_gps_ep = "";
        variaveis_app.altitude_gps_ep = "";
        variaveis_app.precisao_gps_ep = "";
        variaveis_app.provedor_gps_ep = "";
        variaveis_app.time_gps_ep = "";

        variaveis_app.sts_gps_ep = "gps_off";
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        // Same reset as onConnectionSuspended, for a connection that never came up.
        variaveis_app.latitude_gps_ep = "";
        variaveis_app.longitude_gps_ep = "";
        variaveis_app.altitude_gps_ep = "";
        variaveis_app.precisao_gps_ep = "";
        variaveis_app.provedor_gps_ep = "";
        variaveis_app.time_gps_ep = "";

        variaveis_app.sts_gps_ep = "gps_off";
    }

    public void gps_iniciar_ep() {
        // connect is asynchronous: its outcome arrives later in onConnected or onConnectionFailed,
        // so a gps_info_ep call made right after still returns the previous values.
        if (!mGoogleApiClient.isConnected()) mGoogleApiClient.connect();
    }

    public void gps_parar_ep() {
        // Disconnecting leaves the variaveis_app fields untouched, so the last fix stays readable
        // through gps_info_ep.
        if (mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
    }

    /**
     * Builds a JSON string of the seven GPS fields, e.g.
     * {"latitude_gps_ep":"-23.5",…,"sts_gps_ep":"gps_ok"}. JSONObject.put with a null value
     * removes the key, so unset fields are simply absent. The method returns an empty string if
     * building fails.
     */
    public String gps_info_ep() {
        String valores = "";
        try {
            JSONObject dados = new JSONObject();
            String latitude_gps_vl = variaveis_app.latitude_gps_ep;
            String longitude_gps_vl = variaveis_app.longitude_gps_ep;

            String altitude_gps_vl = variaveis_app.altitude_gps_ep;
            String precisao_gps_vl = variaveis_app.precisao_gps_ep;
            String provedor_gps_vl = variaveis_app.provedor_gps_ep;
            String time_gps_vl = variaveis_app.time_gps_ep;

            String sts_gps_vl = variaveis_app.sts_gps_ep;

            dados.put("latitude_gps_ep", latitude_gps_vl);
            dados.put("longitude_gps_ep", longitude_gps_vl);
            dados.put("altitude_gps_ep", altitude_gps_vl);
            dados.put("precisao_gps_ep", precisao_gps_vl);
            dados.put("provedor_gps_ep", provedor_gps_vl);
            dados.put("time_gps_ep", time_gps_vl);

            dados.put("sts_gps_ep", sts_gps_vl);

            valores = dados.toString();

        } catch (Exception x) {
            Log.i("GPS", x.toString());
        }

        return valores;
    }

    /*
     * CODIGO GALERIA
     * */
    public void open_select_foto_ep() {
        // Request code 0 sends the result to the single-image branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            // If no app can handle the pick, the exception is only printed and the page receives
            // no callback.
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * CODIGO IMPRESSÃO DE PEDIDOS
     * */
    public void imprimir_pd(String json_pd) {
        Toast.makeText(contexto_ep, "PROCESSANDO PDF...", Toast.LENGTH_LONG).show();
        try {
            // Expects prot_site_ep, cod_pd and time_update_pd; getString throws on a missing key,
            // and the outer catch ends the call.
            JSONObject pegar_dados_pd = new JSONObject(json_pd);
            String prot_site_vl = pegar_dados_pd.getString("prot_site_ep");
            String cod_pd_vl = pegar_dados_pd.getString("cod_pd");
            String time_update_pd_vl = pegar_dados_pd.getString("time_update_pd");

            // The processed update time is part of the file name, so an order with a new update
            // time gets a new file and a fresh download, while the same code and time reuse the
            // stored PDF. Example: cod_pd "123" and a result of "456" give "123-456.pdf".
            time_update_pd_vl = class_empredi.somente_nr_ep(time_update_pd_vl);

            String arq_pd_vl = cod_pd_vl + "-" + time_update_pd_vl + ".pdf";

            // Rejects names that contain a path separator, so the file stays directly inside
            // pasta_pedidos_ep; the method returns with nothing shown beyond the first Toast.
            if (arq_pd_vl.indexOf('/') >= 0 || arq_pd_vl.indexOf(File.separatorChar) >= 0) {
                return;
            }
            // Plain concatenation, so pasta_pedidos_ep has to end with a separator.
            String src_arq_pd_vl = variaveis_app.pasta_pedidos_ep + arq_pd_vl;

            File file = new File(src_arq_pd_vl);

            // An existing file counts as complete, because downloads are written to a .part file
            // and renamed only after the copy finishes; size and freshness are not checked.
            if (!file.exists()) {
                Toast.makeText(contexto_ep, "DONWLOAD DO PDF...", Toast.LENGTH_LONG).show();

                String url_download_pd_vl = variaveis_app.url_pdf_pedidos_ep + "?dir_pd=loja_app&prot_site_ep=" +
                        prot_site_vl + "&cod_pd=" + cod_pd_vl;

                // BAIXAR ARQUIVO
                InputStream in = new URL(url_download_pd_vl).openStream();

                DataInputStream dis = new DataInputStream(in);
                byte[] buffer = new byte[1024];
                int length;

                // BAIXA EM UM ARQUIVO PARCIAL, QUE SÓ VIRA O PDF DO PEDIDO DEPOIS DE COMPLETO
                File file_parcial = new File(src_arq_pd_vl + ".part");
                // A failed download leaves only the .part file behind, so the exists check above
                // stays false and the next call downloads again.
                FileOutputStream fos = new FileOutputStream(file_parcial);

                // DOWNLOAD BINARY DATA TO NAMED FILE
                try {
                    // Copies the stream in 1 KB chunks until read returns -1 at the end of the
                    // stream.
                    while ( (length = dis.read(buffer)) > 0 ) {
                        fos.write(buffer, 0, length);
                    }
                } finally {
                    // Both streams are closed even when reading throws; the exception then reaches
                    // the outer catch, and the rename below is skipped.
                    fos.close();
                    dis.close();
                }

                // Moves the finished download to the name the exists check looks for.
                file_parcial.renameTo(file);

                Uri uri_pd = Uri.fromFile(file);
                Intent intent_pd = new Intent(Intent.ACTION_VIEW);

                intent_pd.setDataAndType(uri_pd, "application/pdf");
                // Both branches open the PDF with the same ACTION_VIEW intent; only the Toast
                // differs.
                intent_pd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent_pd);
            } else {
                // Cached copy from an earlier download; it opens without contacting the server.
                Toast.makeText(contexto_ep, "ABRINDO PDF...", Toast.LENGTH_LONG).show();

                Uri uri_pd = Uri.fromFile(file);
                Intent intent_pd = new Intent(Intent.ACTION_VIEW);

                intent_pd.setDataAndType(uri_pd, "application/pdf");
                intent_pd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent_pd);
            }
        } catch (Exception x) {
            // Any failure (bad JSON, network, file I/O or no PDF viewer) is only printed; the page
            // gets no notice.
            x.printStackTrace();
        }
    }

    public void selecionar_imagens_cm_vi_ep() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Lets the picker return several images; they may come back as ClipData or through getData
        // alone, and the request code 1 branch handles both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // CAMINHO NO APARELHO DA IMAGEM ESCOLHIDA NA GALERIA
    private String pegar_caminho_imagem_ep(Uri uri) {
        // The MediaStore DATA column holds the image's path on the device.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        try {
            // Reads the first row only; the finally block closes the cursor even though the method
            // returns from inside the try.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            return cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fresh payload objects for each result; they are filled only by the request code 1 path,
        // except that the single-pick path also uses aq_obj.
        JSONObject aq_obj = new JSONObject();
        JSONArray aq_array = new JSONArray();

        // A cancelled pick produces no call into the page.
        if (resultCode == RESULT_OK) {

            if (requestCode == 0) {
                try {
                    Uri uri = data.getData();
                    String filePath = pegar_caminho_imagem_ep(uri);

                    if (null != filePath) {
                        File file = new File(filePath);

                        // The temporary copy is named with an id from gerar_id_cont_ep plus the
                        // extension that pegar_ext_arq_ep takes from the original name.
                        String original_file_vl = file.getName();
                        String ext_file_vl = class_empredi.pegar_ext_arq_ep(original_file_vl);
                        String nome_arq_aq_vl = class_empredi.gerar_id_cont_ep();

                        nome_arq_aq_vl += ext_file_vl;

                        String new_file_vl = variaveis_app.pasta_temp_ep + nome_arq_aq_vl;
                        class_empredi.copiar_arq_ep(filePath, new_file_vl, false);

                        // The page receives the original device path here, not the path of the
                        // copy in pasta_temp_ep.
                        aq_obj.put("src_aq", filePath);
                        // The JSON object is placed directly as the call argument, e.g.
                        // look_imagem_selecionado_ep_app({"src_aq":"/sdcard/img.jpg"}).
                        webview_app.loadUrl("javascript:look_imagem_selecionado_ep_app(" + aq_obj.toString() + ")");
                    }
                } catch (Exception z) {
                    z.printStackTrace();
                }
            } else if (requestCode == 1) {
                try {
                    // Several picked items arrive in ClipData; a single item may arrive only
                    // through getData, which the else branch handles.
                    ClipData clipData = data.getClipData();
                    if (null != clipData) {

                        int tm_cl = clipData.getItemCount();
                        // The base id is parsed once and pre-incremented for each image, so base
                        // 1000 gives codes 1001, 1002, 1003 for three images and no two names in
                        // one batch collide. If the id is not numeric, Long.valueOf throws and the
                        // whole batch is dropped.
                        long id_img_nr_vl = Long.valueOf(class_empredi.gerar_id_cont_ep());

                        for (int i = 0; i < tm_cl; i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            String filePath = pegar_caminho_imagem_ep(uri);

                            // Items with no resolvable path are skipped, so total_aq can be lower
                            // than the number of items picked.
                            if (null != filePath) {
                                File file = new File(filePath);

                                String nome_orig_aq_vl = file.getName();
                                String ext_file_vl = class_empredi.pegar_ext_arq_ep(nome_orig_aq_vl);

                                // codigo proprio para cada imagem selecionada
                                String cod_aq_vl = String.valueOf(++id_img_nr_vl);
                                String arq_aq_vl = cod_aq_vl + ext_file_vl;

                                // Size of the original file in bytes, sent as a string;
                                // File.length gives 0 when the file cannot be read.
                                String tm_arq_aq_vl = String.valueOf(file.length());

                                // CODIGO PARA COPIAR DE UMA ORIGEM PARA OUTRA
                                String new_file = variaveis_app.pasta_temp_ep + arq_aq_vl;
                                class_empredi.copiar_arq_ep(filePath, new_file, false);

                                // SALVA DENTRO DE UM LACO
                                JSONObject lp_obs_aq = new JSONObject();
                                lp_obs_aq.put("cod_aq", cod_aq_vl);
                                lp_obs_aq.put("nome_orig_aq", class_empredi.escapa_caracteres_ep(nome_orig_aq_vl));
                                lp_obs_aq.put("arq_aq", arq_aq_vl);
                                // Unlike the request code 0 branch, src_aq here is the path of the
                                // temporary copy.
                                lp_obs_aq.put("src_aq", new_file);
                                lp_obs_aq.put("tm_arq_aq", tm_arq_aq_vl);

                                aq_array.put(lp_obs_aq);
                            }
                        }

                        // Resulting shape: {"total_aq":"2","loop_aq":[{cod_aq, nome_orig_aq,
                        // arq_aq, src_aq, tm_arq_aq}, …]}.
                        aq_obj.put("total_aq", String.valueOf(aq_array.length()));
                        aq_obj.put("loop_aq", aq_array);

                        // The call is made even when every item was skipped, with total_aq "0" and
                        // an empty loop_aq.
                        webview_app.loadUrl("javascript:imagens_selecionadas_cm_vi_app(" + aq_obj.toString() + ")");
                    } else {
                        Uri uri = data.getData();
                        String filePath = pegar_caminho_imagem_ep(uri);

                        if (null != filePath) {
                            File file = new File(filePath);

                            String nome_orig_aq_vl = file.getName();
                            String ext_file_vl = class_empredi.pegar_ext_arq_ep(nome_orig_aq_vl);

                            // A single item uses the generated id as it is, without the increment
                            // the batch branch applies.
                            String cod_aq_vl = class_empredi.gerar_id_cont_ep();
                            String arq_aq_vl = cod_aq_vl + ext_file_vl;

                            String tm_arq_aq_vl = String.valueOf(file.length());

                            // CODIGO PARA COPIAR DE UMA ORIGEM PARA OUTRA
                            String new_file_vl = variaveis_app.pasta_temp_ep + arq_aq_vl;
                            class_empredi.copiar_arq_ep(filePath, new_file_vl, false);

                            JSONObject lp_obs_aq = new JSONObject();
                            lp_obs_aq.put("cod_aq", cod_aq_vl);
                            lp_obs_aq.put("nome_orig_aq", class_empredi.escapa_caracteres_ep(nome_orig_aq_vl));
                            lp_obs_aq.put("arq_aq", arq_aq_vl);
                            lp_obs_aq.put("src_aq", new_file_vl);
                            lp_obs_aq.put("tm_arq_aq", tm_arq_aq_vl);

                            Log.i("COSOLE", new_file_vl);

                            aq_array.put(lp_obs_aq);

                            // Same payload shape as the batch branch, with total_aq "1".
                            aq_obj.put("total_aq", String.valueOf(aq_array.length()));
                            aq_obj.put("loop_aq", aq_array);

                            webview_app.loadUrl("javascript:imagens_selecionadas_cm_vi_app(" + aq_obj.toString() + ")");
                        }
                    }
                } catch (Exception e) {
                    // Any failure in either multi-select path is logged under this tag, and the
                    // page is not called.
                    Log.i("SELECT-FILES", e.toString());
                }
            }
        }
    }

    public void salvar_dados_login_ep(String json_ca) {
        try {
            // Expects prot_site_ep, prot_usu_ep, src_foto_ca, nome_ca and time_query_usu_ca; a
            // missing key throws and is logged below.
            JSONObject dados_site_vl = new JSONObject(json_ca);

            String prot_site_vl = dados_site_vl.getString("prot_site_ep");
            String prot_usu_vl = dados_site_vl.getString("prot_usu_ep");

            String src_foto_vl = dados_site_vl.getString("src_foto_ca");
            String nome_vl = dados_site_vl.getString("nome_ca");

            String time_query_usu_vl = dados_site_vl.getString("time_query_usu_ca");

            RequestParams params = new RequestParams();
            params.put("tp_api_ep", "update_login_ep");

            params.put("prot_site_ep", prot_site_vl);
            params.put("prot_usu_ep", prot_usu_vl);
            params.put("nome_ca", nome_vl);
            params.put("time_update_ep", time_query_usu_vl);

            // The string form of the parameters goes to class_empredi.update_login_ep along with
            // the photo source. The result is placed unquoted into a JavaScript call, so it must
            // be a valid JavaScript expression such as a JSON object.
            final String json_ca_post = class_empredi.update_login_ep(params.toString(), src_foto_vl);

            // WebView methods must run on the UI thread, and this method is reached from the
            // bridge's background thread, hence post.
            webview_app.post(new Runnable() {
                @Override
                public void run() {
                    webview_app.loadUrl("javascript:update_usuarios_ep(" + json_ca_post + ")");
                }
            });


        } catch (Exception z) {
            Log.i("UPDATE-LOGIN", z.toString());
        }
    }

    public void salvar_anexos_cm_vi(String json_aq) {
        // A new bd_query_app is built on this activity for each call and does all the storage
        // work.
        bd_query_app query_app = new bd_query_app(contexto_ep);
        query_app.salvar_anexos_cm_vi(json_aq);
    }

    /**
     * "open" sets the fullscreen flag and "close" clears it; any other value does nothing. The try
     * only covers posting the Runnable; exceptions thrown inside run() are not caught here.
     */
    public void fullscreen_ep(final String status) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("open")) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else if (status.equals("close")) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            });
        } catch (Exception z) {
            Log.i("FULLSCREEN", z.toString());
        }
    }

    /**
     * With tipo "trocar", cor selects branco, cinza or transparente, and any other value gives
     * preto, e.g. ("trocar","azul") shows black. Any other tipo restores the colorPrimaryDark
     * resource. Below API 21 nothing changes.
     */
    public void trocar_cor_status_bar_ep(final String tipo, final String cor) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        if (tipo.equals("trocar")) {
                            if (cor.equals("branco")) {
                                window.setStatusBarColor(getResources().getColor(R.color.branco));
                            } else if (cor.equals("cinza")) {
                                window.setStatusBarColor(getResources().getColor(R.color.cinza));
                            } else if (cor.equals("transparente")) {
                                window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                            } else {
                                window.setStatusBarColor(getResources().getColor(R.color.preto));
                            }
                        } else {
                            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                        }

                    }
                }
            });
        } catch (Exception x) {
            Toast.makeText(contexto_ep, "EERRO" + x.toString(), Toast.LENGTH_LONG).show();

            Log.i("ERRO-", x.toString());
        }
    }

    @Override
    public void onStop() {
        // Nothing in this class reconnects after the activity restarts, so the page has to call
        // gps_iniciar_ep_app again.
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    /*
     * CODIGO JS X JAVA
     * */
    public class interface_javascript {

        /**
         * An inner class, so each bridge method can call the activity's methods directly.
         */
        interface_javascript() {}

        @JavascriptInterface public void login_ep_app(String json_ca) {
            // When the page reports a login, this only calls class_empredi.criar_dir_sd_ep.
            class_empredi.criar_dir_sd_ep();
        }

        @JavascriptInterface public void imprimir_pd_app(String json_pd) {
            // Runs the blocking PDF download on the bridge thread, not on the UI thread.
            imprimir_pd(json_pd);
        }

        @JavascriptInterface public void open_select_foto_ep_app() {
            open_select_foto_ep();
        }

        @JavascriptInterface public void salvar_dados_login_ep_app(String json_ca) {
            salvar_dados_login_ep(json_ca);
        }

        @JavascriptInterface public void selecionar_imagens_cm_vi_app() {
            selecionar_imagens_cm_vi_ep();
        }

        @JavascriptInterface public void salvar_anexos_cm_vi_app(String json_aq) {
            salvar_anexos_cm_vi(json_aq);
        }

        @JavascriptInterface public void gps_iniciar_ep_app() {
            gps_iniciar_ep();
        }

        @JavascriptInterface public void gps_parar_ep_app() {
            gps_parar_ep();
        }

        /**
         * The only bridge method that returns a value; the page receives the JSON as a string and
         * has to parse it.
         */
        @JavascriptInterface public String gps_info_ep_app() {
            return gps_info_ep();
        }

        @JavascriptInterface public void fullscreen_ep_app(String status) {
            fullscreen_ep(status);
        }

        @JavascriptInterface public void trocar_cor_status_bar_ep_app(String tipo, String cor) {
            trocar_cor_status_bar_ep(tipo, cor);
        }
    }
}
