package ixlavel.ep;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class class_empredi extends Activity
{

    /**
     * Posts the file at foto, plus the pairs in variaveis_post, as multipart/form-data to url_api_ep.
     * Returns the response body with its line breaks removed. Returns null if the file does not
     * exist or any step throws.
     */
    public static String update_login_ep(String variaveis_post, String foto)
    {
        String server_response = null;
        Log.i("UPDATE-LOGIN", "clas");
        try
        {
            String url_api_ep = variaveis_app.url_api_ep;

            //UPLOAD FOTO
            HttpURLConnection httpUrlConnection = null;
            URL url = new URL(url_api_ep);
            // The boundary includes the current milliseconds, so a given boundary string is
            // unlikely to also occur in the uploaded bytes.
            String boundary =  "*****" + Long.toString(System.currentTimeMillis()) + "*****";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            // Chunk size is capped at 10 MiB (10 × 1024 × 1024 = 10,485,760 bytes).
            int maxBufferSize = 10*1024*1024;
            // Define o nome do arquivo
            File fyle = new File(foto);

            String fileName = fyle.getName();

            if (fyle.exists() == true)
            {
                FileInputStream fileInputStream = new FileInputStream(fyle);

                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setRequestMethod("POST");

                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConnection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());

                request.writeBytes("--" + boundary + "\r\n");

                // The server reads the photo from the form field input_foto_ca.
                request.writeBytes("Content-Disposition: form-data; name=\"input_foto_ca\"; filename=\"" + fileName + "\"" + "\r\n");
                request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

                request.writeBytes("\r\n");

                // Lê o arquivo e escreve no objeto OutputStream
                bytesAvailable = fileInputStream.available();
                // For a FileInputStream, available() is the number of bytes left in the file. The
                // buffer is sized once from this first value, so later, smaller chunk sizes always
                // fit inside it.
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // Le o primeiro bloco de dados
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                // read returns -1 at end of file, which ends the loop.
                while (bytesRead > 0)
                {
                    request.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                request.writeBytes("\r\n");

                //Variaveis POST
                String[] lista_var_post = variaveis_post.split("&");
                // variaveis_post must look like "a=1&b=2": each pair becomes a text part. A pair with
                // no '=' throws ArrayIndexOutOfBoundsException and aborts the request. For
                // "a=b=c", only "b" is sent.
                int tot_var_post = lista_var_post.length;

                for (int i=0; i < tot_var_post; i++)
                {
                    request.writeBytes("--" + boundary + "\r\n");
                    String[] lista_seq_aux = lista_var_post[i].split("=");

                    request.writeBytes("Content-Disposition: form-data; name=\"" + lista_seq_aux[0] + "\"" + "\r\n");
                    request.writeBytes("Content-Type: text/plain" + "\r\n");
                    request.writeBytes("\r\n");

                    request.writeBytes(lista_seq_aux[1]);

                    request.writeBytes("\r\n");
                }

                // The closing boundary ends with "--". The getInputStream call that follows sends
                // the request. A status of HTTP 400 or higher throws there, so the method returns
                // null.
                request.writeBytes("--" + boundary + "--" + "\r\n");

                // Responde
                InputStream is = httpUrlConnection.getInputStream();

                BufferedReader buffer_red = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));

                String line;
                StringBuilder Str = new StringBuilder();

                while ((line = buffer_red.readLine()) != null)
                {
                    Str.append(line);
                }

                server_response = Str.toString();

                // Fecha
                fileInputStream.close();
                is.close();
                request.flush();
                request.close();
            }
            else
            {
                server_response = null;
            }
        }
        catch (Exception e)
        {
            Log.i("SERVICES", e.toString());
        }

        return server_response;
    }

    /**
     * Same wire format as update_login_ep, except the file field is input_arq_cm. services_ep
     * passes the returned body to anexos_cm_no_sync_vi_update, which expects JSON with cod_aq.
     */
    public static String upload_arq_cm_vi_ep(String variaveis_post, String arq_cm)
    {
        String server_response = null;

        try
        {
            String url_api_ep = variaveis_app.url_api_ep;

            //UPLOAD ARQUIVO
            HttpURLConnection httpUrlConnection = null;
            URL url = new URL(url_api_ep);
            String boundary =  "*****" + Long.toString(System.currentTimeMillis()) + "*****";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            int maxBufferSize = 10*1024*1024;
            // Define o nome do arquivo
            File fyle = new File(arq_cm);

            String fileName = fyle.getName();

            if (fyle.exists() == true)
            {
                FileInputStream fileInputStream = new FileInputStream(fyle);

                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setRequestMethod("POST");

                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConnection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());

                request.writeBytes("--" + boundary + "\r\n");

                // The server reads the attachment from the form field input_arq_cm.
                request.writeBytes("Content-Disposition: form-data; name=\"input_arq_cm\"; filename=\"" + fileName + "\"" + "\r\n");
                request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

                request.writeBytes("\r\n");

                // Lê o arquivo e escreve no objeto OutputStream
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // Le o primeiro bloco de dados
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0)
                {
                    request.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                request.writeBytes("\r\n");

                //Variaveis POST
                String[] lista_var_post = variaveis_post.split("&");
                int tot_var_post = lista_var_post.length;

                for (int i=0; i < tot_var_post; i++)
                {
                    request.writeBytes("--" + boundary + "\r\n");
                    String[] lista_seq_aux = lista_var_post[i].split("=");

                    request.writeBytes("Content-Disposition: form-data; name=\"" + lista_seq_aux[0] + "\"" + "\r\n");
                    request.writeBytes("Content-Type: text/plain" + "\r\n");
                    request.writeBytes("\r\n");

                    request.writeBytes(lista_seq_aux[1]);

                    request.writeBytes("\r\n");
                }

                request.writeBytes("--" + boundary + "--" + "\r\n");

                // Responde
                InputStream is = httpUrlConnection.getInputStream();

                BufferedReader buffer_red = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));

                String line;
                StringBuilder Str = new StringBuilder();

                while ((line = buffer_red.readLine()) != null)
                {
                    Str.append(line);
                }

                server_response = Str.toString();

                // Fecha
                fileInputStream.close();
                is.close();
                request.flush();
                request.close();
            }
            else
            {
                server_response = null;
            }
        }
        catch (Exception e)
        {
            Log.i("SERVICES", e.toString());
        }

        return server_response;
    }

    /**
     * Joins all lines with no separator between them. If an IOException occurs, the stack trace is
     * printed and the text read so far is returned.
     */
    private static String readStream(InputStream is)
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try
        {
            r = new BufferedReader(new InputStreamReader(is));
            for (String line = r.readLine(); line != null; line = r.readLine())
            {
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (r != null)
            {
                try
                {
                    r.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static void criar_dir_sd_ep()
    {
        //Montando o caminho das pastas que serão criadas
        String pasta_arqs_ep = "/sdcard/app_pedidos_ep/" + "arquivos_ep/";
        // The folders are created only while external storage reports MEDIA_MOUNTED. Folders that
        // already exist are left as they are, and mkdirs results are not checked. services_ep
        // calls this every 30 s.
        String pasta_arqs_upload_ep = "/sdcard/app_pedidos_ep/" + "arquivos_upload_ep/";
        String pasta_pedidos_ep = "/sdcard/app_pedidos_ep/" + "pedidos_ep/";
        String pasta_imgs_usuarios_ep = "/sdcard/app_pedidos_ep/" + "imgs_usuarios_ep/";
        String pasta_rascunhos_ep = "/sdcard/app_pedidos_ep/" + "rascunhos_ep/";
        String pasta_location_ep = "/sdcard/app_pedidos_ep/" + "location_ep/";

        String pasta_clientes_ep = "/sdcard/app_pedidos_ep/" + "clientes_ep/";
        String pasta_temp_ep = "/sdcard/app_pedidos_ep/" + "temp_ep/";

        //Verificando se o SDCard esta montado
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            //Criando a pasta principal
           File dir_sd = new File("/sdcard/app_pedidos_ep/");

            if (!dir_sd.exists())
            {
                dir_sd.mkdirs();
            }

            //Criando a pasta dos Arquivos
            File dir_arqs_ep = new File(pasta_arqs_ep);

            if (!dir_arqs_ep.exists())
            {
                dir_arqs_ep.mkdirs();
            }

            //Criando a pasta dos Arquivos para upload
            File dir_arqs_upload_ep = new File(pasta_arqs_upload_ep);

            if (!dir_arqs_upload_ep.exists())
            {
                dir_arqs_upload_ep.mkdirs();
            }

            //Criando a pasta dos pedidos
            File dir_pedidos_ep = new File(pasta_pedidos_ep);

            if (!dir_pedidos_ep.exists())
            {
                dir_pedidos_ep.mkdirs();
            }

            //Criando a pasta das Imgs dos Usuarios
            File dir_imgs_usuarios_ep = new File(pasta_imgs_usuarios_ep);

            if (!dir_imgs_usuarios_ep.exists())
            {
                dir_imgs_usuarios_ep.mkdirs();
            }

            //Criando a pasta dos rascunhos de pedidos
            File dir_rascunhos_ep = new File(pasta_rascunhos_ep);

            if (!dir_rascunhos_ep.exists())
            {
                dir_rascunhos_ep.mkdirs();
            }

            //Criando a pasta da Localizacao
            File dir_location_ep = new File(pasta_location_ep);

            if (!dir_location_ep.exists())
            {
                dir_location_ep.mkdirs();
            }

            //Criando a pasta dos Clientes
            File dir_clientes_ep = new File(pasta_clientes_ep);

            if (!dir_clientes_ep.exists())
            {
                dir_clientes_ep.mkdirs();
            }

            //Criando a pasta temporaria
            File dir_temp_ep = new File(pasta_temp_ep);

            if (!dir_temp_ep.exists())
            {
                dir_temp_ep.mkdirs();
            }
        }
    }

    //Copiar Arquivo (Origem, Destino)
    public static void copiar_arq_ep(String arq_origem, String arq_destino, boolean excluir_origem)
    {
        // Copies in 1 KiB chunks. When excluir_origem is true, the source is deleted after the
        // copy, which makes this a move. FileOutputStream overwrites an existing destination. A
        // missing source is only logged, and I/O errors are dropped silently.
        try
        {
            int BUFFER = 1024;
            File fyle_origem = new File(arq_origem);
            File fyle_destino = new File(arq_destino);
            if (fyle_origem.exists())
            {
                InputStream in = new FileInputStream(fyle_origem);

                OutputStream out = new FileOutputStream(fyle_destino);

                // Transfer bytes from in to out
                byte[] buf = new byte[BUFFER];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

                if (excluir_origem == true)
                {
                    fyle_origem.delete();
                }
            }
            else
            {
                Log.i("SALVAR-ANEXOS", "ARQUIVO N\u00c3O EXISTE");
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Returns the text from the last '.' onward, dot included: "/a/b.jpg" gives ".jpg". With no
     * dot, lastIndexOf returns -1 and substring throws. For "/a.b/c", the result is ".b/c".
     */
    public static String pegar_ext_arq_ep(String caminho_arq)
    {
        int total_arq = caminho_arq.length();
        int inicio_ext = caminho_arq.lastIndexOf(".");
        String ext_arq = caminho_arq.substring(inicio_ext, total_arq);

        return ext_arq;
    }

    //Gerar ID contador
    public static String gerar_id_cont_ep()
    {
        // Current epoch milliseconds as text. Two calls within the same millisecond return the
        // same id.
        long time_ep = Calendar.getInstance().getTimeInMillis();
        String id_cont_ep = String.valueOf(time_ep);

        return id_cont_ep;
    }

    //Funcao para escapar caracteres para enviar os dados corretamente
    public static String escapa_caracteres_ep(String frase_ep)
    {
        //Escapando o caracteres
        frase_ep = frase_ep.replaceAll("\\\\", "\\\\\\\\");
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. The pattern "\\00" matches the NUL character. Example: "it's" becomes
        // "it\'s".
        frase_ep = frase_ep.replaceAll("\\n", "\\\\n");
        frase_ep = frase_ep.replaceAll("\\r", "\\\\r");
        frase_ep = frase_ep.replaceAll("\\00", "\\\\0");
        frase_ep = frase_ep.replaceAll("'", "\\\\'");

        //Retornando a variavel
        return frase_ep;
    }

    //Funcao para escapar caracteres para salvar no SQLite
    public static String escapa_caracteres_sqlite_ep(String frase_ep)
    {
        //Escapando o caracteres
        frase_ep = frase_ep.replaceAll("'", "''");

        //Retornando a variavel
        return frase_ep;
    }

    //Retornando somente numeros
    public static String somente_nr_ep(String value)
    {
        // Example: "(11) 98-7" becomes "11987".
        return value.replaceAll("[^0-9]", "");
    }

    //Retorna uma string em UTF8
    public static String utf8_encode_ep(String string)
    {
        // Each UTF-8 byte becomes one ISO-8859-1 char, so "é" turns into two chars. A null input
        // gives "".
        String ret = "";

        if (string != null)
        {
            try
            {
                ret = new String(string.getBytes("UTF-8"), "ISO-8859-1");
            }

            catch (UnsupportedEncodingException e)
            {
            }
        }

        return ret;

    }
}
