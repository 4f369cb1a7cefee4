package br.com.lanlenix.safecoreapi.estruturas.safecard;

/**
 * Card parameters. By default the user is blocked after 3 consecutive failures, and the card uses
 * letter challenges on a 3 by 3 card.
 */
public class SCPARMS {

	/**
	 * modo_autenticacao should be only 0 or 1, but the int type does not enforce it. The 4-digit
	 * tamanho_otp is set even though the default mode is 0.
	 */
	public int
        maximo_erros = 3, // Número de falhas de autenticação para a senha do usuário responsável.
        desb_aut_horas = 0, // Número de horas para que o sistema desbloqueie uma autenticação bloqueada.
        desb_aut_minutos = 0, // Número de minutos para que o sistema desbloqueie uma autenticação bloqueada.
        tamanho_otp = 4, // Número de dígitos em OTP de autenticação esperada.
        modo_autenticacao = 0, // Formato esperado de autenticação, sendo:
        // 1 - OTP
        // 0 - Desafio com Letra.
        amb_colunas = 3, // Número de colunas do cartão.
        amb_letras = 3; // Número de letras do cartão.
	public boolean
        expira_token = false, // Se escolhermos "True", o token será expirado quando a data de validade for atingida.
        desb_aut_dia = false; // Se escolhermos "True", o cartão permitirá novas tentativas de autenticação após um período de 24 horas.
}
