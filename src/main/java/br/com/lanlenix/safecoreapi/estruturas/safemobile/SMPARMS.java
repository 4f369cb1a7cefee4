package br.com.lanlenix.safecoreapi.estruturas.safemobile;

/**
 * Mobile token parameters. janela_assinatura defaults to twice janela_otp, 1200 against 600, and
 * janela_aut_avancada defaults to the same 600.
 */
public class SMPARMS {

	/**
	 * maximo_erros counts authentication and signature failures alike. With 3, the third
	 * consecutive failure blocks the user.
	 */
	public int
        maximo_erros = 3, // Número de tentativas de autenticação ou assinatura, **consecutivas** p. ex. se for configurado 5 e o usuário errá-las em seguida p. ex. más, qualquer tentativa de autenticação não será mais permitida, ou seja, o usuário será bloqueado.
            desb_aut_horas = 0, // Número de horas que o usuário ficará impossibilitado de autenticar-se após uma tentativa sem sucesso.
            desb_aut_minutos = 0, // Número de minutos que o usuário ficará impossibilitado de autenticar-se após uma tentativa sem sucesso. Se este parâmetro for zero, a autenticação nunca será permitida após uma tentativa de autenticação sem sucesso.
            janela_otp = 600, // Configuração de Janela de Autenticação. A Janela de Autenticação corresponde ao tempo de validade de um token OTP.
            janela_assinatura = 1200, // Janela taxa de assinatura é utilizada na consulta e sincronização.
            janela_aut_avancada = 600, // Janela de sincronização da autenticação avançada é utilizada na consulta e sincronização.
            utilizar_fuso = 0; // Se desejar que o OTP seja baseado no fuso de data e hora do cliente, poderá definir o fuso aqui e será configurado no aplicativo e sincronizado futuramente.
    /**
     * Both flags default to false, so tokens do not expire by date and no 24-hour unblock applies.
     */
    public boolean
        expira_token = false, // Se escolhermos "True", o token será expirado quando a data de validade for atingida.
            desb_aut_dia = false; // Se escolhermos "True", o cartão permitirá novas tentativas de autenticação após um período de 24 horas.
}
