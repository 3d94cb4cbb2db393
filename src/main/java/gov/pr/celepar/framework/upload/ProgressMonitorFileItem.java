/*
 * Disk-backed upload item that reports to a ProgressObserver. It sends the file name when the item
 * is created, and the number of bytes on every write to its output stream.
 */
package gov.pr.celepar.framework.upload;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * Item de upload que informa ao observador o nome do arquivo e cada byte gravado.
 */
public class ProgressMonitorFileItem extends DiskFileItem {

	private static final long serialVersionUID = 1L;

	private transient ProgressObserver observer;

	public ProgressMonitorFileItem(String fieldName, String contentType,
		boolean isFormField, String fileName, int sizeThreshold,
		File repository, ProgressObserver observer) {
		super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
		this.observer = observer;
		// Form fields carry no file name, so only file items announce one.
		if (!isFormField) {
			observer.setFileName(fileName);
		}
	}

	public OutputStream getOutputStream() throws IOException {
		return new FilterOutputStream(super.getOutputStream()) {
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				// Reports len, not the array length, so only the bytes actually written are
				// counted.
				observer.updateBytesRead(len);
			}

			public void write(int b) throws IOException {
				out.write(b);
				observer.updateBytesRead(1);
			}
		};
	}
}
