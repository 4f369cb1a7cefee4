package br.com.lanlenix.safecoreapi.structures.safesignature;

/**
 * Holds the bit sequence to sign; it starts as "" rather than null.
 */
public class COMAND {
    /** bits_sequence to be signed*/
    public String bits_sequence;
    /** Constructor*/
    public COMAND (){
            bits_sequence="";
        }
}
