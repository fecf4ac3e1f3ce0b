/*
 * Checks the pattern conversion and the file search against files in a temporary folder. Each
 * created file is a direct child of the root or of its "sub" folder.
 */
package fuentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuscardorFicherosTest {

    @Rule
    public TemporaryFolder temporal = new TemporaryFolder();

    @Test
    public void buscaPorPatronYSoloBajaSiSePide() throws Exception {
        String regex = BuscardorFicheros.dameRegex("*.txt");
        assertTrue("a.txt".matches(regex));
        // "*" may match nothing, so a bare ".txt" still fits.
        assertTrue(".txt".matches(regex));
        // matches needs the whole name to fit, so trailing text after ".txt" fails.
        assertFalse("a.txt.old".matches(regex));
        // The dot is quoted, so it must appear literally.
        assertFalse("atxt".matches(regex));
        assertFalse("a.log".matches(regex));

        File dir = temporal.getRoot();
        new File(dir, "sub").mkdir();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "b.log").createNewFile();
        new File(dir, "sub/c.txt").createNewFile();

        LinkedList<File> lista = new LinkedList<File>();
        // Without recursion, sub/c.txt is skipped and b.log fails the pattern.
        BuscardorFicheros.dameFicheros(dir.getPath(), regex, lista, false);
        assertEquals(Collections.singletonList(new File(dir, "a.txt")), lista);

        lista.clear();
        BuscardorFicheros.dameFicheros(dir.getPath(), regex, lista, true);
        assertEquals(2, lista.size());
        assertTrue(lista.contains(new File(dir, "sub/c.txt")));
    }
}
