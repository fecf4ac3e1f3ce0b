package fuentes;

import java.io.File;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class BuscardorFicheros {

    /**
     * Convierte un patron de nombre con comodines "*" (por ejemplo "*.txt") en una expresion
     * regular sobre el nombre completo; el resto de caracteres se toma literalmente.
     */
    public static String dameRegex(String patron) {

        StringBuilder regex = new StringBuilder();
        String[] partes = patron.split("\\*", -1);
        for (int i = 0; i < partes.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(partes[i]));
        }
        return regex.toString();
    }

    /**
     * Añade a lista un File por cada fichero de la carpeta ruta cuyo nombre cumple regex, bajando
     * a las subcarpetas si recursivo es true.
     */
    public static void dameFicheros(String ruta, String regex, LinkedList lista, boolean recursivo) {

        File[] ficheros = new File(ruta).listFiles();
        for (int i = 0; i < ficheros.length; i++) {
            if (ficheros[i].isDirectory()) {
                if (recursivo) {
                    dameFicheros(ficheros[i].getAbsolutePath(), regex, lista, recursivo);
                }
            } else if (ficheros[i].getName().matches(regex)) {
                lista.add(ficheros[i]);
            }
        }
    }
}
