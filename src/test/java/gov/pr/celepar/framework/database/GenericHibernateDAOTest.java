/*
 * Exercises GenericHibernateDAO against a Hibernate database through the test PessoaDAO. It covers
 * insert, update and delete, the messages that name the entity on failure, and query by example
 * with ordering, counting and paging. limpar deletes every row before each test, so each test
 * starts from an empty table.
 */
package gov.pr.celepar.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import gov.pr.celepar.framework.exception.ApplicationException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class GenericHibernateDAOTest {

	private PessoaDAO dao = new PessoaDAO();

	@Before
	public void limpar() throws Exception {
		for (Pessoa pessoa : dao.listar()) {
			dao.excluir(pessoa);
		}
	}

	private List<String> nomes(Iterable<Pessoa> pessoas) {
		List<String> nomes = new ArrayList<String>();
		for (Pessoa pessoa : pessoas) {
			nomes.add(pessoa.getNome());
		}
		return nomes;
	}

	@Test
	public void crud() throws Exception {
		// salvar fills in the generated id, which the following obter calls rely on.
		Pessoa pessoa = new Pessoa("Ana", 30);
		dao.salvar(pessoa);
		assertEquals("Ana", dao.obter(pessoa.getId()).getNome());

		pessoa.setNome("Ana Maria");
		dao.alterar(pessoa);
		assertEquals("Ana Maria", dao.obter(pessoa.getId()).getNome());

		dao.excluir(pessoa);
		// obter returns null for an id that no longer exists.
		assertNull(dao.obter(pessoa.getId()));
	}

	@Test
	public void falhaTrazMensagemComNomeDaEntidade() {
		try {
			// Both a null entity and an unknown sort property fail with ApplicationException.
			dao.excluir(null);
			fail();
		} catch (ApplicationException e) {
			assertEquals("Erro ao excluir Pessoa.", e.getMessage());
		}
		try {
			dao.listar(null, new String[] {"inexistente", "asc"});
			fail();
		} catch (ApplicationException e) {
			assertEquals("Erro ao listar Pessoa.", e.getMessage());
		}
	}

	@Test
	public void listarEContarPorExemplo() throws Exception {
		dao.salvar(new Pessoa("Mariana", 30));
		dao.salvar(new Pessoa("ANA", 40));
		dao.salvar(new Pessoa("Bruno", 30));
		dao.salvar(new Pessoa("Luciana", 30));

		// Texto: contém, sem distinguir maiúsculas; o Set não vazio de telefones é ignorado.
		Pessoa exemplo = new Pessoa("ana", null);
		exemplo.getTelefones().add("3333");
		// Sort pairs are read in twos: idade descending, then nome ascending. So ANA (40) comes
		// first and the two aged 30 follow alphabetically. Bruno does not contain "ana".
		String[] ordem = {"idade", GenericHibernateDAO.ORDEM_DESC, "nome", GenericHibernateDAO.ORDEM_ASC};
		assertEquals("[ANA, Luciana, Mariana]", nomes(dao.listar(exemplo, ordem)).toString());
		assertEquals(Long.valueOf(3), dao.buscarQtdLista(exemplo));

		// Outros tipos: igual.
		Pessoa trinta = new Pessoa(null, 30);
		assertEquals(Long.valueOf(3), dao.buscarQtdLista(trinta));
		assertEquals("[Bruno, Luciana, Mariana]", nomes(dao.listar(trinta, new String[] {"nome", "asc"})).toString());

		// Páginas contadas a partir de 1.
		assertEquals("[Mariana]", nomes(dao.listar(exemplo, ordem, 2, 2)).toString());
		// No filter, three per page, page 2: of the four rows only the fourth is left.
		assertEquals(1, dao.listar(3, 2).size());
		assertEquals(Long.valueOf(4), dao.buscarQtdLista());
	}
}
