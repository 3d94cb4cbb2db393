package gov.pr.celepar.framework.upload;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Filtro que responde à consulta do progresso de upload feita pelo script da tag
 * ProgressUploadTagLib (parâmetro ProgressUploadFilter_RequestStatistic), com os
 * valores que o ProgressMonitorFileItemFactory mantém na sessão. As demais
 * requisições seguem adiante sem alteração.
 */
public class ProgressUploadFilter implements Filter {

	private static final String[] ESTATISTICAS = {"FileName", "FileSize", "BytesRead", "ElapsedTime", "RemainingTime", "Speed", "Progress"};

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException {

		if (request.getParameter("ProgressUploadFilter_RequestStatistic") == null) {
			chain.doFilter(request, response);
			return;
		}

		HttpSession session = ((HttpServletRequest) request).getSession();
		StringBuffer out = new StringBuffer();
		out.append("<script language=\"JavaScript\">\n");
		out.append("\tupstRefreshStatistic(");
		for (int i = 0; i < ESTATISTICAS.length; i++) {
			Object valor = session.getAttribute("ProgressUploadFilter." + ESTATISTICAS[i]);
			// Cada valor vai como literal de texto do JavaScript.
			String texto = valor == null ? "" : valor.toString().replace("\\", "\\\\").replace("'", "\\'");
			out.append(i > 0 ? ", '" : "'").append(texto).append("'");
		}
		out.append(");\n");
		// Consulta de novo, como a tag, cerca de uma vez por segundo.
		out.append("\tsetTimeout(\"new function(){ openAjax('?ProgressUploadFilter_RequestStatistic=1', 'upstDivUpdate', null, null, false); }\", 1000);\n");
		out.append("</script>\n");

		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().print(out.toString());
	}

	public void destroy() {
	}
}
