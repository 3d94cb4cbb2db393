package gov.pr.celepar.framework.action;

import gov.pr.celepar.framework.exception.ApplicationException;
import gov.pr.celepar.framework.mensagem.Mensagem;
import gov.pr.celepar.framework.mensagem.MensagemInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * Base para Action da aplicação. Faz o tratamento padrão dos ActionForward
 * a serem retornados. Essa classe deve ser estendida por todas as Actions
 * da aplicação e utilizado o método setActionForward referente aos outros
 * métodos do execute.
 */
@SuppressWarnings("deprecation")
public class BaseDispatchAction extends DispatchAction {

	/**
	 * Static and thread-local because Struts shares one Action instance across concurrent
	 * requests, so each request thread keeps its own error forward.
	 */
	private static ThreadLocal<ActionForward> actionForward = new ThreadLocal<ActionForward>();
	private static Logger logger = Logger.getLogger(BaseDispatchAction.class);

	/**
	 * Obtém o ActionForward definido para a thread corrente.
	 * 
	 * @return ActionForward de acordo com o valor setado no método setActionForward
	 */
	public ActionForward getActionForward() {
		return actionForward.get();
	}
	
	/**
	 * Define o ActionForward retornado quando ocorre uma exceção na execução.
	 * 
	 * @param forward - Tipo de retorno que deve ser tratado
	 */
	public void setActionForward(ActionForward forward) {
		actionForward.set(forward);
	}
	
	private void resetActionForward() {
		actionForward.remove();
	}

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {

		// Cleared first so a forward set during an earlier request on the same pooled thread is
		// never returned for this one.
		this.resetActionForward();
		
		try {
			// Dispatches to the method named by the mapping parameter. Exceptions escaping that
			// method are handled below.
			return super.execute(mapping, form, request, response);

		} catch (ApplicationException appEx) {
			// ApplicationException must be caught before Exception. It is an expected error, so it
			// is logged only at debug level and exposed under APPLICATION_EXCEPTION.
			logger.debug("ERRO TRATADO PELA APLICACAO: ", appEx);

			request.setAttribute("APPLICATION_EXCEPTION", appEx);

			// Returns the forward the handler set before throwing. If it set none in this request,
			// null is returned.
			return this.getActionForward();

		} catch (Exception ex) {
			logger.error("ERRO INESPERADO: ", ex);

			MensagemInterface msgInterface = Mensagem.getInstance();
			// The cause is wrapped under the default message key, so the page shows a generic text
			// while the original exception stays attached as the cause.
			request.setAttribute("EXCEPTION",
				new Exception(msgInterface.getMessage(msgInterface.getMessageKeyPadrao()), ex));

			return this.getActionForward();
		} 
	}
	
	/**
	 * Método que adiciona um texto gerado a partir de um identificador key do resource 
	 * properties para ser exibido em um alert. Note que usualmente esse tipo de alerta
	 * deve ser utilizado apenas para esclarecer o usuário, sendo mais apropriado
	 * realizar validações nos formulários de forma a evitar sua submissão incorreta.
	 * 
	 * @param msgKey - Id da mensagem
	 * @param request - Solicitacao de acesso
	 */
	protected void addAlertMessage(String msgKey, HttpServletRequest request) {
		if (msgKey != null && msgKey.length()>0) {
			// A null or empty key leaves the request untouched. A later call in the same request
			// overwrites the earlier alert.
			request.setAttribute("ALERT_MESSAGE", Mensagem.getInstance().getMessage(msgKey));
		}
	}	
	
	/**
	 * Método que adiciona um texto gerado a partir de um identificador key do resource 
	 * properties para ser exibido em um alert. Note que usualmente esse tipo de alerta
	 * deve ser utilizado apenas para esclarecer o usuário, sendo mais apropriado
	 * realizar validações nos formulários de forma a evitar sua submissão incorreta.
	 * Esse método possibilita gerar mensagens que possuam parâmetros variáveis a partir
	 * do array de parâmetros e do identificador key provido.
	 * 
	 * @param msgKey - Id da mensagem
	 * @param args - Parâmetros da mensagem
	 * @param request - Solicitacao de acesso
	 */
	protected void addAlertMessage(String msgKey, String[] args, HttpServletRequest request) {
		if (msgKey != null && msgKey.length()>0) {
			request.setAttribute("ALERT_MESSAGE", Mensagem.getInstance().getMessage(msgKey,args));
		}
	}	
	
	/**
	 * Método que adiciona um texto gerado a partir de um identificador key do resource 
	 * properties para ser exibido como mensagem.
	 * 
	 * @param msgKey - Id da mensagem
	 * @param request - Solicitacao de acesso
	 */
	protected void addMessage(String msgKey, HttpServletRequest request) {
		if (msgKey != null && msgKey.length()>0) {
			request.setAttribute("MENSAGEM", Mensagem.getInstance().getMessage(msgKey));
		}
	}	
	
	/**
	 * Método que adiciona um texto gerado a partir de um identificador key do resource 
	 * properties para ser exibido como mensagem. Esse método possibilita gerar mensagens 
	 * que possuam parâmetros variáveis a partir do array de parâmetros e do identificador 
	 * key provido.
	 * 
	 * @param msgKey - Id da mensagem
	 * @param args - Parâmetros da mensagem
	 * @param request - Solicitacao de acesso
	 */
	protected void addMessage(String msgKey, String[] args, HttpServletRequest request) {
		if (msgKey != null && msgKey.length()>0) {
			request.setAttribute("MENSAGEM", Mensagem.getInstance().getMessage(msgKey,args));
		}
	}	
	
	/**
	 * Método utilizado para validar o formulário com as validações do
	 * ActionForm. Salva os erros encontrados nas mensagens de erro do request.
	 * 
	 * @param mapping Struts de mapeamento retornado pela action
	 * @param form ActionForm para consistência
	 * @param request Solicitacao de acesso
	 * 
	 * @return boolean de acordo ocorrência de erro ou não
	 */
	protected boolean validaForm(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request) {

		// Requires a non-null form. A null from validate, as the default ActionForm.validate gives,
		// means no errors. Any errors are saved under the Struts error key and false is returned.
		ActionMessages messages = form.validate(mapping, request);
		boolean ok = true;

		if (messages != null && messages.size() > 0) {
			this.saveErrors(request, messages);
			ok = false;
		}

		return ok;
	}
}
