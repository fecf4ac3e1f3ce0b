/*
 * Collects LexNET applet and WebSigner log files from the user's home folder into a timestamped
 * hidden folder under the working directory, then zips that folder and deletes it. main runs the
 * steps in a fixed order. inicializar clears any leftover zip and folder and recreates the root
 * folder. logsAppletLexnet and logsWebSigner each create one subfolder under that root and copy
 * files into it through cp. Last, comprimirDirectorio either zips the tree or, when no file was
 * copied, deletes the empty tree and shows an error dialog. Every path comes from static fields
 * whose timestamp is fixed once, when the class loads, so all steps of one run use the same folder
 * and zip name.
 */
package fuentes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class ObtenerLogApplet {

    /**
     * This field is declared before CARPETA_DESTINO_LOGS because static fields are initialised in
     * textual order. Its pattern gives folder names of the form LOGS_LexNET_yyyy_MM_dd_HH_mm_ss.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

    private static String NAME_LOG_APPLET = "lexnetApplet.log";

    /**
     * This is a wildcard pattern, not a regular expression; BuscardorFicheros.dameRegex converts
     * it before the WebSigner folders are searched.
     */
    private static String NAME_LOG_WEBSIGNER = "*.txt";

    private static String NAME_DIR_WEBSIGNER = "WebSigner";
    
    /**
     * Joins the applet log name to its rotation index, as in lexnetApplet.log.3.
     */
    private static String SUF_LOG_APPLET = ".";

    /**
     * A leading dot hides a file or folder by convention on Unix-like systems. It marks both the
     * applet's log in the home folder and the working folder built here.
     */
    private static String OCULTO = ".";

    private static String EXT_ZIP = ".zip";

    // nombre de la carpeta de destino con la fecha del sistema
    private static String CARPETA_DESTINO_LOGS = "LOGS_LexNET_" + df.format(new Date());

    /**
     * This is a relative path, so it resolves against user.dir, the same place that
     * comprimirDirectorio and cp address with absolute paths. It is created with mkdir, which
     * makes only one level, so the root from inicializar must already exist.
     */
    private static String CARPETA_DESTINO_LOG_APPLET = OCULTO + CARPETA_DESTINO_LOGS + File.separator
            + "LOGS_APPLET";

    /**
     * Both WebSigner source folders copy into this one target, and renombrarLogWebSigner keeps
     * their files from overwriting each other.
     */
    private static String CARPETA_DESTINO_WEBSIGNER = OCULTO + CARPETA_DESTINO_LOGS + File.separator
            + "LOGS_WEBSIGNER";

    /**
     * comprimirDirectorio shows this text when no log file was collected.
     */
    private static String ERROR_INST_APPLET_DESCRIP = "EL APPLET NO SE HA INSTALADO CORRECTAMENTE";

    private static String ERROR_INST_APPLET_TITLE = "OBTENCION DE LOGS LEXNET APPLET";

    public static void main(String[] args) {

        System.out.println("Inicio main()");

        try {

            // The order matters: the root folder must exist before the two copy steps create
            // subfolders in it, and compression must run last because it deletes the folder.
            inicializar();
            logsAppletLexnet();
            logsWebSigner();
            comprimirDirectorio();

        } catch (Exception e) {

            System.out.println("Error en main " + e);
        }

        System.out.println("Fin main()");
    }
    
    public static void inicializar(){
    	
    	System.out.println("Inicio inicializar()");
    	try {
    		
    		//borramos por si acaso ya existen
    		File f = new File (CARPETA_DESTINO_LOGS + EXT_ZIP);
    		// A delete that fails is only printed, and the run continues.
    		if (f.exists() && !f.delete()){
   				System.out.println("Error al eliminar el fichero  " + f.getName());
   			}
    		
    		File f1 = new File (OCULTO + CARPETA_DESTINO_LOGS );
    		if (f1.exists()){
    			FileUtils.deleteDirectory(f1);
   			}
    		f1 = new File (OCULTO + CARPETA_DESTINO_LOGS );
    		// The exists check covers the case where deleteDirectory left the folder in place. A
    		// single mkdir is enough here because the parent is the working directory itself.
    		if (!f1.exists() && !f1.mkdir()){    			
    			System.out.println("Error al crear carpeta de destino. " + OCULTO + CARPETA_DESTINO_LOGS);			
    		}			
    	}catch (Exception e) {
    		System.out.println("Error en inicializar() " + e);
		}  
    	System.out.println("Fin inicializar()");
    }

    public static void comprimirDirectorio() {

        System.out.println("Inicio comprimirDirectorio ()");

        File fichACompri = new File(System.getProperty("user.dir") + File.separator + OCULTO
                + CARPETA_DESTINO_LOGS);
        System.out.println("Tamaño : " + fichACompri.length());
            
        Zipear c = new Zipear(fichACompri, System.getProperty("user.dir") + File.separator + CARPETA_DESTINO_LOGS + EXT_ZIP);

        try {
        	System.out.println("Tamaño : " + fichACompri.length());
        	
        	//Si existe algún fichero de log dentro del directorio entonces lo zipeamos    
            if(tamanoDirectorio(fichACompri) > 0){
        		// This branch is taken when tamanoDirectorio finds at least one file anywhere in
        		// the tree. Empty subfolders add nothing, so a run that copied no logs goes to the
        		// else branch.
        		c.compress();
                // This runs only after compress returns; if compress throws, the catch skips this
                // line and the folder stays on disk.
                FileUtils.deleteDirectory(fichACompri);
        	}
            else {
            	FileUtils.deleteDirectory(fichACompri);
            	// The dialog's return value is ignored, and the call blocks until the user closes
            	// it. Both branches delete the working folder.
            	JOptionPane.showConfirmDialog(null, ERROR_INST_APPLET_DESCRIP, ERROR_INST_APPLET_TITLE, JOptionPane.DEFAULT_OPTION);
            }
            
        } catch (Exception e) {
        	System.out.println("Error comprimiento los ficheros ");
        	e.printStackTrace();
        }       
        
		System.out.println("Fin comprimirDirectorio ()");
    }

    public static void logsAppletLexnet() {

        System.out.println("Inicio logsAppletLexnet() ");

        try {

            // debemos de crear la carpeta destino
            File dirDestLogApp = new File(CARPETA_DESTINO_LOG_APPLET);
            
            if (!dirDestLogApp.exists() && !dirDestLogApp.mkdir()){
    			System.out.println("Error al crear carpeta de destino. " + CARPETA_DESTINO_LOG_APPLET);			
    		}
            
            // el fichero lexnetApplet.log puede tener una parte numerica:
            // lexnetApplet.log, lexnetApplet.log.1 ... lexnetApplet.log.5
            for (int i = 0; i <= 5; i++) {

                // Index 0 is the base file, with no suffix. For i = 3 the source is
                // ~/.lexnetApplet.log.3 and the copy is
                // <user.dir>/.LOGS_LexNET_<stamp>/LOGS_APPLET/lexnetApplet.log.3, without the
                // leading dot. Missing indices are skipped, but an IOException from cp exits
                // through the outer catch, so later indices are not copied.
                if (new File(System.getProperty("user.home") + File.separator + OCULTO
                        + NAME_LOG_APPLET + (i==0? "" : SUF_LOG_APPLET) + (i==0? "" : i))
                        .exists()) {
                    // cp(origen,destino)
                    cp(System.getProperty("user.home") + File.separator + OCULTO
                            + NAME_LOG_APPLET + (i==0? "" : SUF_LOG_APPLET) + (i==0? "" : i),
                            System.getProperty("user.dir")
                            + File.separator + CARPETA_DESTINO_LOG_APPLET
                            + File.separator + NAME_LOG_APPLET + (i==0? "" : SUF_LOG_APPLET) + (i==0? "" : i));
                } 
            }
        } catch (IOException ioE) {
            System.err.println("Error logsAppletLexnet (). " + ioE.getMessage());
        } catch (ArrayIndexOutOfBoundsException OE) {
            System.out.println("Sintaxis incorrecta logsAppletLexnet (). " + OE);
        }

        System.out.println("Fin logsAppletLexnet() ");

    }

    public static void logsWebSigner() {

        System.out.println("Inicio logsWebSigner() ");

        try {

            // debemos de crear la carpeta destino
            File dirDest = new File(CARPETA_DESTINO_WEBSIGNER);
            if (!dirDest.exists() && !dirDest.mkdir()){
    			System.out.println("Error al crear carpeta de destino. " + CARPETA_DESTINO_WEBSIGNER);			
    		}
                
            File dirOri = new File(System.getProperty("user.home") + File.separator
                    + NAME_DIR_WEBSIGNER);
            // se recogen los logs de la carpeta normal y de la oculta del WebSigner
            if (dirOri.exists()) {
                copiarLogsWebSignerADestino(dirOri, dirDest);
            }

            // The hidden folder is read second, into the same dirDest; its renamed files start
            // with WebSigner, so they do not clash with the plain folder's copies.
            File dirOriOculto = new File(System.getProperty("user.home") + File.separator + OCULTO
                    + NAME_DIR_WEBSIGNER);
            if (dirOriOculto.exists()) {
                copiarLogsWebSignerADestino(dirOriOculto, dirDest);
            }

        } catch (IOException ioE) {
            System.err.println("Error en logsWebSigner() " + ioE.getMessage());
        } catch (ArrayIndexOutOfBoundsException OE) {
            System.out.println("Sintaxis incorrecta en logsWebSigner() " + OE);
        }
        System.out.println("Fin logsWebSigner() ");
    }

    public static void copiarLogsWebSignerADestino(File dirOri, File dirDest) throws IOException {

        System.out.println("Inicio copiarLogsWebSignerADestino() ");

        // This raw list is filled by dameFicheros with the matching files, and each element is
        // cast back to File below.
        LinkedList logs = new LinkedList();
        // Any failure here is caught and logged, so one WebSigner folder failing does not stop the
        // other from being copied, and one file failing does not stop the rest of its folder.
        try {

            // busco los ficheros de log dentro del directorio de origen
            BuscardorFicheros.dameFicheros(dirOri.getAbsolutePath(),
                    BuscardorFicheros.dameRegex(NAME_LOG_WEBSIGNER), logs, true);

            for (int i = 0; i < logs.size(); i++) {
                // un fichero que no se puede copiar no impide copiar los siguientes
                try {
                    // renombrarLogWebSigner is called a second time for the log message; it
                    // depends only on the file's path and user.home, so both calls give the same
                    // name.
                    cp(((File) logs.get(i)).getAbsolutePath(),
                            dirDest.getPath() + File.separator
                            + renombrarLogWebSigner((File) logs.get(i)));
                    System.out.println("Copiando Fichero " + ((File) logs.get(i)).getAbsolutePath()
                            + " a " + dirDest.getPath() + File.separator + renombrarLogWebSigner((File) logs.get(i)));
                } catch (IOException ioE) {
                    System.out.println("Error al copiar el fichero " + ((File) logs.get(i)).getAbsolutePath() + " " + ioE);
                }
            }

        } catch (Exception e) {
            System.out.println("Error A buscar logs de WebSigner en " + dirOri.getAbsolutePath());
        }
        System.out.println("Fin copiarLogsWebSignerADestino() ");
    }

    /**
     * Builds a flat name from the file's path below the WebSigner folder, so files in different
     * subfolders do not clash. For "~/WebSigner/logs/a.txt": removing the base gives
     * "/logs/a.txt", removing the name gives "/logs/", and swapping separators gives "_logs_", so
     * the result is "_logs_a.txt". A file directly in the folder becomes "_a.txt". For the hidden
     * folder only "~/." is removed, so "~/.WebSigner/logs/a.txt" becomes "WebSigner_logs_a.txt" and
     * does not overwrite the plain folder's copy.
     */
    public static String renombrarLogWebSigner(File fichero) {
        System.out.println("Inicio renombrarLogWebSigner() " + fichero.getAbsolutePath());

        String rename = fichero.getName();
        boolean OrigenWebSignerOculto = false;
        try {
            // Picks which base prefix to strip: "~/." for the hidden folder or "~/WebSigner".
            OrigenWebSignerOculto = fichero.getAbsolutePath()
                    .contains(OCULTO + NAME_DIR_WEBSIGNER);

            // String.replace works on literal text rather than regular expressions, so a backslash
            // separator on Windows needs no escaping.
            rename = fichero
                    .getAbsolutePath()
                    .replace(
                    		System.getProperty("user.home")
                            + File.separator + (OrigenWebSignerOculto ? OCULTO
                            : NAME_DIR_WEBSIGNER), "").replace(fichero.getName(),
                    "").replace(File.separator, "_");

        } catch (Exception e) {
            System.out.println("Error al obtener nuevo nombre de logs de WebSigner en " + fichero.getAbsolutePath());
        }

        System.out.println("Fin renombrarLogWebSigner() " + fichero.getAbsolutePath()
                + " rename a " + rename + fichero.getName());
        return rename + fichero.getName();
    }

    public static void cp(String archivoOrigen, String archivoDestino) throws IOException {

        System.out.println("Inicio cp(" + archivoOrigen + "," + archivoDestino + ") ");

        // The streams are declared outside the try so that finally can close whichever ones were
        // opened, including the input when the output could not be created.
        FileInputStream copiarDesde = null;
        FileOutputStream copiarA = null;

        try {

            copiarDesde = new FileInputStream(archivoOrigen);
            // FileOutputStream truncates an existing destination, so copying again overwrites the
            // file rather than appending to it.
            copiarA = new FileOutputStream(archivoDestino);

            byte[] buffer = new byte[4096];
            int lecturaBytes;

            // read returns the number of bytes actually filled, which can be below 4096 for the
            // last chunk, so only that many are written; -1 marks the end of the file.
            while ((lecturaBytes = copiarDesde.read(buffer)) != -1) {
                copiarA.write(buffer, 0, lecturaBytes);
            }

            System.out.println("El archivo se ha copiado correctamente.");

        } finally {
            // cierro streams
            if (copiarDesde != null) {
                try {
                    // An error closing the input is ignored silently, while an error closing the
                    // output is printed.
                    copiarDesde.close();
                } catch (IOException e) {
                }
            }
            if (copiarA != null) {
                try {
                    copiarA.close();
                } catch (IOException IOE) {
                    System.out.println("Error IO " + IOE);
                }
            }
        }

        System.out.println("Fin cp(" + archivoOrigen + "," + archivoDestino + ") ");

    }

    /**
     * Sums the character lengths of file names, descending into subfolders; comprimirDirectorio
     * only tests whether the result is above zero. A tree whose folders hold no files gives 0. If
     * fichero cannot be listed, list() returns null and the loop throws a NullPointerException,
     * which comprimirDirectorio's catch reports.
     */
    public static long tamanoDirectorio(File fichero) {

        String[] listaArchivos = fichero.list();
        long tamanototal = 0;
        for (int i = 0; i < listaArchivos.length; i++) {
            if (fichero.isDirectory()) {
                String[] directorio = fichero.list();
                for (int x = 0; x < directorio.length; x++) {
                    File f = new File(fichero.getPath() + File.separator + directorio[x]);
                    if (!f.isDirectory()) {
                        tamanototal += directorio[x].length();
                    } else {
                        tamanototal += tamanoDirectorio(f);
                    }
                }
            } else {
                tamanototal += listaArchivos[i].length();
            }
        }
        
        System.out.println("El tamaño de " + fichero.getName() + ": " + tamanototal + " kb.");
		return tamanototal;      
    }

}
