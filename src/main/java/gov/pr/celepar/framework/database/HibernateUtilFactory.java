package gov.pr.celepar.framework.database;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class HibernateUtilFactory {
	/**
	 * Configurations are built once per alias and shared by all threads. Every access is
	 * synchronized on this class (getInstance and HibernateUtil.setSessionFactory), which guards
	 * this plain HashMap.
	 */
	static Map<String, HibernateUtilConfiguration> hibernateConfiguration = new HashMap<String, HibernateUtilConfiguration>();
	/**
	 * Helpers are kept per thread and per alias, so each thread has its own session, transaction
	 * and nesting count.
	 */
	private static ThreadLocal<Map<String, HibernateUtilInterface>> hibernateUtil = new ThreadLocal<Map<String, HibernateUtilInterface>>();
	
	synchronized public static HibernateUtilInterface getInstance() {
		return getInstance("");
	}
	
	synchronized public static HibernateUtilInterface getInstance(String alias) {
		Map<String, HibernateUtilInterface> mapHibernateUtil = hibernateUtil.get();
		if (mapHibernateUtil == null) {
			mapHibernateUtil = new HashMap<String, HibernateUtilInterface>();
			hibernateUtil.set(mapHibernateUtil);
		}
		HibernateUtilInterface hibernateUtilInterface = mapHibernateUtil.get(alias); 
		if (hibernateUtilInterface == null) {
			HibernateUtilConfiguration huc = hibernateConfiguration.get(alias);
			if (huc == null) {
				huc = new HibernateUtilConfiguration(alias);
				hibernateConfiguration.put(alias, huc);
			}
			hibernateUtilInterface = new HibernateUtilImpl(huc); 
			mapHibernateUtil.put(alias, hibernateUtilInterface);
		}
		return hibernateUtilInterface;
	}
	
	
	/**
	 * Tracks nested transactions with count. Begin, begin, commit, commit takes it to 1, 2, 1, 0,
	 * and only the last commit reaches the database.
	 */
	private static class HibernateUtilImpl implements HibernateUtilInterface {
		private HibernateUtilConfiguration hibernateUtilConfiguration;
		private Session session; // Essa session esta variavel sera "compartilhada" para outros DAO's 
		private Transaction transaction; // Essa trasaction esta variavel sera "compartilhada" para outros DAO's 
		
		private Integer count;
		private Boolean rollback;
		
		/**
		 * Inicialização do HibernateUtil a partir da configuração informada.
		 */
		public HibernateUtilImpl(HibernateUtilConfiguration hibernateUtilConfiguration) {
			this.hibernateUtilConfiguration = hibernateUtilConfiguration;
		}
		
		public boolean closeSession() throws Exception {
			// Só fecha a sessão se ainda não houver nenhuma transação aberta
			if (transaction != null) {
				// Never closes while a transaction is open. Commit and rollback close it
				// themselves once the outermost transaction ends.
				return false;
			}

			
			if (session != null) {
				try {
					// Verifico se o count é nulo, pois indica que não existe mais transação pendente 
					// Assim, é possível realizar o flush
					if (session.isOpen() && count == null ) {
						// Descarrega todas as alterações pendentes 
						session.flush(); 
					} 
				} finally {
					// Desconecta a conexão com o banco de dados, mesmo quando o flush falha
					if (session.isConnected() ) {
						session.disconnect(); 
					} 
					
					session.close();
					session = null;
				}
			}
			
			return true;
		}

		public void commitTransaction() throws Exception {
			
			if (transaction == null) {
				throw new Exception("Não existe transação associada a esta sessão!");
			}

			if (count != null) {
				count--;
			} else {
				throw new Exception("Não existe transação associada a esta sessão!");
			}
			
			if (count > 0) {
				return;
			} else if (rollback) {
				transaction.rollback();
				
				transaction = null;

				// count is cleared only after closeSession, as in rollbackTransaction, so nothing
				// pending is flushed after the rollback.
				closeSession();
				count = null;

				throw new Exception("Você esperava um \"COMMIT\", mas no lugar um \"ROLLBACK\" foi executado. Verifique a execução do seu código. Provavelmente alguma transação aninhada executou um \"ROLLBACK\"" +
					"mas não foi lançada excessão para a classe que a chamou tratar e executar \"ROLLBACK\" também. Lembre-se:" +
					"Hibernate não suporta transações aninhadas. A classe HibernateUtil somente provê uma maneira de sempre" +
					"utilizar a mesma transação.");
			}

			transaction.commit();
		
			count = null;
			transaction = null;
			
			closeSession();
		}

		public Session currentSession() throws Exception {
			// verificando se a session (property) ainda esta aberta. abrindo uma nova sessao
			if(session == null || !session.isOpen()) {
				session = hibernateUtilConfiguration.getSessionFactory().openSession();
			}

			// Changes are written only at commit or at the flush in closeSession.
			session.setFlushMode(FlushMode.COMMIT);
			
			return session;
		}

		/**
		 * Método que inicia uma transação. Nos casos em que uma sessão já possui uma 
		 * transação aberta, executa o método currentSession() para obter a sessão 
		 * aberta e adiciona 1 ao contador que possui para manter o número de transações 
		 * aninhadas (sempre retornando para esta instancia a própria transação). Quando 
		 * liberada, a transação é "virtualmente" finalizada diminuindo o contador em 1.
		 * 
		 * @return void
		 */
		public void currentTransaction() throws Exception {
			try {
				currentSession();
			} catch (Exception e) {
				throw new Exception("Erro ao obter sessão do Hibernate: " + e.getMessage(), e);
			}
			if (transaction != null) {
				count++;
			} else {
				transaction = session.beginTransaction();
				count = 1;
				rollback = false;
			}
		}

		public Configuration getConfiguration() {
			return hibernateUtilConfiguration.getConfiguration();
		}

		public SessionFactory getSessionFactory() {
			return hibernateUtilConfiguration.getSessionFactory();
		}

		public void rollbackTransaction() throws Exception {
			if (transaction == null) {
				if (rollback != null && rollback) {
					rollback = false;
					// Reached after a commit turned into a rollback. The caller's own rollback in
					// its error handling gets this message once, and the flag is cleared.
					throw new Exception("\"ROLLBACK\" já executado por um commit.");
				} else {
					throw new Exception("Não existe transação associada a esta sessão!");
				}
			}

			if (count != null) {
				count--;
			} else {
				throw new Exception("Não existe transação associada a esta sessão!");
			}
			
			// A nested rollback only marks the transaction. The real rollback happens when the
			// outermost commit or rollback arrives.
			if (count > 0) {
				rollback = true;
				return;
			}

			transaction.rollback();

			transaction = null;
			rollback = false;
			
			// count is cleared only after closeSession, so the flush there is skipped and nothing
			// pending reaches the database.
			closeSession();
			count = null;
		}

		public void shutdown() throws Exception {
			hibernateUtilConfiguration.getSessionFactory().close();
		}
	}
}
