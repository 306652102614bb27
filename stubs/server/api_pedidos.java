/*
 * Replacement of the orders API, which can't be had here: a small working server for the app's
 * jobs that talk to it, JDK only. Start: java stubs/server/api_pedidos.java <port> <folder>
 * It listens on 127.0.0.1 only and keeps what it receives under <folder>.
 *
 *   POST /pedidos.php (multipart/form-data), chosen by tp_api_ep:
 *     upload_arq_cm_vi  stores input_arq_cm as <prot_site_ep>/<cod_cm_aq>/<file name>;
 *                       replies {"cod_aq", "tm_arq_aq": stored size}
 *     update_login_ep   stores input_foto_ca as <prot_site_ep>/usuarios/<prot_usu_ep>-<file name>
 *                       and the user's record beside it as <prot_usu_ep>.json; replies that record
 *     anything else, or a missing part: HTTP 400
 *   GET /pedidos_pdf.php?dir_pd=&prot_site_ep=&cod_pd=  the PDF <dir_pd>/<prot_site_ep>/<cod_pd>.pdf,
 *                       404 when there is none
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class api_pedidos
{
    static File pasta;

    public static void main(String[] args) throws Exception
    {
        pasta = new File(args[1]);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        servidor.createContext("/pedidos.php", api_pedidos::pedidos);
        servidor.createContext("/pedidos_pdf.php", api_pedidos::pedidos_pdf);
        servidor.start();
        System.out.println("api_pedidos: 127.0.0.1:" + args[0] + " " + pasta);
    }

    /** A part of the form: its text, or its file name and bytes. */
    static class Parte
    {
        String arquivo;
        byte[] dados;
    }

    static void pedidos(HttpExchange troca) throws IOException
    {
        try
        {
            Matcher limite = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(troca.getRequestHeaders().getFirst("Content-Type")));
            if (!troca.getRequestMethod().equals("POST") || !limite.find())
            {
                responder(troca, 400, "text/plain", "multipart/form-data esperado");
                return;
            }
            Map<String, Parte> partes = ler_partes(troca.getRequestBody().readAllBytes(), limite.group(1));
            String tp_api_ep = texto(partes, "tp_api_ep");
            String resposta;
            if ("upload_arq_cm_vi".equals(tp_api_ep))
            {
                Parte arq = partes.get("input_arq_cm");
                String cod_aq = texto(partes, "cod_aq");
                File destino = guardar(arq, texto(partes, "prot_site_ep"), texto(partes, "cod_cm_aq"), arq == null ? null : arq.arquivo);
                resposta = "{\"cod_aq\":" + json(cod_aq) + ",\"tm_arq_aq\":" + destino.length() + "}";
            }
            else if ("update_login_ep".equals(tp_api_ep))
            {
                Parte foto = partes.get("input_foto_ca");
                String prot_site_ep = texto(partes, "prot_site_ep");
                String prot_usu_ep = texto(partes, "prot_usu_ep");
                File destino = guardar(foto, prot_site_ep, "usuarios", prot_usu_ep + "-" + (foto == null ? null : foto.arquivo));
                resposta = "{\"prot_site_ep\":" + json(prot_site_ep) + ",\"prot_usu_ep\":" + json(prot_usu_ep)
                        + ",\"nome_ca\":" + json(texto(partes, "nome_ca")) + ",\"time_update_ep\":" + json(texto(partes, "time_update_ep"))
                        + ",\"foto_ca\":" + json(destino.getName()) + "}";
                Files.write(new File(destino.getParentFile(), prot_usu_ep + ".json").toPath(), resposta.getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                responder(troca, 400, "text/plain", "tp_api_ep desconhecido");
                return;
            }
            responder(troca, 200, "application/json", resposta);
        }
        catch (IllegalArgumentException erro)
        {
            responder(troca, 400, "text/plain", erro.getMessage());
        }
    }

    static void pedidos_pdf(HttpExchange troca) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String bruta = troca.getRequestURI().getRawQuery();
        for (String par : (bruta == null ? "" : bruta).split("&"))
        {
            int igual = par.indexOf('=');
            if (igual > 0)
            {
                query.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        try
        {
            File pdf = arquivo(query.get("dir_pd"), query.get("prot_site_ep"), query.get("cod_pd") + ".pdf");
            if (pdf.isFile())
            {
                responder(troca, 200, "application/pdf", Files.readAllBytes(pdf.toPath()));
                return;
            }
        }
        catch (IllegalArgumentException erro)
        {
        }
        responder(troca, 404, "text/plain", "pedido sem PDF");
    }

    static Map<String, Parte> ler_partes(byte[] corpo, String limite)
    {
        Map<String, Parte> partes = new HashMap<>();
        byte[] marca = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
        int inicio = indice(corpo, marca, 0);
        while (inicio >= 0)
        {
            int fim = indice(corpo, marca, inicio + marca.length);
            if (fim < 0) break;
            int cabecalho = inicio + marca.length + 2;
            int separador = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cabecalho);
            if (separador < 0 || separador > fim) throw new IllegalArgumentException("parte sem cabecalho");
            String cabecalhos = new String(corpo, cabecalho, separador - cabecalho, StandardCharsets.UTF_8);
            Matcher nome = Pattern.compile("name=\"([^\"]*)\"").matcher(cabecalhos);
            Matcher arquivo = Pattern.compile("filename=\"([^\"]*)\"").matcher(cabecalhos);
            if (nome.find())
            {
                Parte parte = new Parte();
                parte.arquivo = arquivo.find() ? arquivo.group(1) : null;
                parte.dados = Arrays.copyOfRange(corpo, separador + 4, fim - 2);
                partes.put(nome.group(1), parte);
            }
            inicio = fim;
        }
        return partes;
    }

    static int indice(byte[] corpo, byte[] procurado, int de)
    {
        for (int i = de; i <= corpo.length - procurado.length; i++)
        {
            int j = 0;
            while (j < procurado.length && corpo[i + j] == procurado[j]) j++;
            if (j == procurado.length) return i;
        }
        return -1;
    }

    static String texto(Map<String, Parte> partes, String nome)
    {
        Parte parte = partes.get(nome);
        if (parte == null || parte.arquivo != null) throw new IllegalArgumentException("falta " + nome);
        return new String(parte.dados, StandardCharsets.UTF_8);
    }

    static File guardar(Parte parte, String dir1, String dir2, String nome) throws IOException
    {
        if (parte == null || parte.arquivo == null) throw new IllegalArgumentException("falta o arquivo");
        File destino = arquivo(dir1, dir2, nome);
        destino.getParentFile().mkdirs();
        Files.write(destino.toPath(), parte.dados);
        return destino;
    }

    /** A file under the folder; a name that is empty or climbs out of it is refused. */
    static File arquivo(String... nomes)
    {
        File arq = pasta;
        for (String nome : nomes)
        {
            if (nome == null || nome.isEmpty() || nome.contains("/") || nome.contains("\\") || nome.equals("..")) throw new IllegalArgumentException("nome invalido");
            arq = new File(arq, nome);
        }
        return arq;
    }

    static String json(String valor)
    {
        StringBuilder saida = new StringBuilder("\"");
        for (char c : valor.toCharArray())
        {
            if (c == '"' || c == '\\') saida.append('\\').append(c);
            else if (c < 0x20) saida.append(String.format("\\u%04x", (int) c));
            else saida.append(c);
        }
        return saida.append('"').toString();
    }

    static void responder(HttpExchange troca, int status, String tipo, String corpo) throws IOException
    {
        responder(troca, status, tipo, corpo.getBytes(StandardCharsets.UTF_8));
    }

    static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException
    {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream saida = troca.getResponseBody())
        {
            saida.write(corpo);
        }
    }
}
