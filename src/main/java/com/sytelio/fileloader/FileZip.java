/*
 * Extracts zip archives into the app's private files directory and deletes files or folder trees.
 * UnZip streams each accepted entry to disk, deletes the archive afterwards, and returns a folder
 * derived from the last entry it wrote.
 */
package com.sytelio.fileloader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileZip {
	
	private final int BUFFER=2048;	
	private Context mContext;
	
	public FileZip(Context context) {		
		mContext=context;
	}
	
	public void deleteFile(String filepath){
		 File f = new File(filepath);
		 RecursiveDelete(f);
	}
	
	public File UnZip(File path)
	{
		try 
		{ 
			int count; 
			byte data[] = new byte[BUFFER]; 
			ZipInputStream zip_stream = new ZipInputStream(new FileInputStream(path)); 
			ZipEntry entry; 
			File target_file=null;
			// This canonical base path ends with a separator. Every entry's canonical path must
			// start with it, or the entry is skipped, so names that resolve outside the files
			// directory are never written.
			String basePath = mContext.getFilesDir().getCanonicalPath() + File.separator;
			entry = zip_stream.getNextEntry(); 
			while (entry != null) 
			{ 
				// Entries whose name starts with an underscore are skipped entirely.
				if(entry.getName().charAt(0)=='_'){
					entry = zip_stream.getNextEntry();
					continue;
				}
				// Any entry whose path contains a component starting with a dot after a slash is
				// also skipped.
				if(entry.getName().contains("/.")){
				    entry = zip_stream.getNextEntry();
				    continue;
			    }
				String outputName=mContext.getFilesDir() + "/" + entry.getName();
				Log.v("zip file", outputName);
				File entry_file = new File(outputName);
				if(!entry_file.getCanonicalPath().startsWith(basePath)){
					entry = zip_stream.getNextEntry();
					continue;
				}
				target_file = entry_file;
				// An existing target is removed first. File.delete fails on a non-empty directory,
				// so such a directory is left in place, and mkdirs keeps it.
				if(target_file.exists()){
					target_file.delete();
				}
				if (!entry.isDirectory()) 
				{ 
					target_file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(target_file); 
					BufferedOutputStream fos_buffer = 
						new BufferedOutputStream(fos, BUFFER); 
	 
					// read the current entry from the zip file, extract it, and write the extracted file.
					while ((count = zip_stream.read(data, 0, BUFFER)) != -1) 
					{ 
						fos_buffer.write(data, 0, count); 
					} 
	 
					// close the output streams
					fos_buffer.flush(); 
					fos_buffer.close(); 
	 
				}else{
					target_file.mkdirs();
				}
	 
				zip_stream.closeEntry();
				entry = zip_stream.getNextEntry(); 
			} 
			zip_stream.close();	
			// The archive is deleted even when no entry was extracted.
			clearCache(path);
			// target_file is null here when the archive was empty or every entry was skipped.
			if (target_file == null) {
				return null;
			}
			// The method returns the grandparent of the last written entry. For
			// files/pack/img/a.png that is files/pack.
			target_file = target_file.getParentFile();
			return target_file.getParentFile();
		 }catch(IOException e){   
			e.printStackTrace();  
		}  		 
		return null;
	}
	
	
	
	public void clearCache(File path){
		if(path.exists()){
			path.delete();
		}		
	}

	 

	/**
	 * Children are removed first because File.delete cannot remove a non-empty directory. A path
	 * that does not exist simply reaches a delete call that has no effect.
	 */
	private void RecursiveDelete(File delete_folder)
	{
		if(delete_folder.exists())
		{
			File[] file_list= delete_folder.listFiles();
			// listFiles() returns null for a plain file
			if(file_list != null)
			{
				for(int i=0;i<file_list.length;i++)
				{
					if(file_list[i].isDirectory())
					{
						RecursiveDelete(file_list[i]);
					}
					else
					{
						file_list[i].delete();
					}
				}
			}
	        
		}
		delete_folder.delete();		
	}
 
}
