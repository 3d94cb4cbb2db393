/*
 * Checks HibernateUtil's session and transaction handling through the test PessoaDAO. It covers
 * nested transactions that write only at the outermost commit, a rollback that makes later commit
 * and rollback calls fail, a failed flush that still closes the session, swapping and shutting
 * down the session factory, and a second database reached by alias.
 */
package gov.pr.celepar.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;

public class HibernateUtilTest {

	private PessoaDAO dao = new PessoaDAO();

	@Before
	public void limpar() throws Exception {
		for (Pessoa pessoa : dao.listar()) {
			dao.excluir(pessoa);
		}
	}

	/**
	 * Expects rollbackTransaction to throw with exactly the given message.
	 */
	private void falha(String mensagem) throws Exception {
		try {
			HibernateUtil.rollbackTransaction();
			fail();
		} catch (Exception e) {
			assertEquals(mensagem, e.getMessage());
		}
	}

	@Test
	public void transacoesAninhadas() throws Exception {
		HibernateUtil.currentTransaction();
		HibernateUtil.currentTransaction();
		dao.salvar(new Pessoa("Ana", 30));
		HibernateUtil.commitTransaction();
		// After the inner commit the row is not yet counted. Only the outer commit makes it
		// visible.
		assertEquals(Long.valueOf(0), dao.buscarQtdLista());
		HibernateUtil.commitTransaction();
		assertEquals(Long.valueOf(1), dao.buscarQtdLista());

		HibernateUtil.currentTransaction();
		HibernateUtil.currentTransaction();
		dao.salvar(new Pessoa("Bruno", 40));
		// A rollback at the inner level makes the following commit fail.
		HibernateUtil.rollbackTransaction();
		try {
			HibernateUtil.commitTransaction();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Você esperava um \"COMMIT\""));
		}
		// The next rollback reports that the commit attempt already rolled back. The one after
		// finds no transaction left.
		falha("\"ROLLBACK\" já executado por um commit.");
		falha("Não existe transação associada a esta sessão!");
		// Bruno was never written. Only Ana remains.
		assertEquals(Long.valueOf(1), dao.buscarQtdLista());
	}

	@Test
	public void flushQueFalhaAindaFechaASessao() throws Exception {
		Pessoa inexistente = new Pessoa("Ninguém", 0);
		// Updating an id that has no row makes the flush inside closeSession fail.
		inexistente.setId(999);
		Session session = HibernateUtil.currentSession();
		session.update(inexistente);
		try {
			HibernateUtil.closeSession();
			fail();
		} catch (Exception e) {
			// Even so, the session is closed and the next currentSession is a new one, which the
			// final closeSession releases.
			assertFalse(session.isOpen());
			assertNotSame(session, HibernateUtil.currentSession());
		}
		HibernateUtil.closeSession();
	}

	@Test
	public void trocaEEncerraAFabricaDeSessoes() throws Exception {
		SessionFactory original = HibernateUtil.getSessionFactory();
		// A second factory is built from the same configuration. The finally block restores the
		// original so that later tests keep working.
		SessionFactory nova = HibernateUtil.getConfiguration().buildSessionFactory();
		try {
			HibernateUtil.setSessionFactory(nova);
			assertSame(nova, HibernateUtil.currentSession().getSessionFactory());
			HibernateUtil.closeSession();
			HibernateUtil.shutdown();
			assertTrue(nova.isClosed());
		} finally {
			HibernateUtil.setSessionFactory(original);
		}
	}

	@Test
	public void segundoBancoPorAlias() throws Exception {
		// The alias selects another configuration file, named by the pattern in the error below.
		// limpar does not clear that database, so the test counts relative to its starting total.
		PessoaDAO outroBanco = new PessoaDAO("teste");
		Long antes = outroBanco.buscarQtdLista();
		outroBanco.salvar(new Pessoa("Carla", 20));
		assertEquals(Long.valueOf(antes + 1), outroBanco.buscarQtdLista());
		// The default database is untouched by the other one.
		assertEquals(Long.valueOf(0), dao.buscarQtdLista());

		try {
			HibernateUtilFactory.getInstance("inexistente");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("'hibernate.inexistente.cfg.xml'"));
		}
	}
}
