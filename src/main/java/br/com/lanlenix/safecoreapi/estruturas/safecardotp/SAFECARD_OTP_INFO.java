package br.com.lanlenix.safecoreapi.estruturas.safecardotp;

/**
 * OTP card state. Its status codes stop at 5 and have no change-PIN code, so codes 4 and 5 mean
 * something different here than in the other info classes.
 */
public class SAFECARD_OTP_INFO {

	public String
        serie = "", // Número de série do SafeCard com OTP
        data_expiracao = "", // A data de expiração é no formato semelhante ao SafeMobile, onde, p.ex 20170111T174341Z, que  seria 11 de janeiro de 2017 às 17:43:41
        data_ativacao = "", // A data de ativação é no formato semelhante ao SafeMobile, onde, p.ex 20170111T174341Z, que  seria 11 de janeiro de 2017 às 17:43:41
        data_bloqueio = "", // A data de bloqueio é no formato semelhante ao SafeMobile, onde, p.ex 20170111T174341Z, que  seria 11 de janeiro de 2017 às 17:43:41
        ult_aut_sucesso = "", // Data da última autenticação com sucesso
        ult_aut_erro = ""; // Data da última autenticação com erro
	/**
	 * Every field defaults to 0. A 0 cannot tell an unfilled field from a real zero, and status 0
	 * reads as Normal.
	 */
	public int
        erros_aut = 0, // Número de autenticações com erro consecutivas
        timestep_otp = 0, // Janela de validade do token OTP utilizado em segundo.
        tam_otp = 0, // Tamanho do token OTP utilizado.
        janela_sinc = 0, // Janela de sincronização do token, utilizada na consulta e sincronização
        desvio = 0, // É o déficit total de desvio em relação a data de referência do servidor
        status = 0; // O status é o estado atual do SafeCard, os status válidos são os seguintes:
        // 0 - Normal
        // 1 - Desativado
        // 2 - Bloqueado
        // 3 - Expirado
        // 4 - Cartão novo
        // 5 - Cartão já iniciado
}
