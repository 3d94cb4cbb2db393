/*
 * Struts dispatch methods that list, edit, save and delete Pessoa rows and take a file upload.
 * Each method first registers its page with setActionForward and then works with a new PessoaDAO.
 * As BaseDispatchActionTest shows, BaseDispatchAction returns that registered forward when the
 * method throws. salvar, excluir and alertar end by calling listar, so after a change the request
 * holds the current page of the list. The name in PessoaForm is also the list filter.
 */
package exemplo;

import gov.pr.celepar.framework.action.BaseDispatchAction;
import gov.pr.celepar.framework.database.GenericHibernateDAO;
import gov.pr.celepar.framework.upload.ProgressMonitorFileItemFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action do exemplo. Cada método cria o seu DAO, pois o DAO guarda a sessão da
 * thread que o usou primeiro.
 */
public class PessoaAction extends BaseDispatchAction {

	/**
	 * Rows per page passed to dao.listar. Pages count from 1, so with 5 rows per page, page 3
	 * holds rows 11 to 15.
	 */
	private static final int QTD_PAGINA = 5;

	public ActionForward listar(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		setActionForward(mapping.findForward("lista"));
		PessoaDAO dao = new PessoaDAO();
		Pessoa filtro = new Pessoa();
		filtro.setNome(((PessoaForm) form).getNome());
		// Any value other than exactly "desc", including a missing parameter, sorts ascending.
		String ordem = "desc".equals(request.getParameter("ordem")) ? GenericHibernateDAO.ORDEM_DESC : GenericHibernateDAO.ORDEM_ASC;
		String pagina = request.getParameter("pagina");
		// A missing or empty parameter means page 1. A non-numeric value makes parseInt throw
		// NumberFormatException.
		int numPagina = pagina == null || pagina.length() == 0 ? 1 : Integer.parseInt(pagina);

		// Sorts by nome in the chosen direction and fetches only the requested page.
		request.setAttribute("pessoas", dao.listar(filtro, new String[] {"nome", ordem}, QTD_PAGINA, numPagina));
		request.setAttribute("pagina", numPagina);
		// The total uses the same filter as the page, so the page count the view derives matches
		// the rows listed.
		request.setAttribute("qtd", dao.buscarQtdLista(filtro));
		request.setAttribute("ordem", ordem);
		return mapping.findForward("lista");
	}

	public ActionForward editar(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		setActionForward(mapping.findForward("form"));
		PessoaForm pessoaForm = (PessoaForm) form;
		// An empty id means a new record, so the form stays blank. Otherwise the stored name is
		// loaded into the form.
		if (pessoaForm.getId().length() > 0) {
			pessoaForm.setNome(new PessoaDAO().obter(Integer.valueOf(pessoaForm.getId())).getNome());
		}
		return mapping.findForward("form");
	}

	public ActionForward salvar(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		setActionForward(mapping.findForward("form"));
		// On failure, validaForm stores the errors on the request (see BaseDispatchActionTest) and
		// nothing is saved.
		if (!validaForm(mapping, form, request)) {
			return mapping.findForward("form");
		}
		PessoaForm pessoaForm = (PessoaForm) form;
		Pessoa pessoa = new Pessoa();
		pessoa.setNome(pessoaForm.getNome());
		// An empty id inserts a new row. Otherwise the form's id is set so that alterar updates
		// that row.
		if (pessoaForm.getId().length() == 0) {
			new PessoaDAO().salvar(pessoa);
		} else {
			pessoa.setId(Integer.valueOf(pessoaForm.getId()));
			new PessoaDAO().alterar(pessoa);
		}
		// The saved name fills placeholder {0} of the message text.
		addMessage("mensagem.exemplo.salvo", new String[] {pessoa.getNome()}, request);
		// Cleared before listar runs, because listar filters by this name and would otherwise show
		// only rows matching the record just saved.
		pessoaForm.setNome("");
		return listar(mapping, form, request, response);
	}

	public ActionForward excluir(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		setActionForward(mapping.findForward("lista"));
		PessoaDAO dao = new PessoaDAO();
		// Um id que não existe obtém null, e excluir(null) termina na mensagem do genericDAO.
		dao.excluir(dao.obter(Integer.valueOf(((PessoaForm) form).getId())));
		addMessage("mensagem.exemplo.excluido", request);
		// Shows the list again, with the message added above.
		return listar(mapping, form, request, response);
	}

	public ActionForward alertar(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Only adds an alert-level message. No data changes.
		addAlertMessage("mensagem.exemplo.alerta", request);
		return listar(mapping, form, request, response);
	}

	@SuppressWarnings("unchecked")
	public ActionForward upload(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		setActionForward(mapping.findForward("upload"));
		// The factory records upload progress in the session while the body is parsed.
		// ProgressUploadFilter reports those values.
		List<FileItem> itens = new ServletFileUpload(new ProgressMonitorFileItemFactory(request)).parseRequest(request);
		for (FileItem item : itens) {
			// Plain form fields are skipped. Each file yields a message with its name and size in
			// bytes and is then deleted, so no file is kept.
			if (!item.isFormField()) {
				addMessage("mensagem.exemplo.upload", new String[] {item.getName(), String.valueOf(item.getSize())}, request);
				item.delete();
			}
		}
		return mapping.findForward("upload");
	}
}
