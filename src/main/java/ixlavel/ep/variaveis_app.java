package ixlavel.ep;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONObject;

/**
 * Process-wide static state, reset whenever the process restarts. Both multipart uploads post to
 * url_api_ep.
 */
public class variaveis_app
{
    //Varive Geral de Contexto
    public static Context contexto_ep;

    //Caminho Geral
    public static String pasta_ep = "/sdcard/app_pedidos_ep/";
    public static String dir_sd_card_ep;
    public static String n_serie_disp_ep;

    //Credenciais de Acesso
    public static String prot_site_ep;
    public static String prot_usu_ep;
    public static String nome_ep;
    public static String foto_ep;

    //URL padrão da API
    public static String url_api_ep = "https://api.empresa.example/pedidos.php";

    //URL dos PDFs dos Pedidos
    public static String url_pdf_pedidos_ep = "http://api.pedidos.example/pedidos_pdf.php";

    //Variaves GPS
    public static String sts_gps_ep;
    public static String provedor_gps_ep;
    public static String time_gps_ep;
    public static String latitude_gps_ep;
    public static String longitude_gps_ep;
    public static String altitude_gps_ep;
    public static String precisao_gps_ep;

    //Variaves de User Inteface
    public static JSONObject json_login_ep;
    public static boolean sts_login_ep;
    public static Color cor_status_bar_ep;

    //Pastas dos Arqs
    public static String pasta_arqs_ep = pasta_ep + "arquivos_ep/";
    /**
     * The uploader builds its file paths from this folder. class_empredi.criar_dir_sd_ep creates
     * the same paths from its own literals, so the two must be kept in step.
     */
    public static String pasta_arqs_upload_ep = pasta_ep + "arquivos_upload_ep/";
    public static String pasta_pedidos_ep = pasta_ep + "pedidos_ep/";
    public static String pasta_imgs_usuarios_ep = pasta_ep + "imgs_usuarios_ep/";

    public static String pasta_rascunhos_ep = pasta_ep + "rascunhos_ep/";
    public static String pasta_location_ep = pasta_ep + "location_ep/";
    public static String pasta_clientes_ep = pasta_ep + "location_ep/";
    public static String pasta_temp_ep = pasta_ep + "temp_ep/";
}
