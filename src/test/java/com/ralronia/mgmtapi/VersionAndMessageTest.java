package com.ralronia.mgmtapi;

import br.com.lanlenix.safecoreapi.SafeCOREAPI;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionAndMessageTest {

    @Test
    void versionComesFromTheNativeLibrary() {
        String version = RalroniaMgmtAPI.RalroniaMgmtAPIVersion();
        assertTrue(version.contains("stand-in"), version);
        assertEquals(version, SafeCOREAPI.BRTVersaoSafeCORE());
        assertEquals(version, SafeCOREAPI.BRTSafeCOREVersion());
    }

    @Test
    void errorMessagesByLanguage() {
        assertEquals("Token blocked", RalroniaMgmtAPI.RalroniaErrorMessage(3, RalroniaMgmtAPI.LANG_ENGLISH));
        assertEquals("Token bloqueado", RalroniaMgmtAPI.RalroniaErrorMessage(3, RalroniaMgmtAPI.LANG_PORTUGUESE));
        assertEquals("Ventana de sincronizacion invalida", SafeCOREAPI.BRTErrorMessage(61, RalroniaMgmtAPI.LANG_SPANISH));
        assertEquals(SafeCOREAPI.BRTErrorMessage(5, RalroniaMgmtAPI.LANG_PORTUGUESE), SafeCOREAPI.BRTMensagemErro(5));
        assertNotEquals(SafeCOREAPI.BRTMensagemErro(5), SafeCOREAPI.BRTErrorMessage(5, RalroniaMgmtAPI.LANG_ENGLISH));
        assertEquals("Unknown error (999)", RalroniaMgmtAPI.RalroniaErrorMessage(999, RalroniaMgmtAPI.LANG_ENGLISH));
    }
}
