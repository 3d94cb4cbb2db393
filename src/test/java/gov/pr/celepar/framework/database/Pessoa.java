/*
 * Test entity with id, name, age and a set of phone numbers. The set starts empty and non-null, so
 * tests can add to it directly; GenericHibernateDAOTest uses a non-empty set to show that query by
 * example ignores it.
 */
package gov.pr.celepar.framework.database;

import java.util.HashSet;
import java.util.Set;

/**
 * Entidade de teste.
 */
public class Pessoa {

	private Integer id;
	private String nome;
	private Integer idade;
	private Set<String> telefones = new HashSet<String>();

	public Pessoa() {
	}

	public Pessoa(String nome, Integer idade) {
		this.nome = nome;
		this.idade = idade;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Integer getIdade() {
		return idade;
	}

	public void setIdade(Integer idade) {
		this.idade = idade;
	}

	public Set<String> getTelefones() {
		return telefones;
	}

	public void setTelefones(Set<String> telefones) {
		this.telefones = telefones;
	}
}
