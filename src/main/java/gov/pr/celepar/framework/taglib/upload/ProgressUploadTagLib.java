/*
 * Emits, when the tag closes, one block of markup that turns a form's submit into the start of
 * upload-progress polling and provides the place where the progress is shown. The first script
 * finds the form whose id is the idForm attribute and wraps its onsubmit handler so that, shortly
 * after submission, openAjax requests the upload statistics into the upstDivUpdate div. It also
 * defines the global upstRefreshStatistic, which draws a statistics table and progress bar into
 * upst_div_statistic. A second script, placed after both divs, reports a missing form or a missing
 * openAjax inside that same div.
 */
package gov.pr.celepar.framework.taglib.upload;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ProgressUploadTagLib extends BodyTagSupport {

	private static final long serialVersionUID = 218963845130035435L;

	private String idForm;
	
	/**
	 * Builds all the markup in one buffer and prints it in a single write, so a failure leaves
	 * nothing partly written by this method.
	 */
	public int doEndTag() throws JspException {
		StringBuffer out = new StringBuffer();
		
		out.append("\n<script language=\"JavaScript\">\n");
		
		out.append("\tupstForm = null;\n");
		// idForm is pasted unescaped into a single-quoted JavaScript literal, so it must be a
		// plain element id with no quote characters.
		out.append("    upstForm = $('"  + this.idForm + "');\n");
		out.append("\tif(upstForm) {\n");
		// The old handler is kept so the new one can chain to it. Returning its result means a
		// false from the old handler still cancels submission, while with no old handler the
		// submit goes ahead.
		out.append("\t\tupstOldSubmit = upstForm.onsubmit;\n");
		out.append("\t\tupstNewSubmit = function(){\n");
		// The request is delayed by 100 ms so that it is issued after the form submission has
		// begun. The server's reply is placed in upstDivUpdate.
		out.append("\t\t\tsetTimeout(\"new function(){ openAjax('?ProgressUploadFilter_RequestStatistic=1', 'upstDivUpdate', null, null, false); }\", 100);\n");
		out.append("\t\t\tif(upstOldSubmit) {\n");
		out.append("\t\t\t\treturn upstOldSubmit();\n");
		out.append("\t\t\t}\n");
		out.append("\t\t}\n");
		out.append("\t\tupstForm.onsubmit = upstNewSubmit;\n");
		out.append("\t}\n");
		out.append("\n");
		// Takes the seven statistics as already formatted values and rebuilds the whole table each
		// time it is called.
		out.append("\tupstRefreshStatistic = function(FILENAME, FILESIZE, BYTESREAD, ELAPSEDTIME, REMAININGTIME, SPEED, PROGRESS){\n");
		out.append("\t\tvar divStatistic = $('upst_div_statistic');\n");
		out.append("\t\tvar value = '';\n");
		out.append("\n");
		out.append("\t\tvalue += '<table cellpadding=\"0\" cellspacing=\"0\">';\n");
		out.append("\t\tvalue += '<tr>';\n");
		out.append("\t\tvalue += '<td width=\"200px\">Nome do arquivo: </td>';\n");
		// Only the file name is HTML-escaped, because it comes from the uploaded file. The other
		// values are inserted as they are.
		out.append("\t\tvalue += '<td>' + String(FILENAME).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/\"/g, '&quot;').replace(/'/g, '&#39;') + '</td>';\n");
		out.append("\t\tvalue += '</tr>';\n");
		out.append("\t\tvalue += '<tr>';\n");
		out.append("\t\tvalue += '<td>Tamanho do arquivo: </td>';\n");
		out.append("\t\tvalue += '<td>' + FILESIZE + '</td>';\n");
		out.append("\t\tvalue += '</tr>';\n");
		out.append("\t\tvalue += '<tr>';\n");
		out.append("\t\tvalue += '<td>Uploaded: </td>';\n");
		out.append("\t\tvalue += '<td>' + BYTESREAD + '</td>';\n");
		out.append("\t\tvalue += '</tr>';\n");
		out.append("\t\tvalue += '<tr>';\n");
		out.append("\t\tvalue += '<td>Tempo corrido: </td>';\n");
		out.append("\t\tvalue += '<td>' + ELAPSEDTIME + '</td>';\n");
		out.append("\t\tvalue += '</tr>';\n");
		out.append("\t\tvalue += '<tr>';\n");
		out.append("\t\tvalue += '<td>Tempo estimado: </td>';\n");
		out.append("\t\tvalue += '<td>' + REMAININGTIME + '</td>';\n");
		out.append("\t\tvalue += '</tr>';\n");
		out.append("\t\tvalue += '<tr>';\n");
		out.append("\t\tvalue += '<td>Velocidade: </td>';\n");
		out.append("\t\tvalue += '<td>' + SPEED + '</td>';\n");
		out.append("\t\tvalue += '</tr>';\n");
		out.append("\t\tvalue += '<tr>';\n");
		out.append("\t\tvalue += '<td>Concluido: </td>';\n");
		out.append("\t\tvalue += '<td>';\n");
		out.append("\t\tvalue += '<div id=\"empty\" style=\"background-color:#cccccc;border:1px solid black;height:15px;width:300px;padding:0px;\" align=\"left\">';\n");
		// The outer bar is 300px wide, so each percent is 3px. A PROGRESS of 25 gives a 75px blue
		// bar.
		out.append("\t\tvalue += '<div id=\"d2\" style=\"position:relative;top:0px;left:0px;background-color:blue;height:15px;width:' + (PROGRESS * 3) + 'px;padding-top:5px;padding:0px;\" align=\"center\">';\n");
		out.append("\t\tvalue += '<div id=\"d1\" style=\"position:relative;top:0px;left:0px;color:#f0ffff;height:15px;text-align:center;font-size:small;font:bold;padding:0px;padding-top:0px;\">';\n");
		out.append("\t\tvalue += PROGRESS + '%';\n");
		out.append("\t\tvalue += '</div>';\n");
		out.append("\t\tvalue += '</div>';\n");
		out.append("\t\tvalue += '</div>';\n");
		out.append("\t\tvalue += '</td>';\n");
		out.append("\t\tvalue += '</tr>';\n");
		out.append("\t\tvalue += '</table>';\n");
		out.append("\n");
		out.append("\t\tdivStatistic.innerHTML = value;\n");
		out.append("\t}\n");
		out.append("</script>\n");
		// These divs come after the first script. That script only looks them up when a submit or
		// refresh runs, so the order is safe.
		out.append("<div id=\"upst_div_statistic\">\n");
		out.append("</div>\n");
		out.append("<div id=\"upstDivUpdate\">\n");
		out.append("</div>\n");

		// This script runs after the divs exist, so getElementById finds upst_div_statistic. When
		// no error is found it writes an empty string there.
		out.append("<script language=\"JavaScript\">\n");
		out.append("\tupstError = '';\n");
		out.append("\tif(!upstForm) {\n");
		out.append("\t\tupstError += 'O formul\u00e1rio para atualizar o progresso do Upload (" + this.idForm + ") n\u00e3o foi localizado!<br>';\n");
		out.append("\t}\n");
		out.append("\ttry{\n");
		// If openAjax was never declared, reading it throws a ReferenceError. If it is declared
		// but falsy, the explicit throw takes the same path, and both cases add the same message.
		out.append("\t\tif(! openAjax){\n");
		out.append("\t\t\tthrow '';\n");
		out.append("\t\t}\n");
		out.append("\t} catch(e) {\n");
		out.append("\t\tupstError += 'O arquivo prototype.js n\u00e3o foi carregado, por isso o progresso do Upload n\u00e3o funcionar\u00e1.<br>';\n");
		out.append("\t}\n");
		out.append("\tdocument.getElementById('upst_div_statistic').innerHTML = upstError;\n");
		out.append("</script>\n");
		
		try {
			pageContext.getOut().print(out.toString());					
		} catch (Exception ex) {
			// Any failure to write to the page, such as an IOException from the JspWriter, is
			// wrapped as a JspException.
			throw new JspException("Erro ao gerar o campo de progresso de Upload.", ex);
		}
		
		return super.doEndTag();
	}

	/**
	 * Keeps BodyTagSupport's default start behaviour. This class never writes the tag body out.
	 */
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
	
	public String getIdForm() {
		return idForm;
	}

	/**
	 * Set from the tag attribute. It names the id of the form to monitor.
	 */
	public void setIdForm(String idForm) {
		this.idForm = idForm;
	}
}
