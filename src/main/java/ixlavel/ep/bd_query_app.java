package ixlavel.ep;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the attachment table maquinas_vi_cm_arq_ep. Each instance opens its own
 * writable handle in the constructor, and close_bd_ep releases it.
 */
public class bd_query_app
{
    private bd_config_app bd_config_app;

    private SQLiteDatabase bd;

    private Context contexto_ep;

    public bd_query_app(Context contexto_ep)
    {
        this.contexto_ep = contexto_ep;

        // This is an instance field, so it is always null here and every new bd_query_app builds
        // its own helper.
        if (bd_config_app == null)
        {
            bd_config_app = new bd_config_app(contexto_ep);
        }

        bd = bd_config_app.getWritableDatabase();
    }

    /**
     * Returns {"total_aq": row count as text, "loop_aq": [rows]}. If the query or a put throws,
     * the error is swallowed and the object may lack both keys, so a caller's getInt("total_aq")
     * then throws.
     */
    public JSONObject anexos_cm_no_sync_vi()
    {
        JSONObject json = new JSONObject();
        JSONArray arr = new JSONArray();

        try
        {
            // LIMIT 1 yields at most one row: the newest attachment by time_aq that is still
            // unsent and not deleted. The loop below therefore runs zero or one time.
            Cursor cursor = bd.rawQuery("SELECT * FROM maquinas_vi_cm_arq_ep WHERE sync_aq_aq='0' AND excluido_aq='0' ORDER BY time_aq DESC LIMIT 1", null);

            int total = cursor.getCount();

            // Stored as a string, for example "1". JSONObject.getInt on the reader side still
            // parses it to a number.
            String total_aq = String.valueOf(total);

            if (total > 0)
            {
                cursor.moveToFirst();

                do
                {
                    JSONObject itens_json = new JSONObject();

                    String cod_aq = cursor.getString(cursor.getColumnIndex("cod_aq"));

                    String prot_site_aq = cursor.getString(cursor.getColumnIndex("prot_site_aq"));
                    String prot_usu_aq = cursor.getString(cursor.getColumnIndex("prot_usu_aq"));
                    String id_vi_aq = cursor.getString(cursor.getColumnIndex("id_vi_aq"));
                    String cod_cm_aq = cursor.getString(cursor.getColumnIndex("cod_cm_aq"));
                    String nome_orig_aq = cursor.getString(cursor.getColumnIndex("nome_orig_aq"));
                    String tm_arq_aq = cursor.getString(cursor.getColumnIndex("tm_arq_aq"));
                    String arq_aq = cursor.getString(cursor.getColumnIndex("arq_aq"));
                    String time_aq = cursor.getString(cursor.getColumnIndex("time_aq"));
                    String enviando_aq = cursor.getString(cursor.getColumnIndex("enviando_aq"));
                    String sync_aq = cursor.getString(cursor.getColumnIndex("sync_aq"));
                    String sync_aq_aq = cursor.getString(cursor.getColumnIndex("sync_aq_aq"));


                    //Criando o objeto JSON
                    itens_json.put("cod_aq", cod_aq);

                    itens_json.put("prot_site_aq", prot_site_aq);
                    itens_json.put("prot_usu_aq", prot_usu_aq);
                    itens_json.put("id_vi_aq", id_vi_aq);
                    itens_json.put("cod_cm_aq", cod_cm_aq);
                    itens_json.put("nome_orig_aq", nome_orig_aq);
                    itens_json.put("tm_arq_aq", tm_arq_aq);
                    itens_json.put("arq_aq", arq_aq);
                    itens_json.put("time_aq", time_aq);
                    itens_json.put("enviando_aq", enviando_aq);
                    itens_json.put("sync_aq", sync_aq);
                    itens_json.put("sync_aq_aq", sync_aq_aq);

                    //Inserir o JSON no array
                    arr.put(itens_json);

                } while (cursor.moveToNext());
            }

            json.put("total_aq", total_aq);
            json.put("loop_aq", arr);
        }
        catch (Exception erro_bd)
        {
        }

        return json;
    }

