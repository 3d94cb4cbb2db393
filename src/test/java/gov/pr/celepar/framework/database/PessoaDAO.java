/*
 * Test DAO over the default configuration, or over one chosen by alias.
 */
package gov.pr.celepar.framework.database;

/**
 * DAO de teste.
 */
public class PessoaDAO extends GenericHibernateDAO<Pessoa, Integer> {

	public PessoaDAO() {
		super();
	}

	public PessoaDAO(String hibernateConfigAlias) {
		super(hibernateConfigAlias);
	}
}
