/*
 * Static facade that forwards each call to the per-thread HibernateUtilInterface for the default
 * configuration that HibernateUtilFactory.getInstance() returns. Callers on one thread therefore
 * share one session and one transaction nesting count. The static block builds the default
 * configuration when the class loads, so a configuration failure surfaces during class
 * initialization.
 */
package gov.pr.celepar.framework.database;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Classe responsável pela configuração do Hibernate.<br>
 * <br>
 */
public class HibernateUtil {

	static {
		//Inicializa a classe da factory
		HibernateUtilFactory.getInstance();
	}

	public static Session currentSession() throws Exception {
		return HibernateUtilFactory.getInstance().currentSession();
	}

	public static boolean closeSession() throws Exception {
		return HibernateUtilFactory.getInstance().closeSession();
	}

	/**
	 * Begins a transaction, or only raises the nesting count if one is already open on this
	 * thread; each call needs a matching commit or rollback.
	 */
	public static void currentTransaction() throws Exception {
		HibernateUtilFactory.getInstance().currentTransaction();
	}

	/**
	 * Commits only at the outermost level; if an inner level rolled back, it rolls back and throws
	 * instead.
	 */
	public static void commitTransaction() throws Exception {
		HibernateUtilFactory.getInstance().commitTransaction();
	}

	public static void rollbackTransaction() throws Exception {
		HibernateUtilFactory.getInstance().rollbackTransaction();
	}

	public static void shutdown() throws Exception {
		HibernateUtilFactory.getInstance().shutdown();
	}

	public static Configuration getConfiguration() {
		return HibernateUtilFactory.getInstance().getConfiguration();
	}

	public static SessionFactory getSessionFactory() {
		return HibernateUtilFactory.getInstance().getSessionFactory();
	}

	public static void setSessionFactory(SessionFactory sessionFactory) throws Exception {
		// Same lock as the synchronized HibernateUtilFactory.getInstance, which guards the map.
		synchronized (HibernateUtilFactory.class) {
			// The empty-alias entry exists because the static block created it; sessions opened
			// after this call use the new factory.
			HibernateUtilFactory.hibernateConfiguration.get("").setSessionFactory(sessionFactory);
		}
	}
}
