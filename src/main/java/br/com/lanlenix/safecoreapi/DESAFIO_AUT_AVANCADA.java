package br.com.lanlenix.safecoreapi;

/**
 * Holds one challenge string in a public field. It starts as "" rather than null.
 */
public class DESAFIO_AUT_AVANCADA {

	public String
			desafio_aut_avancada = ""; // Desafio de autenticação avançada.
}
