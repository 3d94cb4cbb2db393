package exemplo;

import gov.pr.celepar.framework.database.GenericHibernateDAO;

/**
 * DAO da entidade Pessoa.
 */
public class PessoaDAO extends GenericHibernateDAO<Pessoa, Integer> {
}