    /**
     * Expects the server reply as JSON carrying cod_aq, and marks that row as sent. A null or
     * malformed reply, or one without cod_aq, is only logged, so the row stays pending and is
     * picked up again on the next cycle.
     */
    public void anexos_cm_no_sync_vi_update(String string_json)
    {
        try
        {
            JSONObject json = new JSONObject(string_json);
            String cod_aq = json.getString("cod_aq");

            bd.execSQL("UPDATE maquinas_vi_cm_arq_ep SET sync_aq_aq=1 WHERE cod_aq=?", new Object[]{cod_aq});
        }
        catch (Exception e)
        {
            Log.i("ANEXOS-CM", e.toString());
        }
    }

    /**
     * Soft delete: rows with excluido_aq='1' are never returned by anexos_cm_no_sync_vi.
     */
    public void excluir_arq_cm_vi(String cod_aq)
    {
        bd.execSQL("UPDATE maquinas_vi_cm_arq_ep SET excluido_aq='1' WHERE cod_aq=?", new Object[]{cod_aq});
    }

    /**
     * Input looks like {"total_aq": ..., "loop_aq": [{cod_aq, src_aq, ...}]}. For each item, the
     * file at src_aq is moved into the upload folder, then a row is inserted with every status
     * flag set to '0'. The first failure stops the loop. Rows inserted before it remain, and
     * close_bd_ep is then skipped.
     */
    public  void salvar_anexos_cm_vi(String string_json)
    {
        try
        {
            JSONObject json = new JSONObject(string_json);

            // The value is discarded, but a missing key throws here, before any file is moved.
            json.getString("total_aq");

            JSONArray array = json.getJSONArray("loop_aq");
            int tam = array.length();

            for (int i = 0; i < tam; i++)
            {
                JSONObject objeto = array.getJSONObject(i);

                String cod_aq = objeto.getString("cod_aq");

                String prot_site_aq = objeto.getString("prot_site_aq");
                String prot_usu_aq = objeto.getString("prot_usu_aq");
                String id_vi_aq = objeto.getString("id_vi_aq");
                String cod_cm_aq = objeto.getString("cod_cm_aq");
                String src_aq = objeto.getString("src_aq");
                String nome_orig_aq = objeto.getString("nome_orig_aq");
                String tm_arq_aq = objeto.getString("tm_arq_aq");
                String arq_aq = objeto.getString("arq_aq");
                String time_aq = objeto.getString("time_aq");


                String pasta_arqs_upload_ep = variaveis_app.pasta_arqs_upload_ep;

                //Copiando o Arquivo para o SD Card
                String extensao_arq = class_empredi.pegar_ext_arq_ep(src_aq);
                // Example: cod_aq "42" with src_aq "/x/foto.jpg" gives "42.jpg". This is the same
                // name the uploader later rebuilds from arq_aq.
                String arq_destino = cod_aq + extensao_arq;
                class_empredi.copiar_arq_ep(src_aq, pasta_arqs_upload_ep + arq_destino, true);

                //Salvando no Bando de Dados
                bd.execSQL("INSERT INTO maquinas_vi_cm_arq_ep (cod_aq, prot_site_aq, prot_usu_aq, nome_orig_aq, arq_aq, tm_arq_aq, id_vi_aq, cod_cm_aq, enviando_aq, sync_aq, sync_aq_aq, time_aq, excluido_aq)" +
                        " VALUES(?, ?, ?, ?, ?, ?, ?, ?, '0', '0', '0', ?, '0')",
                        new Object[]{cod_aq, prot_site_aq, prot_usu_aq, nome_orig_aq, arq_aq, tm_arq_aq, id_vi_aq, cod_cm_aq, time_aq});

            }

            // Closes the database and its helper, so this instance cannot run further queries.
            close_bd_ep();
        }
        catch (Exception e)
        {
            Log.i("SALVAR-ANEXOS", e.toString());
        }
    }

    //Fechar conexao com o Banco de Dados
    public void close_bd_ep()
    {
        // Both the handle and the helper are closed.
        bd.close();
        bd_config_app.close();
    }
}
