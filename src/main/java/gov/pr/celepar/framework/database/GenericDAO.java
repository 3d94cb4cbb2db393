/*
 * Declares the create, read, update and delete operations for an entity type T keyed by a
 * Serializable ID: save, update, delete, fetch by key, filtered listing with ordering and paging,
 * and row counts. Every operation reports failure as ApplicationException. GenericHibernateDAO
 * implements it over Hibernate sessions.
 */
package gov.pr.celepar.framework.database;

import gov.pr.celepar.framework.exception.ApplicationException;

import java.io.Serializable;
import java.util.Collection;

/**
 * Interface para acesso genérico a dados de entidades (CRUD).
 * 
 * @param <T> tabela
 * @param <ID> chave primaria
 */

public interface GenericDAO<T, ID extends Serializable> {

	public void salvar(T obj) throws ApplicationException;

	public void alterar(T obj) throws ApplicationException;

	public void excluir(T obj) throws ApplicationException;

	public T obter(ID id) throws ApplicationException;

	public Collection<T> listar() throws ApplicationException;
	
	/**
	 * In GenericHibernateDAO, paging applies only when both values are non-null, and pages start
	 * at 1, so 15 per page and page 2 skips 15 rows.
	 */
	public Collection<T> listar(Integer qtdPagina, Integer numPagina) throws ApplicationException;

	public Collection<T> listar(T obj) throws ApplicationException;
	
	/**
	 * ordem holds field and direction pairs, such as {"nome","asc"}.
	 */
	public Collection<T> listar(T obj, String[] ordem) throws ApplicationException;
	
	public Collection<T> listar(T obj, Integer qtdPagina, Integer numPagina) throws ApplicationException;
	
	public Collection<T> listar(T obj, String[] ordem, Integer qtdPagina, Integer numPagina) throws ApplicationException;
	
    public Long buscarQtdLista() throws ApplicationException;	
    
    /**
     * Uses the same filter as listar(T), so the count matches the filtered listing.
     */
    public Long buscarQtdLista(T obj) throws ApplicationException;
}
