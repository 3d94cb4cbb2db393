/*
 * Tests BaseDispatchAction through a small subclass and form. The covered behaviours are: dispatch
 * to the method named by a request parameter; routing of exceptions to the forward set with
 * setActionForward; storing of the exception on the request; adding of messages and alerts; and
 * form validation. executar drives every dispatch through execute, as Struts would.
 */
package gov.pr.celepar.framework.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import gov.pr.celepar.framework.database.PessoaDAO;
import gov.pr.celepar.framework.exception.ApplicationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class BaseDispatchActionTest {

	/**
	 * The forwards are compared by identity with assertSame, so each test can tell which path an
	 * action took.
	 */
	private static final ActionForward SUCESSO = new ActionForward("sucesso", "/lista.jsp", false);
	private static final ActionForward ERRO = new ActionForward("erro", "/erro.jsp", false);
	private static final ActionForward FORM = new ActionForward("form", "/form.jsp", false);

	/**
	 * Each method except falhar sets ERRO as the exception forward before doing anything else.
	 */
	public static class PessoaAction extends BaseDispatchAction {

		public ActionForward salvar(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			setActionForward(ERRO);
			if (!validaForm(mapping, form, request)) {
				// An invalid form returns FORM directly and never reaches the success message.
				return FORM;
			}
			addMessage("mensagem.teste.salvo", new String[] {"Ana"}, request);
			return SUCESSO;
		}

		public ActionForward excluir(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			setActionForward(ERRO);
			// excluir(null) makes the DAO throw an ApplicationException whose message names the
			// entity.
			new PessoaDAO().excluir(null);
			return SUCESSO;
		}

		public ActionForward falhar(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			// Throws without setting a forward, which checks that a forward from an earlier call
			// is not reused.
			throw new IllegalStateException("falha");
		}
	}

	/**
	 * Form whose validate treats only a null name as invalid.
	 */
	public static class PessoaForm extends ActionForm {
		private static final long serialVersionUID = 1L;
		private String nome;

		public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
			ActionErrors erros = new ActionErrors();
			if (nome == null) {
				erros.add("nome", new ActionMessage("erro.nome"));
			}
			return erros;
		}
	}

	/**
	 * One action instance is used for every call in a test, as a servlet container would do.
	 */
	private PessoaAction action = new PessoaAction();
	private HttpServletRequest request = mock(HttpServletRequest.class);
	private ActionMapping mapping = new ActionMapping();

	/**
	 * Sets the mapping parameter to "metodo", so the request parameter "metodo" names the method
	 * that execute dispatches to.
	 */
	private ActionForward executar(String metodo, ActionForm form) throws Exception {
		mapping.setParameter("metodo");
		when(request.getParameter("metodo")).thenReturn(metodo);
		return action.execute(mapping, form, request, mock(HttpServletResponse.class));
	}

	@Test
	public void executaMetodoDoParametro() throws Exception {
		PessoaForm form = new PessoaForm();
		form.nome = "Ana";
		assertSame(SUCESSO, executar("salvar", form));
		// A valid form stores no errors under Globals.ERROR_KEY.
		verify(request, never()).setAttribute(eq(Globals.ERROR_KEY), any());
	}

	@Test
	public void excecoesVaoParaOForwardDeErro() throws Exception {
		// The DAO's ApplicationException is stored as APPLICATION_EXCEPTION, and the ERRO forward
		// set before the failure is returned.
		assertSame(ERRO, executar("excluir", null));
		ArgumentCaptor<ApplicationException> appEx = ArgumentCaptor.forClass(ApplicationException.class);
		verify(request).setAttribute(eq("APPLICATION_EXCEPTION"), appEx.capture());
		assertEquals("Erro ao excluir Pessoa.", appEx.getValue().getMessage());

		// O forward definido numa requisição anterior da mesma thread não é reaproveitado.
		assertNull(executar("falhar", null));
		// Any other exception is wrapped in one that carries the default error text, with the
		// original kept as its cause.
		ArgumentCaptor<Exception> ex = ArgumentCaptor.forClass(Exception.class);
		verify(request).setAttribute(eq("EXCEPTION"), ex.capture());
		assertEquals("Ocorreu um erro inesperado. Entre em contato com o administrador do sistema.", ex.getValue().getMessage());
		assertEquals("falha", ex.getValue().getCause().getMessage());
	}

	@Test
	public void mensagensEAlertas() {
		action.addMessage("mensagem.teste.salvo", new String[] {"Ana"}, request);
		action.addMessage("mensagem.erro.genericDAO.obter", request);
		action.addAlertMessage("mensagem.teste.alerta", request);
		action.addAlertMessage("mensagem.erro.genericDAO.listar", new String[] {"Pessoa"}, request);
		// Placeholders are filled from the array. A key used without parameters keeps its {0} as
		// written.
		verify(request).setAttribute("MENSAGEM", "Pessoa Ana salva.");
		verify(request).setAttribute("MENSAGEM", "Erro ao obter {0}.");
		verify(request).setAttribute("ALERT_MESSAGE", "Confira os dados.");
		verify(request).setAttribute("ALERT_MESSAGE", "Erro ao listar Pessoa.");

		HttpServletRequest outro = mock(HttpServletRequest.class);
		// An empty key adds nothing to the request, with or without parameters.
		action.addMessage("", outro);
		action.addAlertMessage("", new String[] {"Pessoa"}, outro);
		verify(outro, never()).setAttribute(anyString(), any());
	}

	@Test
	public void validaForm() throws Exception {
		// A form with a null name yields exactly one error under Globals.ERROR_KEY, and FORM is
		// returned.
		assertSame(FORM, executar("salvar", new PessoaForm()));
		ArgumentCaptor<ActionMessages> erros = ArgumentCaptor.forClass(ActionMessages.class);
		verify(request).setAttribute(eq(Globals.ERROR_KEY), erros.capture());
		assertEquals(1, erros.getValue().size());

		// O validate padrão do ActionForm devolve null: o formulário é válido.
		assertTrue(action.validaForm(mapping, new ActionForm() {}, request));
	}
}
