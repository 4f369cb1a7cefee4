package br.com.lanlenix.safecoreapi.estruturas.safemobile.smsvoice;

/**
 * SMS/voice token parameters. It covers authentication only, with a default janela_otp of 600 and
 * blocking after 3 consecutive failures.
 */
public class SMSMSVOICEPARMS {

	/**
	 * The unblock delay is hours plus minutes. For example, 2 and 15 give 135 minutes.
	 */
	public int
		maximo_erros = 3, // Número de tentativas de autenticação, **consecutivas** p. ex. se for configurado 5 e o usuário errá-las em seguida p. ex. más, qualquer tentativa de autenticação não será mais permitida, ou seja, o usuário será bloqueado.
		desb_aut_horas = 0, // Número de horas que o usuário ficará impossibilitado de autenticar-se após uma tentativa sem sucesso.
		desb_aut_minutos = 0, // Número de minutos que o usuário ficará impossibilitado de autenticar-se após uma tentativa sem sucesso. Se este parâmetro for zero, a autenticação nunca será permitida após uma tentativa de autenticação sem sucesso.
		janela_otp = 600; // Configuração de Janela de Autenticação. A Janela de Autenticação corresponde ao tempo de validade de um token OTP.
	public boolean
		expira_token = false, // Se escolhermos "True", o token será expirado quando a data de validade for atingida.
		desb_aut_dia = false; // Se escolhermos "True", o cartão permitirá novas tentativas de autenticação após um período de 24 horas.

}
