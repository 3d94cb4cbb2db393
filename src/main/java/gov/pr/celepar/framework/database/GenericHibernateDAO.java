package gov.pr.celepar.framework.database;

import gov.pr.celepar.framework.exception.ApplicationException;
import gov.pr.celepar.framework.util.Reflexao;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;

/**
 * Implementação de um Objeto de Acesso a Dados para uma entidade de tabela
 * do HIBERNATE.<br>
 * 
 * @param <T> tipo da classe do objeto de negócio
 * @param <ID> tipo da chave primária
 */
public abstract class GenericHibernateDAO<T, ID extends Serializable> implements GenericDAO<T, ID> {

	public final static String ORDEM_ASC = "asc";
	public final static String ORDEM_DESC = "desc";	
	private static Logger log = Logger.getLogger(GenericHibernateDAO.class);
	
    private HibernateUtilInterface hibernateUtilInterface;
	private Class<T> persistentClass;
	private String hibernateConfigAlias;
	
	/**
	 * Construtor que obtém a classe do objeto de negócio
	 */
	@SuppressWarnings("unchecked")
	public GenericHibernateDAO() {
		// Reads T from the declared superclass, so the concrete DAO must extend
		// GenericHibernateDAO directly with real type arguments. A raw or deeper subclass fails
		// this cast or picks the wrong argument.
		this.persistentClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	/**
	 * GenericHibernateDAO
	 * @param hibernateConfigAlias alias da configuração do Hibernate
	 */
	public GenericHibernateDAO(String hibernateConfigAlias) {
		this();
		// The alias selects hibernate.[alias].cfg.xml. The no-arg constructor leaves it null,
		// which uses the default configuration.
		this.hibernateConfigAlias = hibernateConfigAlias;
	}

	/**
	 * Obtem o objeto <code>hibernateUtilInterface</code>
	 * @return objeto <code>hibernateUtilInterface</code>
	 */
	private HibernateUtilInterface getHibernateUtilInterface() {
		// Resolved lazily and cached. The helper kept is the one from the calling thread's map at
		// first use, so the session state it carries belongs to that thread.
		if (hibernateUtilInterface == null) {
			if (hibernateConfigAlias == null) {
				hibernateUtilInterface = HibernateUtilFactory.getInstance();
			} else {
				hibernateUtilInterface = HibernateUtilFactory.getInstance(hibernateConfigAlias);
			}
		}
		return hibernateUtilInterface;
	}

	/**
	 * Cria um array com o nome da classe de negócio
	 * @return Retorna um array de Strings (controle interno)
	 */
	private String[] getParamsMsg() {
		return new String[]{getPersistentClass().getSimpleName()};
	}	
	
	/**
	 * Cria o objeto <code>Criteria</code> (Critérios para consulta genérica)
	 */
	private Criteria createCriteria(Session session, T obj) throws Exception {
		
		Criteria select = session.createCriteria(getPersistentClass());
		
		//Monta filtros a partir do objeto de negócio informado
		if (obj != null) {
			
			// A null obj adds no filters, so every row of T is selected.
			List<Method> listaMetodos = Reflexao.listaMetodosGet(obj);
			for (Method method : listaMetodos) {
				
				// Each non-null getter value becomes a filter. Getters of primitive type always
				// return a boxed value, so a field left at 0 or false still filters.
				Object auxObj = method.invoke(obj, new Object[]{});
				if (auxObj != null) {
					String nomeMetodo = method.getName();
					String tipoRetorno = method.getReturnType().getName().toLowerCase();
					// Strips the three-letter prefix and lowercases the next letter, so
					// getNumOficio gives numOficio.
					String nomeAtributo = nomeMetodo.substring(3, 4).toLowerCase() + nomeMetodo.substring(4);
					
					if (tipoRetorno.endsWith("string")) { //Tratamento para strings
						// Case-insensitive containment: "ana" matches "Mariana". An empty string
						// matches every non-null value.
						select.add(Expression.ilike(nomeAtributo, "%" + auxObj + "%"));
					} else if (tipoRetorno.endsWith("set")) {
						// Collection-typed properties are skipped. The type name was lowercased,
						// so java.util.Set and java.util.HashSet both end in "set".
						continue;
					} else {
						select.add(Expression.eq(nomeAtributo, auxObj)); //Tratamento geral
					}
				}
			}
		}

		return select;
	}
	
	/**
	 * Obtem a classe do objeto de negócio
	 * @return Retorna a classe do objeto de negócio
	 */
	@SuppressWarnings("unchecked")
	public Class<T> getPersistentClass() {
		if (persistentClass == null) {
			
			//Obtem a classe do objeto que está no Generic
			persistentClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}
		return persistentClass;
	}

	/**
	 * Salva objeto de negócio
	 * @param obj objeto de negócio
	 * @throws ApplicationException
	 */
	public void salvar(T obj) throws ApplicationException {

		try {
			Session session = getHibernateUtilInterface().currentSession();		
			session.save(obj);
			
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.salvar", getParamsMsg(), e, 1);
		
		} finally {
			try {
				// closeSession returns false while a transaction is open, so inside an outer
				// transaction the session stays open for other DAOs. Outside one, pending changes
				// are flushed and the session is closed here.
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				log.error("Erro ao Fechar Conexao com o Hibernate: ", e);
			}
		}
	}

	/**
	 * Altera dados do objeto de negócio
	 * @param obj objeto de negócio
	 * @throws ApplicationException
	 */
	public void alterar(T obj) throws ApplicationException {

		try {
			Session session = getHibernateUtilInterface().currentSession();
			session.update(obj);
			
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.alterar", getParamsMsg(), e, 1);
		
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				log.error("Erro ao Fechar Conexao com o Hibernate: ", e);
			}
		}
	}

