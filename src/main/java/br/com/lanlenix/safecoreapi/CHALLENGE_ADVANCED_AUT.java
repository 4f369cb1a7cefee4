package br.com.lanlenix.safecoreapi;

/**
 * Holds one challenge string in a public field. It starts as "" rather than null.
 */
public class CHALLENGE_ADVANCED_AUT {

	public String
			challenge_advanced_aut = ""; // Desafio de advanced authentication.
}
