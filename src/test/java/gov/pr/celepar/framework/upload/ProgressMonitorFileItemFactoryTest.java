/*
 * Builds a multipart request by hand and parses it with ServletFileUpload and
 * ProgressMonitorFileItemFactory. The test checks the stored items and the progress values the
 * factory writes into a mocked session, whose setAttribute calls land in atributos. One run gives
 * the content length and expects a percentage; the other omits it and expects progress 0.
 */
package gov.pr.celepar.framework.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.junit.Test;

public class ProgressMonitorFileItemFactoryTest {

	/**
	 * Collects every session attribute the factory sets, for the assertions.
	 */
	private final Map<String, Object> atributos = new HashMap<String, Object>();
	/**
	 * 10000 bytes of file data.
	 */
	private final byte[] arquivo = new byte[10000];

	private List<FileItem> enviar(boolean comContentLength) throws Exception {
		Arrays.fill(arquivo, (byte) 'a');
		ByteArrayOutputStream corpo = new ByteArrayOutputStream();
		// One plain field, descricao, then the file teste.txt, both inside the XYZ boundary.
		corpo.write(("--XYZ\r\nContent-Disposition: form-data; name=\"descricao\"\r\n\r\nteste\r\n"
			+ "--XYZ\r\nContent-Disposition: form-data; name=\"arquivo\"; filename=\"teste.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\n").getBytes("ISO-8859-1"));
		corpo.write(arquivo);
		corpo.write("\r\n--XYZ--\r\n".getBytes("ISO-8859-1"));
		final ByteArrayInputStream entrada = new ByteArrayInputStream(corpo.toByteArray());

		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		ServletContext context = mock(ServletContext.class);
		doAnswer(i -> atributos.put(i.getArgument(0), i.getArgument(1))).when(session).setAttribute(anyString(), any());
		when(request.getSession()).thenReturn(session);
		when(session.getServletContext()).thenReturn(context);
		File tempDir = new File(System.getProperty("java.io.tmpdir"));
		// Temp directory served under the servlet temp-dir attribute. The file item is expected to
		// end up on disk.
		when(context.getAttribute("javax.servlet.context.tempdir")).thenReturn(tempDir);
		when(request.getMethod()).thenReturn("POST");
		when(request.getContentType()).thenReturn("multipart/form-data; boundary=XYZ");
		// -1 and a null header both mean the total size is unknown.
		when(request.getContentLength()).thenReturn(comContentLength ? corpo.size() : -1);
		when(request.getHeader("content-length")).thenReturn(comContentLength ? String.valueOf(corpo.size()) : null);
		// Uma pausa de um segundo no meio do arquivo, para que o progresso seja registrado.
		when(request.getInputStream()).thenReturn(new ServletInputStream() {
			public int read() {
				// The body is 10182 bytes and the file data starts after 171 header bytes. When
				// 5000 bytes remain the read is inside the file, and the condition holds for a
				// single read only, so the pause happens once.
				if (entrada.available() == 5000) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				return entrada.read();
			}
		});

		return new ServletFileUpload(new ProgressMonitorFileItemFactory(request)).parseRequest(request);
	}

	@Test
	public void uploadGuardaArquivoERegistraProgresso() throws Exception {
		List<FileItem> itens = enviar(true);

		// The plain field comes first, with its text.
		assertEquals("teste", itens.get(0).getString());
		FileItem item = itens.get(1);
		assertEquals("teste.txt", item.getName());
		// The file is larger than what is kept in memory, so it is read back from disk.
		assertFalse(item.isInMemory());
		assertArrayEquals(arquivo, item.get());
		item.delete();

		assertEquals("teste.txt", atributos.get("ProgressUploadFilter.FileName"));
		// O corpo inteiro da requisição: 10182 bytes.
		assertEquals("9.943 KBytes", atributos.get("ProgressUploadFilter.FileSize"));
		long progresso = (Long) atributos.get("ProgressUploadFilter.Progress");
		// Progress is a Long percentage that this run records strictly between 0 and 100.
		assertTrue(progresso > 0 && progresso < 100);
		assertTrue(((String) atributos.get("ProgressUploadFilter.BytesRead")).endsWith("KBytes"));
		assertTrue(((String) atributos.get("ProgressUploadFilter.Speed")).endsWith("Bytes/s"));
		// The one-second pause shows as 00:00:01.
		assertEquals("00:00:01", atributos.get("ProgressUploadFilter.ElapsedTime"));
		assertTrue(((String) atributos.get("ProgressUploadFilter.RemainingTime")).matches("00:00:0\\d"));
	}

	@Test
	public void uploadSemContentLength() throws Exception {
		List<FileItem> itens = enviar(false);

		assertArrayEquals(arquivo, itens.get(1).get());
		itens.get(1).delete();
		// Without a total size the percentage stays 0, but elapsed time is still recorded.
		assertEquals(0L, atributos.get("ProgressUploadFilter.Progress"));
		assertEquals("00:00:01", atributos.get("ProgressUploadFilter.ElapsedTime"));
	}
}
