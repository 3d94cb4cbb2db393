/*
 * Checks both branches of ProgressUploadFilter. With the statistic parameter, it writes a script
 * that calls upstRefreshStatistic with the seven session values in order and schedules the next
 * poll, without passing the request on. Without the parameter, the request goes down the chain and
 * the response is left untouched.
 */
package gov.pr.celepar.framework.upload;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class ProgressUploadFilterTest {

	private HttpServletRequest request = mock(HttpServletRequest.class);
	private HttpServletResponse response = mock(HttpServletResponse.class);
	private FilterChain chain = mock(FilterChain.class);

	@Test
	public void respondeAEstatisticaComOsValoresDaSessao() throws Exception {
		HttpSession session = mock(HttpSession.class);
		when(request.getParameter("ProgressUploadFilter_RequestStatistic")).thenReturn("1");
		when(request.getSession()).thenReturn(session);
		// A name with a quote and a backslash, to check escaping into a JavaScript string literal.
		when(session.getAttribute("ProgressUploadFilter.FileName")).thenReturn("d'agua\\x.txt");
		when(session.getAttribute("ProgressUploadFilter.FileSize")).thenReturn("2.0 MBytes");
		when(session.getAttribute("ProgressUploadFilter.BytesRead")).thenReturn("1.0 MBytes");
		when(session.getAttribute("ProgressUploadFilter.ElapsedTime")).thenReturn("00:00:02");
		when(session.getAttribute("ProgressUploadFilter.RemainingTime")).thenReturn("00:00:03");
		when(session.getAttribute("ProgressUploadFilter.Speed")).thenReturn("512.0 KBytes/s");
		// A Long, which the filter turns into text with toString.
		when(session.getAttribute("ProgressUploadFilter.Progress")).thenReturn(50L);
		StringWriter saida = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(saida));

		new ProgressUploadFilter().doFilter(request, response, chain);

		// In the output the quote is preceded by a backslash and the backslash is doubled.
		assertTrue(saida.toString().contains("upstRefreshStatistic('d\\'agua\\\\x.txt', '2.0 MBytes', '1.0 MBytes', "
			+ "'00:00:02', '00:00:03', '512.0 KBytes/s', '50');"));
		assertTrue(saida.toString().contains("openAjax('?ProgressUploadFilter_RequestStatistic=1', 'upstDivUpdate'"));
		// A statistic request is answered here and never reaches the chain.
		verifyNoInteractions(chain);
	}

	@Test
	public void outrasRequisicoesSeguemACadeia() throws Exception {
		new ProgressUploadFilter().doFilter(request, response, chain);
		verify(chain).doFilter(request, response);
		// A pass-through request writes nothing and sets no content type.
		verifyNoInteractions(response);
	}
}
