package ixlavel.ep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The jobs that talk to the orders API, against its replacement in stubs/server started on a free
 * port of 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest
{
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    Process servidor;
    File pasta_servidor;
    Index index;
    ShadowWebView shadow_webview;
    Index.interface_javascript android_js;

    @Before
    public void iniciar() throws Exception
    {
        int porta;
        try (ServerSocket livre = new ServerSocket(0))
        {
            porta = livre.getLocalPort();
        }
        pasta_servidor = pasta.newFolder("servidor");
        servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/api_pedidos.java",
                String.valueOf(porta), pasta_servidor.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (long limite = System.currentTimeMillis() + 30000; ; Thread.sleep(100))
        {
            try (Socket conexao = new Socket("127.0.0.1", porta))
            {
                break;
            }
            catch (Exception ainda_nao)
            {
                assertTrue("a API não subiu", servidor.isAlive() && System.currentTimeMillis() < limite);
            }
        }
        variaveis_app.url_api_ep = "http://127.0.0.1:" + porta + "/pedidos.php";
        variaveis_app.url_pdf_pedidos_ep = "http://127.0.0.1:" + porta + "/pedidos_pdf.php";
        variaveis_app.pasta_pedidos_ep = pasta.newFolder("pedidos_ep").getPath() + "/";
        variaveis_app.pasta_temp_ep = pasta.newFolder("temp_ep").getPath() + "/";
        variaveis_app.pasta_arqs_upload_ep = pasta.newFolder("arquivos_upload_ep").getPath() + "/";

        index = Robolectric.buildActivity(Index.class).setup().get();
        shadow_webview = shadowOf((WebView) index.findViewById(R.id.webview_app));
        android_js = (Index.interface_javascript) shadow_webview.getJavascriptInterface("ANDROID");
    }

    @After
    public void parar() throws Exception
    {
        servidor.destroy();
        servidor.waitFor();
    }

    File arquivo(String nome, String conteudo) throws Exception
    {
        File arq = new File(pasta.getRoot(), nome);
        arq.getParentFile().mkdirs();
        Files.write(arq.toPath(), conteudo.getBytes("UTF-8"));
        return arq;
    }

    @Test
    public void salvar_dados_login() throws Exception
    {
        File foto = arquivo("perfil.jpg", "bytes da foto");
        JSONObject dados = new JSONObject().put("prot_site_ep", "s1").put("prot_usu_ep", "u1")
                .put("src_foto_ca", foto.getPath()).put("nome_ca", "Ana Souza").put("time_query_usu_ca", "1700000000");
        android_js.salvar_dados_login_ep_app(dados.toString());
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject resposta = AnexosTest.chamada_da_pagina(shadow_webview, "update_usuarios_ep");
        assertEquals("Ana Souza", resposta.getString("nome_ca"));
        assertEquals("1700000000", resposta.getString("time_update_ep"));
        File usuarios = new File(pasta_servidor, "s1/usuarios");
        assertArrayEquals(Files.readAllBytes(foto.toPath()), Files.readAllBytes(new File(usuarios, resposta.getString("foto_ca")).toPath()));
        assertEquals(resposta.toString(), new JSONObject(new String(Files.readAllBytes(new File(usuarios, "u1.json").toPath()), "UTF-8")).toString());

        // A photo that does not exist posts nothing.
        android_js.salvar_dados_login_ep_app(dados.put("prot_site_ep", "s2").put("src_foto_ca", foto.getPath() + ".nao").toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:update_usuarios_ep(null)", shadow_webview.getLastLoadedUrl());
        assertFalse(new File(pasta_servidor, "s2").exists());
    }

    @Test
    public void imprimir_pedido() throws Exception
    {
        File no_servidor = new File(pasta_servidor, "loja_app/s1/55.pdf");
        no_servidor.getParentFile().mkdirs();
        Files.write(no_servidor.toPath(), "%PDF-1.4 pedido 55".getBytes("UTF-8"));
        JSONObject pedido = new JSONObject().put("prot_site_ep", "s1").put("cod_pd", "55").put("time_update_pd", "2026-12-17 10:30:00");

        android_js.imprimir_pd_app(pedido.toString());
        File baixado = new File(variaveis_app.pasta_pedidos_ep + "55-20261217103000.pdf");
        assertEquals("%PDF-1.4 pedido 55", new String(Files.readAllBytes(baixado.toPath()), "UTF-8"));
        Intent aberto = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aberto.getAction());
        assertEquals(Uri.fromFile(baixado), aberto.getData());
        assertEquals("application/pdf", aberto.getType());

        // Present already: opened as it is, with no new download.
        Files.write(no_servidor.toPath(), "%PDF-1.4 outro".getBytes("UTF-8"));
        android_js.imprimir_pd_app(pedido.toString());
        assertEquals("%PDF-1.4 pedido 55", new String(Files.readAllBytes(baixado.toPath()), "UTF-8"));
        assertEquals(Uri.fromFile(baixado), shadowOf(index).getNextStartedActivity().getData());

        // An order the server lacks, and a cod_pd holding '/': no file, no activity.
        android_js.imprimir_pd_app(pedido.put("cod_pd", "56").toString());
        android_js.imprimir_pd_app(pedido.put("cod_pd", "loja/55").toString());
        assertEquals(1, new File(variaveis_app.pasta_pedidos_ep).list().length);
        assertNull(shadowOf(index).getNextStartedActivity());

        // A download cut midway keeps no order file: the next print downloads it again.
        final ServerSocket cortado = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket conexao = cortado.accept())
            {
                conexao.getInputStream().read(new byte[4096]);
                conexao.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\ne\r\n%PDF-1.4 parte\r\n".getBytes("UTF-8"));
            }
            catch (Exception e)
            {
            }
        }).start();
        String url_pdf = variaveis_app.url_pdf_pedidos_ep;
        variaveis_app.url_pdf_pedidos_ep = "http://127.0.0.1:" + cortado.getLocalPort() + "/pedidos_pdf.php";
        android_js.imprimir_pd_app(pedido.put("cod_pd", "57").toString());
        cortado.close();
        variaveis_app.url_pdf_pedidos_ep = url_pdf;
        Files.write(new File(pasta_servidor, "loja_app/s1/57.pdf").toPath(), "%PDF-1.4 pedido 57".getBytes("UTF-8"));
        android_js.imprimir_pd_app(pedido.toString());
        assertEquals("%PDF-1.4 pedido 57", new String(Files.readAllBytes(new File(variaveis_app.pasta_pedidos_ep + "57-20261217103000.pdf").toPath()), "UTF-8"));
    }

    void salvar_pendente(String cod_aq) throws Exception
    {
        String src_aq = arquivo("temp/" + cod_aq + ".jpg", "anexo " + cod_aq).getPath();
        android_js.salvar_anexos_cm_vi_app(AnexosTest.anexos(AnexosTest.anexo(cod_aq, src_aq, cod_aq)));
    }

    int pendentes() throws Exception
    {
        return new bd_query_app(index).anexos_cm_no_sync_vi().getInt("total_aq");
    }

    @Test
    public void sincronizar_anexos_em_segundo_plano() throws Exception
    {
        salvar_pendente("301");
        ServiceController<services_ep> servico = Robolectric.buildService(services_ep.class).create().startCommand(0, 1);
        try
        {
            for (long limite = System.currentTimeMillis() + 20000; pendentes() > 0 && System.currentTimeMillis() < limite; )
            {
                Thread.sleep(200);
            }
            assertEquals(0, pendentes());
            assertEquals("anexo 301", new String(Files.readAllBytes(new File(pasta_servidor, "site1/cm9/301.jpg").toPath()), "UTF-8"));
        }
        finally
        {
            servico.destroy();
        }

        // With the API down the row stays pending.
        parar();
        salvar_pendente("302");
        servico = Robolectric.buildService(services_ep.class).create().startCommand(0, 1);
        try
        {
            Thread.sleep(3000);
            assertEquals(1, pendentes());
        }
        finally
        {
            servico.destroy();
        }
    }
}
