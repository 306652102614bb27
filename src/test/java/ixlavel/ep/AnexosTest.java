package ixlavel.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * Picking images from the gallery and saving them as attachments, through the bridge ANDROID.
 */
@RunWith(RobolectricTestRunner.class)
public class AnexosTest
{
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    Index index;
    ShadowActivity shadow_index;
    ShadowWebView shadow_webview;
    Index.interface_javascript android_js;
    Map<Uri, File> galeria = new HashMap<>();

    @Before
    public void iniciar() throws Exception
    {
        variaveis_app.pasta_temp_ep = pasta.newFolder("temp_ep").getPath() + "/";
        variaveis_app.pasta_arqs_upload_ep = pasta.newFolder("arquivos_upload_ep").getPath() + "/";

        index = Robolectric.buildActivity(Index.class).setup().get();
        shadow_index = shadowOf(index);
        shadow_webview = shadowOf((android.webkit.WebView) index.findViewById(R.id.webview_app));
        android_js = (Index.interface_javascript) shadow_webview.getJavascriptInterface("ANDROID");
    }

    /** A picture in the gallery: the host's media provider gives its uri and the file behind it. */
    Uri imagem_na_galeria(String nome, String conteudo) throws Exception
    {
        ContentValues valores = new ContentValues();
        valores.put(MediaStore.Images.Media.DISPLAY_NAME, nome);
        Uri uri = index.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);
        try (Cursor cursor = index.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null))
        {
            cursor.moveToFirst();
            File arq = new File(cursor.getString(0));
            arq.getParentFile().mkdirs();
            Files.write(arq.toPath(), conteudo.getBytes("UTF-8"));
            galeria.put(uri, arq);
        }
        return uri;
    }

    /** The argument of the page function that the WebView was last told to call. */
    static JSONObject chamada_da_pagina(ShadowWebView shadow_webview, String funcao) throws Exception
    {
        String url = shadow_webview.getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:" + funcao + "("));
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }

    @Test
    public void escolher_uma_foto() throws Exception
    {
        android_js.open_select_foto_ep_app();
        ShadowActivity.IntentForResult pedido = shadow_index.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pedido.intent.getData());
        assertEquals(0, pedido.requestCode);

        Uri uri = imagem_na_galeria("foto.jpg", "bytes da foto");
        shadow_index.receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(uri));

        File[] copias = new File(variaveis_app.pasta_temp_ep).listFiles();
        assertEquals(1, copias.length);
        assertTrue(copias[0].getName().endsWith(".jpg"));
        assertEquals("bytes da foto", new String(Files.readAllBytes(copias[0].toPath()), "UTF-8"));
        assertEquals(galeria.get(uri).getPath(), chamada_da_pagina(shadow_webview, "look_imagem_selecionado_ep_app").getString("src_aq"));
    }

    @Test
    public void escolher_varias_imagens() throws Exception
    {
        android_js.selecionar_imagens_cm_vi_app();
        ShadowActivity.IntentForResult pedido = shadow_index.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        assertTrue(pedido.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(1, pedido.requestCode);

        Uri uri = imagem_na_galeria("maquina d'agua.png", "um");
        ClipData clip = new ClipData("imagens", new String[]{"image/*"}, new ClipData.Item(uri));
        clip.addItem(new ClipData.Item(imagem_na_galeria("painel.jpg", "dois")));
        Intent resposta = new Intent();
        resposta.setClipData(clip);
        shadow_index.receiveResult(pedido.intent, Activity.RESULT_OK, resposta);

        JSONObject json = chamada_da_pagina(shadow_webview, "imagens_selecionadas_cm_vi_app");
        assertEquals("2", json.getString("total_aq"));
        JSONArray itens = json.getJSONArray("loop_aq");
        JSONObject primeiro = itens.getJSONObject(0);
        JSONObject segundo = itens.getJSONObject(1);
        assertEquals(Long.parseLong(primeiro.getString("cod_aq")) + 1, Long.parseLong(segundo.getString("cod_aq")));
        assertEquals(galeria.get(uri).getName().replace("'", "\\'"), primeiro.getString("nome_orig_aq"));
        assertEquals(primeiro.getString("cod_aq") + ".png", primeiro.getString("arq_aq"));
        assertEquals(variaveis_app.pasta_temp_ep + segundo.getString("arq_aq"), segundo.getString("src_aq"));
        assertEquals("4", segundo.getString("tm_arq_aq"));
        assertEquals("um", new String(Files.readAllBytes(new File(primeiro.getString("src_aq")).toPath()), "UTF-8"));
        assertEquals("dois", new String(Files.readAllBytes(new File(segundo.getString("src_aq")).toPath()), "UTF-8"));

        // Without ClipData the gallery's one plain answer gives one item.
        uri = imagem_na_galeria("unica.jpg", "tres");
        shadow_index.receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(uri));
        json = chamada_da_pagina(shadow_webview, "imagens_selecionadas_cm_vi_app");
        assertEquals("1", json.getString("total_aq"));
        assertEquals(galeria.get(uri).getName(), json.getJSONArray("loop_aq").getJSONObject(0).getString("nome_orig_aq"));
        assertTrue(new File(json.getJSONArray("loop_aq").getJSONObject(0).getString("src_aq")).exists());
    }

    static JSONObject anexo(String cod_aq, String src_aq, String time_aq) throws Exception
    {
        return new JSONObject().put("cod_aq", cod_aq).put("prot_site_aq", "site1").put("prot_usu_aq", "usu1")
                .put("id_vi_aq", "7").put("cod_cm_aq", "cm9").put("src_aq", src_aq).put("nome_orig_aq", "foto.jpg")
                .put("tm_arq_aq", "3").put("arq_aq", cod_aq + ".jpg").put("time_aq", time_aq);
    }

    static String anexos(JSONObject... itens) throws Exception
    {
        JSONArray loop = new JSONArray();
        for (JSONObject item : itens) loop.put(item);
        return new JSONObject().put("total_aq", String.valueOf(itens.length)).put("loop_aq", loop).toString();
    }

    String temp(String nome) throws Exception
    {
        File arq = new File(variaveis_app.pasta_temp_ep, nome);
        Files.write(arq.toPath(), "abc".getBytes("UTF-8"));
        return arq.getPath();
    }

    @Test
    public void salvar_anexos() throws Exception
    {
        String src1 = temp("101.jpg");
        String src2 = temp("102.png");
        android_js.salvar_anexos_cm_vi_app(anexos(anexo("101", src1, "1000"), anexo("102", src2, "2000")));

        assertFalse(new File(src1).exists());
        assertFalse(new File(src2).exists());
        assertTrue(new File(variaveis_app.pasta_arqs_upload_ep + "101.jpg").exists());
        assertTrue(new File(variaveis_app.pasta_arqs_upload_ep + "102.png").exists());

        Cursor cursor = new bd_config_app(index).getReadableDatabase().rawQuery(
                "SELECT cod_aq, enviando_aq, sync_aq, sync_aq_aq, excluido_aq FROM maquinas_vi_cm_arq_ep ORDER BY cod_aq", null);
        assertEquals(2, cursor.getCount());
        while (cursor.moveToNext())
        {
            for (int i = 1; i < 5; i++) assertEquals(0, cursor.getInt(i));
        }
        cursor.close();
    }

    String pendente(bd_query_app bd) throws Exception
    {
        JSONObject json = bd.anexos_cm_no_sync_vi();
        JSONArray loop = json.getJSONArray("loop_aq");
        assertEquals(String.valueOf(loop.length()), json.getString("total_aq"));
        return loop.length() == 0 ? null : loop.getJSONObject(0).getString("cod_aq");
    }

    @Test
    public void regras_da_tabela_de_anexos() throws Exception
    {
        // An item missing a key stops the loop; the rows before it stay.
        JSONObject sem_cod_cm = anexo("202", temp("202.jpg"), "3000");
        sem_cod_cm.remove("cod_cm_aq");
        new bd_query_app(index).salvar_anexos_cm_vi(anexos(anexo("201", temp("201.jpg"), "1000"), sem_cod_cm, anexo("203", temp("203.jpg"), "2000")));

        bd_query_app bd = new bd_query_app(index);
        assertEquals("201", pendente(bd));

        new bd_query_app(index).salvar_anexos_cm_vi(anexos(anexo("204", temp("204.jpg"), "5000")));
        assertEquals("204", pendente(bd));

        bd.excluir_arq_cm_vi("204");
        assertEquals("201", pendente(bd));

        for (String resposta : new String[]{null, "{nao e json", "{\"tm_arq\":3}"})
        {
            bd.anexos_cm_no_sync_vi_update(resposta);
            assertEquals("201", pendente(bd));
        }
        bd.anexos_cm_no_sync_vi_update("{\"cod_aq\":\"201\"}");
        assertEquals(null, pendente(bd));
    }
}
