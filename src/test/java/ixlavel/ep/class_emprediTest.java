package ixlavel.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class class_emprediTest
{
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void textos()
    {
        assertEquals("a\\\\b\\nc\\rd\\0e\\'f", class_empredi.escapa_caracteres_ep("a\\b\nc\rd\0e'f"));
        assertEquals("d''agua", class_empredi.escapa_caracteres_sqlite_ep("d'agua"));
        assertEquals("11987", class_empredi.somente_nr_ep("(11) 98-7"));
        assertEquals(".jpg", class_empredi.pegar_ext_arq_ep("/a.b/foto.jpg"));
        assertEquals("\u00c3\u00a9", class_empredi.utf8_encode_ep("\u00e9"));
        assertEquals("", class_empredi.utf8_encode_ep(null));
    }

    @Test
    public void copiar_e_mover() throws Exception
    {
        File origem = pasta.newFile("origem.txt");
        Files.write(origem.toPath(), "conteudo".getBytes("UTF-8"));
        File copia = new File(pasta.getRoot(), "copia.txt");
        File movido = new File(pasta.getRoot(), "movido.txt");

        class_empredi.copiar_arq_ep(origem.getPath(), copia.getPath(), false);
        assertEquals("conteudo", new String(Files.readAllBytes(copia.toPath()), "UTF-8"));
        assertEquals("conteudo", new String(Files.readAllBytes(origem.toPath()), "UTF-8"));

        class_empredi.copiar_arq_ep(origem.getPath(), movido.getPath(), true);
        assertEquals("conteudo", new String(Files.readAllBytes(movido.toPath()), "UTF-8"));
        assertFalse(origem.exists());
    }
}
