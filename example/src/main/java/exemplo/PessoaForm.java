/*
 * Struts form that holds id and nome as strings. Both start empty, so PessoaAction can call
 * getId().length() without a null check. validate rejects a name that is blank once trimmed.
 */
package exemplo;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Formulário de Pessoa; o nome também serve de filtro da lista.
 */
public class PessoaForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String nome = "";

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors erros = new ActionErrors();
		// A name made only of spaces counts as empty. The error is filed under the nome field.
		if (nome.trim().length() == 0) {
			erros.add("nome", new ActionMessage("erro.nome"));
		}
		return erros;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
