package gov.pr.celepar.framework.exception;

import gov.pr.celepar.framework.mensagem.Mensagem;

/**
 * Exceção tratada pela aplicação. Sua mensagem é o texto da chave informada
 * no arquivo mensagem.properties, com os parâmetros aplicados.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Cria a exceção a partir de uma chave de mensagem.
	 * 
	 * @param chave - Id da mensagem
	 * @param parametros - Parâmetros da mensagem
	 * @param causa - Exceção original
	 * @param nivel - Nível do erro
	 */
	public ApplicationException(String chave, String[] parametros, Throwable causa, int nivel) {
		super(Mensagem.getInstance().getMessage(chave, parametros), causa);
	}
}
