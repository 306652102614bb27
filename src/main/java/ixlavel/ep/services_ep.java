package ixlavel.ep;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serviço que cria periodicamente as pastas de arquivos
 * e envia os anexos ainda não sincronizados.
 */
public class services_ep extends Service
{
    /**
     * The start id is stored so onDestroy can pass it to stopSelf.
     */
    int id_service_ep;

    Context contexto_app = this;

    Timer timer;

    boolean sts_services_ep = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id_service)
    {
        // Only the first start schedules the timers. The first task runs after 1 s and then every
        // 30 s; the second after 1 s and then every 10 s. Later startService calls, for example
        // from broadcast_service, just return START_STICKY.
        if (sts_services_ep == false)
        {
            Log.i("MENSAGEM-SERVICE", "SERVIÇO INICIADO!!!");

            //Fixo: Inicio de tds os Tarefas
            timer = new Timer();
            id_service_ep = id_service;

            //Fixo: Função de criar o Diretório de Arquivos
            timer.schedule(new Tarefa_criar_dir_sd_ep(), 1000, 30000);

            //Ciclo de 10 seg para fazer o Upload dos Arquivos Pendentes
            timer.schedule(new Tarefa_upload_anexos_cm_vi(), 1000, 10000);

            //Variavel para apenas iniciar uma vez
            sts_services_ep = true;
        }

        // START_STICKY asks the system to recreate the service after killing it. A new instance
        // starts with the flag false and schedules the timers again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Both tasks run on the single thread of one Timer, so they never overlap each other.
     * synchronized also guards against direct calls from other threads.
     */
    public synchronized void criar_dir_sd_ep()
    {
        class_empredi.criar_dir_sd_ep();
    }

    public class Tarefa_criar_dir_sd_ep extends TimerTask
    {
        @Override
        public void run()
        {
            criar_dir_sd_ep();
        }
    }

    public class Tarefa_upload_anexos_cm_vi extends TimerTask
    {
        @Override
        public void run()
        {
            upload_anexos_cm_vi();
        }
    }

    /**
     * Each run opens a new bd_query_app and uploads at most one pending attachment. A row is
     * marked as sent only when the reply is JSON containing its cod_aq; otherwise it is retried 10
     * s later.
     */
    public synchronized void upload_anexos_cm_vi()
    {
        try
        {
            bd_query_app bd_query_app = new bd_query_app(contexto_app);
            JSONObject json_anexos_cm_no_sync_vi = bd_query_app.anexos_cm_no_sync_vi();

            if (json_anexos_cm_no_sync_vi.getInt("total_aq") > 0)
            {
                JSONArray array = json_anexos_cm_no_sync_vi.getJSONArray("loop_aq");
                int tam = array.length();

                for (int i = 0; i < tam; i++)
                {
                    JSONObject sub_obj = array.getJSONObject(i);

                    String cod_aq = sub_obj.getString("cod_aq");

                    String prot_site_aq = sub_obj.getString("prot_site_aq");
                    String prot_usu_aq = sub_obj.getString("prot_usu_aq");
                    String id_vi_aq = sub_obj.getString("id_vi_aq");
                    String cod_cm_aq = sub_obj.getString("cod_cm_aq");
                    sub_obj.getString("nome_orig_aq");
                    sub_obj.getString("tm_arq_aq");
                    String arq_aq = sub_obj.getString("arq_aq");
                    sub_obj.getString("time_aq");


                    //Gerando o Parametro para o UPLOAD
                    RequestParams params = new RequestParams();
                    // tp_api_ep selects the operation at the shared endpoint.
                    // RequestParams.toString yields the "k=v&k=v" text that upload_arq_cm_vi_ep
                    // splits on '&' and '='.
                    params.put("tp_api_ep", "upload_arq_cm_vi");
                    params.put("prot_site_ep", prot_site_aq);
                    params.put("prot_usu_ep", prot_usu_aq);
                    params.put("cod_aq", cod_aq);
                    params.put("id_vi_aq", id_vi_aq);
                    params.put("cod_cm_aq", cod_cm_aq);

                    //Colocando o caminho do Arquivo Completo
                    String caminho_arq_ep = variaveis_app.pasta_arqs_upload_ep + arq_aq;

                    //Função para enviar o Arquivo
                    String server_response = class_empredi.upload_arq_cm_vi_ep(params.toString(), caminho_arq_ep);

                    // server_response is null when the upload fails. The update then only logs, so
                    // the row stays pending.
                    bd_query_app.anexos_cm_no_sync_vi_update(server_response);
                }
            }
        }
        catch (Exception error)
        {
            Log.i("SERVICES", error.toString());
        }
    }

    @Override
    public void onDestroy()
    {
        Log.i("MSN-SERVICE", "PARANDO SERVI?O");
        stopSelf(id_service_ep);

        // Cancelling the timer stops both tasks. A task that is already running finishes its
        // current run.
        timer.cancel();

        super.onDestroy();
    }
}
