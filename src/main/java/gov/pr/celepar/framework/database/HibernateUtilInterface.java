package gov.pr.celepar.framework.database;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Per-thread helper for one Hibernate configuration. currentSession returns the same open session
 * until it is closed. Every currentTransaction must be paired with exactly one commitTransaction
 * or rollbackTransaction. The session is released only when the outermost pair ends or, with no
 * transaction open, when closeSession is called.
 */
public interface HibernateUtilInterface {

	/**
	 * Método que retorna uma instancia da sessão. O retorno da sessão é único para
	 * a thread corrente, possibilitando a utilização de várias classes DAO de 
	 * forma aninhadas, assim como utilizando a mesma instancia para realizar
	 * varias operações em conjunto.
	 * 
	 * @return Session
	 */	
	public Session currentSession() throws Exception;

	/**
	 * Método que fecha a sessão corrente.
	 * 
	 * @return true se a sessão foi fechada; false se ainda existe transação aberta
	 */	
	public boolean closeSession() throws Exception;

	/**
	 * Método que inicia uma transação. Nos casos em que uma sessão já possui uma 
	 * transação aberta, executa o método currentSession() para obter a sessão 
	 * aberta e adiciona 1 ao contador que possui para manter o número de transações 
	 * aninhadas (sempre retornando para esta instancia a própria transação). Quando 
	 * liberada, a transação é "virtualmente" finalizada diminuindo o contador em 1.
	 * 
	 * @return void
	 */	
	public void currentTransaction() throws Exception;
	
	/**
	 * Método que comita a transação que está rodando em uma sessão.
	 * 
	 * @return void
	 */		
	public void commitTransaction() throws Exception;
	
	/**
	 * Método que pede um rollback para a transação que está rodando em uma sessão.
	 * 
	 * @return void
	 */		
	public void rollbackTransaction() throws Exception;

	/**
	 * Método que deve ser chamado somente quando o sistema de persistencia for 
	 * shutdown para o container.
	 * 
	 * @return void
	 */			
	public void shutdown() throws Exception;
	
	/**
	 * Método que traz a configuração que está setada no Hibernate.cfg.xml
	 * 
	 * @return Configuration
	 */			
	public Configuration getConfiguration();

	/**
	 * Método que traz a fabrica de sessões que está configurada nesse pool
	 * 
	 * @return SessionFactory
	 */			
	public SessionFactory getSessionFactory();
}
