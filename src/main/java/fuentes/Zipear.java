/*
 * Packs every regular file found under a directory into one zip archive. compress opens the output
 * file and hands the stream to anadirDirectorio. That method recurses through subfolders, adding
 * each folder name plus "/" to the entry prefix. The stream is closed afterwards even if the walk
 * fails. Empty folders add no entry.
 */
package fuentes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipear {

    private File directorio;

    private String ficheroZip;

    public Zipear(File directorio, String ficheroZip) {
        this.directorio = directorio;
        this.ficheroZip = ficheroZip;
    }

    /**
     * Escribe en ficheroZip todos los ficheros que hay bajo directorio, cada uno con su ruta
     * relativa a directorio separada por "/".
     */
    public void compress() throws IOException {

        System.out.println("Inicio compress() " + ficheroZip);

        // The archive is created or overwritten here, before any file is read.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ficheroZip));
        try {
            anadirDirectorio(zip, directorio, "");
        } finally {
            zip.close();
        }

        System.out.println("Fin compress() " + ficheroZip);
    }

    private void anadirDirectorio(ZipOutputStream zip, File carpeta, String prefijo) throws IOException {

        File[] ficheros = carpeta.listFiles();
        for (int i = 0; i < ficheros.length; i++) {
            if (ficheros[i].isDirectory()) {
                // For example, file b.txt inside folder logs becomes the entry "logs/b.txt".
                anadirDirectorio(zip, ficheros[i], prefijo + ficheros[i].getName() + "/");
                continue;
            }
            zip.putNextEntry(new ZipEntry(prefijo + ficheros[i].getName()));
            // Copies the file's bytes into the entry just opened; the zip stream itself stays
            // open.
            Files.copy(ficheros[i].toPath(), zip);
            zip.closeEntry();
        }
    }
}
