/*
 * Runs ObtenerLogApplet.main with user.home pointed at a temporary folder. Each test first writes
 * fake log files there, then reads the resulting zip from the working directory. The zip and
 * hidden folder names come from the class's CARPETA_DESTINO_LOGS constant. Every test also checks
 * that the hidden work folder is gone afterwards.
 */
package fuentes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Pruebas a traves de main, como lo arrancan los usuarios: la carpeta de trabajo es la que fija
 * surefire en el pom y la carpeta personal es una de prueba.
 */
public class ObtenerLogAppletTest {

    @Rule
    public TemporaryFolder temporal = new TemporaryFolder();

    private File home;

    private File zip;

    private File carpetaOculta;

    @Before
    public void preparar() throws Exception {
        home = temporal.getRoot();
        // This must be set before main runs, so that main reads the fake files instead of the real
        // personal folder.
        System.setProperty("user.home", home.getPath());
        // getDeclaredField with setAccessible reads the field even if it is not public; get(null)
        // works because the field is read as static.
        Field campo = ObtenerLogApplet.class.getDeclaredField("CARPETA_DESTINO_LOGS");
        campo.setAccessible(true);
        String carpeta = (String) campo.get(null);
        // The zip is expected in the working directory, named after the constant plus ".zip".
        zip = new File(System.getProperty("user.dir"), carpeta + ".zip");
        carpetaOculta = new File(System.getProperty("user.dir"), "." + carpeta);
    }

    /**
     * Creates missing parent folders and returns the written bytes so they can be compared with
     * the zip entries.
     */
    private byte[] escribir(String ruta, String contenido) throws Exception {
        File f = new File(home, ruta);
        f.getParentFile().mkdirs();
        FileUtils.writeStringToFile(f, contenido, "UTF-8");
        return contenido.getBytes("UTF-8");
    }

    private Map<String, byte[]> leerZip() throws Exception {
        // A TreeMap keeps the entry names sorted, so keySet().toString() gives a fixed order for
        // the assertions.
        Map<String, byte[]> entradas = new TreeMap<String, byte[]>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // readAllBytes reads only up to the end of the current entry, because
                // ZipInputStream reports end of stream at each entry boundary.
                entradas.put(e.getName(), in.readAllBytes());
            }
        } finally {
            in.close();
        }
        return entradas;
    }

    @Test
    public void recogeLosLogsDelApplet() throws Exception {
        byte[] log = escribir(".lexnetApplet.log", "principal");
        byte[] log1 = escribir(".lexnetApplet.log.1", "uno");
        byte[] log5 = escribir(".lexnetApplet.log.5", "cinco");

        ObtenerLogApplet.main(new String[0]);

        Map<String, byte[]> entradas = leerZip();
        // The leading dot of each log name is expected to be dropped in the archive.
        assertEquals("[LOGS_APPLET/lexnetApplet.log, LOGS_APPLET/lexnetApplet.log.1, LOGS_APPLET/lexnetApplet.log.5]",
                entradas.keySet().toString());
        assertArrayEquals(log, entradas.get("LOGS_APPLET/lexnetApplet.log"));
        assertArrayEquals(log1, entradas.get("LOGS_APPLET/lexnetApplet.log.1"));
        assertArrayEquals(log5, entradas.get("LOGS_APPLET/lexnetApplet.log.5"));
        assertFalse(carpetaOculta.exists());
    }

    @Test
    public void recogeLosLogsDeWebSigner() throws Exception {
        byte[] a = escribir("WebSigner/a.txt", "a");
        byte[] b = escribir("WebSigner/logs/b.txt", "b");
        // This ".log" file is expected to be left out of the archive.
        escribir("WebSigner/notas.log", "notas");
        byte[] c = escribir(".WebSigner/c.txt", "c");

        ObtenerLogApplet.main(new String[0]);

        Map<String, byte[]> entradas = leerZip();
        // Slashes in a path under WebSigner become "_", so logs/b.txt turns into "_logs_b.txt".
        // Files under .WebSigner get a "WebSigner_" prefix instead. "W" (0x57) sorts before "_"
        // (0x5F), so WebSigner_c.txt comes first.
        assertEquals("[LOGS_WEBSIGNER/WebSigner_c.txt, LOGS_WEBSIGNER/_a.txt, LOGS_WEBSIGNER/_logs_b.txt]",
                entradas.keySet().toString());
        assertArrayEquals(a, entradas.get("LOGS_WEBSIGNER/_a.txt"));
        assertArrayEquals(b, entradas.get("LOGS_WEBSIGNER/_logs_b.txt"));
        assertArrayEquals(c, entradas.get("LOGS_WEBSIGNER/WebSigner_c.txt"));
        assertFalse(carpetaOculta.exists());
    }

    @Test
    public void sinLogsNoDejaNada() throws Exception {
        // With no log files, main is expected to create no zip at all.
        ObtenerLogApplet.main(new String[0]);

        assertFalse(zip.exists());
        assertFalse(carpetaOculta.exists());
    }
}
