/*
 * Creates upload file items that all report into one shared observer, and that observer publishes
 * the running statistics of the current request into the HTTP session under ProgressUploadFilter.*
 * keys. The constructor captures the request, the servlet container's temp directory and the
 * request's Content-Length. The first createItem call creates the observer, which resets every
 * session statistic, and after that the observer turns byte counts passed to updateBytesRead into
 * throttled session updates of bytes read, percent, speed, elapsed and remaining time.
 */
package gov.pr.celepar.framework.upload;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.log4j.Logger;

public class ProgressMonitorFileItemFactory extends DiskFileItemFactory {

	private static Logger log = Logger.getLogger(ProgressMonitorFileItem.class);
	
	private File tempDir;
	private HttpServletRequest request;
	private long requestLength;
	private SessionUpdatingProgressObserver observer = null;

	/**
	 * The temp directory comes from the standard servlet context attribute. If the content-length
	 * header is missing, requestLength stays 0, and a header that is not a number throws
	 * NumberFormatException.
	 */
	public ProgressMonitorFileItemFactory(HttpServletRequest request) {
		tempDir = (File)request.getSession().getServletContext().getAttribute("javax.servlet.context.tempdir");
		this.request = request;
		String contentLength = request.getHeader("content-length");
		if (contentLength != null) {
			requestLength = Long.parseLong(contentLength.trim());
		}
		
		log.info("Fazendo upload de arquivo no caminho: " + tempDir);
		log.info("Tamanho total do request: " + requestLength);
	}

	/**
	 * Created lazily and once per factory, so every item of the request shares the same totals and
	 * timers.
	 */
	public SessionUpdatingProgressObserver getObserver()
	{
		if (observer == null)
		{
			observer = new SessionUpdatingProgressObserver();
		}
		return observer;
	}

	public FileItem createItem(String fieldName, String contentType,
		boolean isFormField, String fileName) {
		return new ProgressMonitorFileItem
			(fieldName, contentType, isFormField, fileName,
			 2048, tempDir, getObserver());
	}
	
	/**
	 * This is a non-static inner class so that it can reach the outer request and requestLength.
	 */
	public class SessionUpdatingProgressObserver implements ProgressObserver
	{
		private String fileName;
		private long bytesRead = 0;
		private long bulk = 0;
		private long inicioUpload = System.currentTimeMillis();
		private long lastUpdate = System.currentTimeMillis();

		/**
		 * Resetting the session values means a poll made before the first update sees zeros rather
		 * than the values left by an earlier upload.
		 */
		public SessionUpdatingProgressObserver()
		{
			fileName = "";
			if (null != request)
			{
				HttpSession session = request.getSession();
				session.setAttribute("ProgressUploadFilter.FileName", fileName);
				session.setAttribute("ProgressUploadFilter.FileSize", bestMatch(requestLength));
				session.setAttribute("ProgressUploadFilter.BytesRead", bestMatch(0));
				session.setAttribute("ProgressUploadFilter.Progress", (long) 0);
				session.setAttribute("ProgressUploadFilter.Speed", "");
				session.setAttribute("ProgressUploadFilter.ElapsedTime", "");
				session.setAttribute("ProgressUploadFilter.RemainingTime", "");
			}
		}
		
		/**
		 * Only the session attribute changes here. The fileName field keeps its initial empty
		 * value.
		 */
		public void setFileName(String fileName)
		{
			if (null != request)
			{
				HttpSession session = request.getSession();
				session.setAttribute("ProgressUploadFilter.FileName", fileName);
			}
		}

		public void updateBytesRead(long bytes)
		{

			long now = System.currentTimeMillis();
			// Bytes build up in bulk and are only added to bytesRead when more than 950 ms have
			// passed since the last flush. Bytes from calls after the last flush stay unreported
			// until a later call crosses that threshold.
			long diff = now - lastUpdate;
			
			bulk += bytes;
			
			// Session statistics are refreshed at most about once per second
			if (diff > 950) {
				
				this.bytesRead += bulk;
				
				log.debug("Atualizando as informações de Download: " + this.bytesRead + " bytes.");
				if (null != request)
				{
					HttpSession session = request.getSession();
					
					long hora, minuto, segundo;
					// Speed covers only the last interval. For example, 512000 bytes in 1000 ms
					// gives 512000 B/s, which is shown as "500.0 KBytes/s".
					double velocidade = (double) (bulk * 1000) / diff;
					
					session.setAttribute("ProgressUploadFilter.BytesRead", bestMatch(this.bytesRead));
					// Whole percent: 3000000 of 12000000 bytes gives 25. Without Content-Length it stays 0.
					session.setAttribute("ProgressUploadFilter.Progress", requestLength > 0 ? this.bytesRead * 100 / requestLength : 0);
					session.setAttribute("ProgressUploadFilter.Speed", bestMatch(velocidade) + "/s");

					long tempo = now - inicioUpload;
					// Formats as hh:mm:ss with the hours taken modulo 24. For example, 3725000 ms
					// gives 01:02:05.
					hora = tempo / 1000 / 60 / 60 % 24; 
					minuto = tempo / 1000 / 60 % 60; 
					segundo = tempo / 1000 % 60;
					
					session.setAttribute("ProgressUploadFilter.ElapsedTime", (hora < 10 ? "0" : "") + hora + ":" + (minuto < 10 ? "0" : "") + minuto + ":" + (segundo < 10 ? "0" : "") + segundo);

					// Remaining seconds are the unread bytes divided by the latest speed. For
					// example, 9000000 bytes left at 1500000 B/s gives 6 seconds, shown as
					// 00:00:06.
					tempo = (long)((requestLength - this.bytesRead) / velocidade); 
					hora = tempo / 60 / 60 % 24; 
					minuto = tempo / 60 % 60; 
					segundo = tempo % 60;
					
					session.setAttribute("ProgressUploadFilter.RemainingTime", (hora < 10 ? "0" : "") + hora + ":" + (minuto < 10 ? "0" : "") + minuto + ":" + (segundo < 10 ? "0" : "") + segundo);
				}
				
				bulk = 0;
				// A fresh timestamp is taken here rather than reusing now, so the time spent on
				// the session writes is not counted in the next interval.
				lastUpdate = System.currentTimeMillis();
			}
		}

		/**
		 * Divides by 1024 while the value stays strictly above 1024, up to GBytes, so 1536 gives
		 * "1.5 KBytes" but 1048576 gives "1024.0 KBytes". The decimals are then cut to at most
		 * three digits without rounding, so 1.23456 becomes "1.234".
		 */
		private String bestMatch(double value) {
			String unidade = "Bytes";
			
			if(value > 1024){
				value = value / 1024;
				unidade = "KBytes";
				
				if(value > 1024){
					value = value / 1024;
					unidade = "MBytes";
					
					if(value > 1024){
						value = value / 1024;
						unidade = "GBytes";
					}
				}
			}
			
			String result = Double.toString(value);
			int pos = result.indexOf(".");
			if (pos >= 0) {
				result = result.substring(0, Math.min(pos + 4, result.length()));
			}
			
			return result + " " + unidade;
		}
		
	}
}
