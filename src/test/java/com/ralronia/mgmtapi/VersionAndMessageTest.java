/*
 * Checks the version and error-message calls of RalroniaMgmtAPI and SafeCOREAPI. Both APIs must
 * report one version string, both inside this JVM and in a child JVM started without
 * jna.library.path. In that child JVM the classes run from a copied folder whose path contains a
 * space. Error messages are looked up by code and language, and an unknown code gets a generic
 * text.
 */
package com.ralronia.mgmtapi;

import br.com.lanlenix.safecoreapi.SafeCOREAPI;
import com.DLL_FORLDER;
import com.sun.jna.Native;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionAndMessageTest {

    @Test
    void versionComesFromTheNativeLibrary() {
        String version = RalroniaMgmtAPI.RalroniaMgmtAPIVersion();
        assertTrue(version.contains("stand-in"), version);
        // Both SafeCOREAPI version methods must return the same text as the Ralronia call.
        assertEquals(version, SafeCOREAPI.BRTVersaoSafeCORE());
        assertEquals(version, SafeCOREAPI.BRTSafeCOREVersion());
    }

    /** Loads the library that lies beside the classes, from a folder whose path has a space. */
    @Test
    void libraryBesideTheClassesInAFolderWithASpace(@TempDir Path temp) throws Exception {
        Path built = location(DLL_FORLDER.class);
        Path classes = Files.createDirectories(temp.resolve("with space")).resolve("classes");
        // Files.walk visits the root first; its relativized path is empty, so the first copy
        // creates the classes folder itself, and pre-order makes each directory exist before its
        // files are copied.
        try (Stream<Path> files = Files.walk(built)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, classes.resolve(built.relativize(file).toString()));
            }
        }
        // The loader looks for datablinkmgmtapi.dll there and loads the path without the extension.
        Path library = Paths.get(System.getProperty("jna.library.path"), System.mapLibraryName("datablinkmgmtapi"));
        // Copied under both names, so the loader finds the file whether or not it strips the
        // extension.
        Files.copy(library, classes.resolve("datablinkmgmtapi.dll"));
        Files.copy(library, classes.resolve("datablinkmgmtapi"));

        Path out = temp.resolve("out");
        // The child gets the copied classes, JNA, and the test classes (for Versions), but no
        // jna.library.path, so the library must be found beside the classes.
        String classPath = classes + File.pathSeparator + location(Native.class) + File.pathSeparator + location(Versions.class);
        Process java = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, Versions.class.getName()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // A non-zero exit fails with the child's merged stdout and stderr as the message.
        assertEquals(0, java.waitFor(), new String(Files.readAllBytes(out)));
        String version = RalroniaMgmtAPI.RalroniaMgmtAPIVersion();
        assertEquals(Arrays.asList(version, version), Files.readAllLines(out));
    }

    private static Path location(Class<?> type) throws Exception {
        // Going through toURI decodes escapes such as %20, so the path with a space resolves.
        return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** Run in a new JVM without jna.library.path. */
    static class Versions {
        public static void main(String[] args) {
            System.out.println(RalroniaMgmtAPI.RalroniaMgmtAPIVersion());
            System.out.println(SafeCOREAPI.BRTSafeCOREVersion());
        }
    }

    @Test
    void errorMessagesByLanguage() {
        assertEquals("Token blocked", RalroniaMgmtAPI.RalroniaErrorMessage(3, RalroniaMgmtAPI.LANG_ENGLISH));
        assertEquals("Token bloqueado", RalroniaMgmtAPI.RalroniaErrorMessage(3, RalroniaMgmtAPI.LANG_PORTUGUESE));
        assertEquals("Ventana de sincronizacion invalida", SafeCOREAPI.BRTErrorMessage(61, RalroniaMgmtAPI.LANG_SPANISH));
        // BRTMensagemErro with no language gives the Portuguese text, which must differ from the
        // English one.
        assertEquals(SafeCOREAPI.BRTErrorMessage(5, RalroniaMgmtAPI.LANG_PORTUGUESE), SafeCOREAPI.BRTMensagemErro(5));
        assertNotEquals(SafeCOREAPI.BRTMensagemErro(5), SafeCOREAPI.BRTErrorMessage(5, RalroniaMgmtAPI.LANG_ENGLISH));
        // An unknown code yields a generic English text carrying the code.
        assertEquals("Unknown error (999)", RalroniaMgmtAPI.RalroniaErrorMessage(999, RalroniaMgmtAPI.LANG_ENGLISH));
    }
}
