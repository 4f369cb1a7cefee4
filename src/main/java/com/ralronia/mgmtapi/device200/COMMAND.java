package com.ralronia.mgmtapi.device200;

/**
 * Holds the bit sequence to sign; it starts as "" rather than null.
 */
public class COMMAND {
    /** bits_sequence to be signed*/
    public String bits_sequence;
    /** Constructor*/
    public COMMAND (){
            bits_sequence="";
        }
}
