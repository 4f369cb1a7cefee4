package br.com.lanlenix.safecoreapi.estruturas.safesignature;

/**
 * Each character is one second of LED, so "101" means on, off, on over three seconds.
 */
public class COMANDO_PISCAGEM {

	public String
    sequencia_bits_piscagem = ""; // É uma sequência de zeros (0) e uns (1) para comandar a piscagem da LED do dispositivo, onde se dará em modo de "piscadas" de um segundo. Um (1) significa com luz, e zero (0) significa sem luz.
}
