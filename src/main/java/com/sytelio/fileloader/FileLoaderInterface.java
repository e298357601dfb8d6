/*
 * Callbacks through which a FileLoader reports download progress, completion and failure.
 */
package com.sytelio.fileloader;

public interface FileLoaderInterface {
	  public void downloadProgress(int progress);
	  public void didCompleteFileLoader(FileLoader fileLoader);
	  public void didFailFileLoader(FileLoader fileLoader);
}
