/*
 * Loads one Hibernate configuration file and builds its SessionFactory once, in the constructor;
 * HibernateUtilFactory keeps one instance per alias and shares it across threads.
 */
package gov.pr.celepar.framework.database;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtilConfiguration {
	private SessionFactory sessionFactory;
	private Configuration configuration;
	
	/**
	 * Inicialização através do arquivo hibernate.cfg.xml ou, quando informado
	 * um alias, do arquivo hibernate.[alias].cfg.xml.
	 */
	public HibernateUtilConfiguration(String alias) {
		String fileName = null;
		// The empty alias, used by HibernateUtilFactory.getInstance(), selects the default file;
		// alias "audit" would read hibernate.audit.cfg.xml.
		if ("".equals(alias)) {
			fileName = "hibernate.cfg.xml";
		} else {
			fileName = "hibernate."+alias+".cfg.xml";
		}
		try {
			configuration = new Configuration();
			sessionFactory = configuration.configure(fileName).buildSessionFactory();
		} catch (Exception ex) {
			// Any load or build failure becomes an unchecked exception that names the file.
			throw new RuntimeException("[HibernateUtilConfiguration] Problema de configuração com o arquivo '"+fileName+"': " + ex.getMessage() , ex);
		}
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * Only the factory is replaced; the stored Configuration stays as loaded.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
}
