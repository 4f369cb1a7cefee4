package br.com.lanlenix.safecoreapi.estruturas.safemobile.ipt;

/**
 * iPhone token state. It has separate authentication and signature counters, but no challenge or
 * response sizes.
 */
public class SAFEMOBILE_IPT_INFO {

	public String
			serie = "", // Número de série do SafeMobile para iphone.
			data_expiracao = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
			data_ativacao = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
			data_bloqueio = "", // - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
			ult_aut_sucesso = "", // Data da última autenticação com sucesso - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
			ult_aut_erro = "", // Data da última autenticação com erro - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
			ult_ass_sucesso = "", // Data da última assinatura com sucesso - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
			ult_ass_erro = ""; // Data da última assinatura com erro - Semelhante ao SafeMobile. Exemplo:20141003T201700Z .
	/**
	 * status defaults to 0, which is Normal, so an unfilled object reads as an active token. The
	 * int type does not limit status to 0 to 6.
	 */
	public int
        erros_aut = 0, // Número de autenticações com erro consecutivas.
        erros_ass = 0, // Número de assinaturas com erro consecutivas.
        status = 0, // Estado atual do SafeMobile. Os status válidos são os seguintes:
        // 0 - Normal
        // 1 - Desativado
        // 2 - Bloqueado
        // 3 - Expirado
        // 4 - Trocar PIN
        // 5 - Cartão novo
        // 6 - Cartão já iniciado
        timestep_otp = 0, // Janela de validade do token OTP utilizado em segundo.
        tam_otp = 0, // Tamanho do token OTP utilizado.
        timestep_assinatura = 0, // Janela de validade do token OTP utilizado em segundo para validar transação
        tam_assinatura = 0, // Tamanho do OTP utilizado em transações/assinaturas.
        janela_sinc = 0, // Janela de sincronização do token, utilizada na consulta e sincronização
        desvio = 0, // É o déficit total de desvio em relação a data de referência do servidor.
        tam_pin = 0; // Tamanho do PIN utilizado
}
