/*
 * Opens the SQLite database that holds attachment records. On creation it builds the
 * maquinas_vi_cm_arq_ep table and an index on cod_cm_aq; when the version changes it discards the
 * table and rebuilds it.
 */
package ixlavel.ep;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Classe criada para auxilio na criação do banco de dados
 */
public class bd_config_app extends SQLiteOpenHelper {

    private static final String nome_bd = "webgestao_bd_app_ep";
    /**
     * Raising this value makes devices with an older database run onUpgrade, which deletes every
     * stored row.
     */
    private static final int versao_bd = 2;

    public bd_config_app(Context context) {
        super(context, nome_bd, null, versao_bd);
    }

    @Override
    public void onCreate(SQLiteDatabase sql) {
        // Tabela de anexos; enviando, sync e excluido guardam 0 ou 1
        sql.execSQL("CREATE TABLE IF NOT EXISTS maquinas_vi_cm_arq_ep (_id_aq_app INTEGER PRIMARY KEY AUTOINCREMENT, id_aq INTEGER, cod_aq TEXT, prot_site_aq TEXT, prot_usu_aq TEXT, id_vi_aq INTEGER, cod_cm_aq TEXT, nome_orig_aq TEXT, arq_aq TEXT, tm_arq_aq INTEGER, time_aq NUMERIC, enviando_aq INTEGER, sync_aq INTEGER, sync_aq_aq INTEGER, excluido_aq INTEGER)");
        // Speeds up lookups of attachments by cod_cm_aq.
        sql.execSQL("CREATE INDEX IF NOT EXISTS cod_cm_aq ON maquinas_vi_cm_arq_ep (cod_cm_aq)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sql, int oldVersao, int newVersao) {
        // Data is not migrated; dropping the table also drops its index, and onCreate then
        // recreates both empty.
        sql.execSQL("DROP TABLE IF EXISTS maquinas_vi_cm_arq_ep");

        /**
         * Criando tabelas novamente
         * */
        onCreate(sql);
    }
}