	/**
	 * Exclui dados do objeto de negócio
	 * @param obj objeto de negócio
	 * @throws ApplicationException
	 */
	public void excluir(T obj) throws ApplicationException {

		try {
			Session session = getHibernateUtilInterface().currentSession();
			session.delete(obj);
	
		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.excluir", getParamsMsg(), e, 1);
		
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				log.error("Erro ao Fechar Conexao com o Hibernate: ", e);
			}
		}
	}

	/**
	 * Obtem objeto de negócio através da chave primária
	 * @param id
	 * @return objeto de negócio
	 * @throws ApplicationException
	 */
	@SuppressWarnings("unchecked")
	public T obter(ID id) throws ApplicationException {

		try {
			Session session = getHibernateUtilInterface().currentSession();
			// Returns null when no row has the key. Outside a transaction the session is closed
			// before returning, so the object comes back detached.
			return (T) session.get(getPersistentClass(), id);

		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.obter", getParamsMsg(), e, 1);
	
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				log.error("Erro ao Fechar Conexao com o Hibernate: ", e);
			}
		}
	}

	/**
	 * Lista todos os objetos de negócio
	 * @return Coleção contendo dados de objeto de negócio
	 * @throws ApplicationException
	 */
	public Collection<T> listar() throws ApplicationException {

		// Both page arguments null disables paging, so every row is returned.
		return listar((Integer) null, (Integer) null);
	}

	/**
	 * Lista todos os objetos de negócio (incluindo paginação)
	 * @param qtdPagina quantidade de itens por pagina
	 * @param numPagina numero da página a ser exibida
	 * @return Coleção contendo dados de objeto de negócio
	 * @throws ApplicationException
	 */
	public Collection<T> listar(Integer qtdPagina, Integer numPagina) throws ApplicationException {

		return listar(null, null, qtdPagina, numPagina);
	}

	/**
	 * Lista vários objetos de negócio segundo critérios
	 * @param obj critérios
	 * @return coleção contendo dados de objeto de negócio
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T obj) throws ApplicationException {

		return listar(obj, null);
	}
	
	/**
	 * Lista vários objetos de negócio segundo critérios (incluindo ordenação dos campos através da coluna)
	 * 
	 * Exemplo de uso (veja o último parâmetro):
	 * 
	 * 	String[] ordem = {
	 * 			"numOficio","ASC",
	 * 			"numDocumento","DESC",
	 * 			"descricaoFolha","ASC" };
	 * 
	 * 	Collection<Sp> oficios;
	 * 	Sp criterio = new Sp();
	 * 	oficios = servicoSp.listarSp(criterio, ordem, null, null);
	 * 
	 * @param obj critérios
	 * @param ordem traz o array com a ordem da consulta
	 * @return coleção contendo dados de objeto de negócio ordenados se for informado
	 * @throws ApplicationException
	 */	
	public Collection<T> listar(T obj, String[] ordem) throws ApplicationException {

		return listar(obj, ordem, null, null);
	}
	
	/**
	 * Lista vários objetos de negócio segundo critérios (incluindo paginação)
	 * @param obj critérios
	 * @param qtdPagina quantidade de itens por página
	 * @param numPagina numero da página a ser exibida 
	 * @return coleção contendo dados de objeto de negócio paginados
	 * @throws ApplicationException
	 */
	public Collection<T> listar(T obj, Integer qtdPagina, Integer numPagina) throws ApplicationException {

		return listar(obj, null, qtdPagina, numPagina);
	}

	/**
	 * Método principal que lista vários objetos de negócio segundo critérios (incluindo ordenação de vários campos pela coluna e paginação)
	 * 
	 * Exemplo de uso:
	 * 
	 * 	String[] ordem = {
	 * 			"numOficio","ASC",
	 * 			"numDocumento","DESC",
	 * 			"descricaoFolha","ASC"
	 *  };
	 *  
	 * 	Collection<Sp> oficios;
	 * 	Sp criterio = new Sp();
	 * 	oficios = servicoSp.listarSp(criterio, ordem, 15, 1);
	 * 
	 * 
	 * Resultado: 
	 * 
	 * A consulta irá trazer ordenando o primeiro campo "numOficio" em ASCENDENTE,  
	 * seguido do segundo pelo campo "numDocumento" em DESCENDENTE,  
	 * seguido do terceiro pelo campo "descricaoFolha" em ASCENDENTE.
	 * 
	 * O array de ordem deve conter pares de campo e direção ("asc" ou "desc").
	 * 
	 * @param obj critérios
	 * @param ordem traz o array com a ordem da consulta
	 * @param qtdPagina quantidade de itens por página
	 * @param numPagina numero da página a ser exibida 
	 * @return coleção contendo dados de objeto de negócio e aplicada a ordenação e paginação
	 * @throws ApplicationException
	 */	
	@SuppressWarnings("unchecked")
	public Collection<T> listar(T obj, String[] ordem, Integer qtdPagina, Integer numPagina) throws ApplicationException {

		try {
			Session session = getHibernateUtilInterface().currentSession();
			Criteria select = createCriteria(session, obj);

			if (ordem != null) {
				for (int i = 0; i < ordem.length; i+=2) {
					// ordem must hold pairs. An odd length makes ordem[i+1] go out of bounds,
					// which ends as ApplicationException. A direction other than asc or desc is
					// ignored.
					if (ordem[i+1].equalsIgnoreCase("asc")) {
						select.addOrder(Order.asc(ordem[i]));
					} else if (ordem[i+1].equalsIgnoreCase("desc")) {
						select.addOrder(Order.desc(ordem[i]));
					}
				}
			}

			if (qtdPagina != null && numPagina != null) {
				select.setMaxResults(qtdPagina);
				// Pages count from 1: qtdPagina 15 and numPagina 3 skip 30 rows and return rows 31
				// to 45.
				select.setFirstResult((numPagina - 1) * qtdPagina);
			}

			return (Collection<T>)select.list();

		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.listar", getParamsMsg(), e, 1);
	
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				log.error("Erro ao Fechar Conexao com o Hibernate: ", e);
			}
		}
	}

	/**
	 * Obtem a quantidade de linhas da tabela
	 * @return quantidade de linhas da tabela
	 * @throws ApplicationException
	 */
	public Long buscarQtdLista() throws ApplicationException {
		return buscarQtdLista(null);
	}
	
	/**
	 * Obtem a quantidade de linhas da tabela (Método utilizado na paginação e
	 * recebe um objeto pesquisa para os devidos filtros).
	 * @return quantidade de linhas da tabela
	 * @throws ApplicationException
	 */
	public Long buscarQtdLista(T obj) throws ApplicationException {

		try {
			Session session = getHibernateUtilInterface().currentSession();
			Criteria select = createCriteria(session, obj);
			select.setProjection(Projections.rowCount());
		    // Uses the same filters as listar, so the count matches the unpaged result of
		    // listar(obj).
		    return new Long(((Integer)select.uniqueResult()).longValue());

		} catch (Exception e) {
			throw new ApplicationException("mensagem.erro.genericDAO.listar", getParamsMsg(), e, 1);
	
		} finally {
			try {
				getHibernateUtilInterface().closeSession();
			} catch (Exception e) {
				log.error("Erro ao Fechar Conexao com o Hibernate: ", e);
			}
		}
	}
}
