package gov.pr.celepar.framework.mensagem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Textos lidos de todos os arquivos mensagem.properties do classpath (UTF-8):
 * o do framework e o da aplicação, que acrescenta as suas próprias chaves.
 */
public class Mensagem implements MensagemInterface {

	private static final String ARQUIVO = "mensagem.properties";
	private static final String KEY_PADRAO = "mensagem.erro.padrao";
	private static Mensagem instance;

	private Properties mensagens = new Properties();

	private Mensagem() {
		try {
			Enumeration<URL> arquivos = Mensagem.class.getClassLoader().getResources(ARQUIVO);
			while (arquivos.hasMoreElements()) {
				InputStream in = arquivos.nextElement().openStream();
				try {
					mensagens.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException("[Mensagem] Problema ao ler o arquivo '" + ARQUIVO + "': " + ex.getMessage(), ex);
		}
	}

	/**
	 * Obtém a instância única, lida na primeira chamada.
	 * 
	 * @return MensagemInterface
	 */
	synchronized public static MensagemInterface getInstance() {
		if (instance == null) {
			instance = new Mensagem();
		}
		return instance;
	}

	public String getMessage(String key) {
		// Uma chave que não existe retorna a própria chave.
		return mensagens.getProperty(key, key);
	}

	public String getMessage(String key, String[] args) {
		return MessageFormat.format(getMessage(key), (Object[]) args);
	}

	public String getMessageKeyPadrao() {
		return KEY_PADRAO;
	}
}
