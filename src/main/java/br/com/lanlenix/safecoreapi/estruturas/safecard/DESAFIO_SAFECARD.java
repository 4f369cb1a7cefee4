package br.com.lanlenix.safecoreapi.estruturas.safecard;

/**
 * Card challenge. All three fields start as "" rather than null.
 */
public class DESAFIO_SAFECARD {

	public String
			coluna = "", // Nome da coluna a ser consultada na operação resposta_safecard.
			letra = "", // Letra solicitada na coluna especificada.
			teclado = ""; // Operação de resposta_safecard incluindo uma letra aleatória entre os números.
}
