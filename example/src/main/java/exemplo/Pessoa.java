/*
 * Holds a person's Integer id and String name, which PessoaAction reads and writes through
 * PessoaDAO.
 */
package exemplo;

/**
 * Entidade do exemplo.
 */
public class Pessoa {

	private Integer id;
	private String nome;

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
}
