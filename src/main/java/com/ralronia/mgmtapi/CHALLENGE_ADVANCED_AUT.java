/*
 * Holds one public string field, set to empty rather than null on construction.
 */
package com.ralronia.mgmtapi;

public class CHALLENGE_ADVANCED_AUT {
    public String challenge_advanced_aut;
    public CHALLENGE_ADVANCED_AUT() {
        challenge_advanced_aut = "";
    }
}
