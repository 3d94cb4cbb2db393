package gov.pr.celepar.framework.mensagem;

/**
 * Interface para obtenção dos textos do arquivo mensagem.properties.
 */
public interface MensagemInterface {

	/**
	 * Obtém o texto de uma chave.
	 * 
	 * @param key - Id da mensagem
	 * @return texto da mensagem
	 */
	public String getMessage(String key);

	/**
	 * Obtém o texto de uma chave, substituindo {0}, {1}... pelos parâmetros.
	 * 
	 * @param key - Id da mensagem
	 * @param args - Parâmetros da mensagem
	 * @return texto da mensagem
	 */
	public String getMessage(String key, String[] args);

	/**
	 * Obtém a chave da mensagem de erro padrão.
	 * 
	 * @return chave da mensagem padrão
	 */
	public String getMessageKeyPadrao();
}
