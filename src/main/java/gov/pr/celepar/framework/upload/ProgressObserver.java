package gov.pr.celepar.framework.upload;

/**
 * Observador do progresso de um upload.
 */
public interface ProgressObserver {

	/**
	 * Informa o nome do arquivo que está sendo recebido.
	 * 
	 * @param fileName nome do arquivo
	 */
	public void setFileName(String fileName);

	/**
	 * Informa a quantidade de bytes recebidos desde a última chamada.
	 * 
	 * @param bytes quantidade de bytes
	 */
	public void updateBytesRead(long bytes);
}
