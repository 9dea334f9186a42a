/*
 * Handles update downloads that are binary patches rather than whole APKs. When the inherited
 * download finishes, the patch is applied to the currently installed APK on a background task. The
 * merged file is checked against an expected MD5 and SHA-1 when those are set, and on success the
 * merged APK is installed. The ".patch" extension feeds into the save path that UpdateReceiver
 * builds from getFileType.
 */
package com.jh.common.update;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.cache.FileCache;
import com.jh.exception.JHException;
import com.jh.util.BaseEncrypt;
import com.jh.util.GUID;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class PatchUpdateReceiver extends UpdateReceiver {

	private MergeFiles mergeFile ;
	@Override
	protected void finishDownLoad(String saveLocation){
				
		// publicSourceDir is the path of the APK currently installed for this app, which serves as
		// the base the patch is applied to.
		File installedApk = new File(context.getApplicationInfo().publicSourceDir);
	    File patchFile=new File(saveLocation);
		 ConcurrenceExcutor excutor = ConcurrenceExcutor.getInstance();
		 mergeFile = new MergeFiles(installedApk,patchFile);
		 // The merge runs through the shared ConcurrenceExcutor instead of the receiver's callback
		 // thread. The task is also kept in mergeFile.
		 excutor.executeTaskIfNotExist(mergeFile);	
		
		
	}
	
	
	@Override
	protected String getFileType() {
		return ".patch";
	}

	 /**
	  * Holds the base APK, the patch and the merged output. newFile is assigned only in doTask,
	  * and success reads it to install.
	  */
	 private class MergeFiles extends BaseTask{
	        File originFile;
	        File patchFile;
	        File newFile;
	        String md5;
			public String getMd5() {
				return md5;
			}
			public void setMd5(String md5) {
				this.md5 = md5;
			}
			public String getSha1() {
				return sha1;
			}
			public void setSha1(String sha1) {
				this.sha1 = sha1;
			}
			String sha1;
	        public MergeFiles(File originFile,File patchFile){
	        	this.originFile = originFile;
	            this.patchFile = patchFile;
	        }
	        @Override
			public void doTask()throws JHException {
	            FileCache cache = FileCache.getInstance(PatchUpdateReceiver.this.context);
	            // The space requested is the sum of both inputs; for example a 20 MB APK and a 2
	            // MB patch ask for 22 MB. A fresh GUID name keeps each merge from overwriting an
	            // earlier output.
	            newFile = cache.getExternalTmpFile(GUID.getGUID()+".apk",originFile.length()+patchFile.length());
	            PatchTools.applay_patch(originFile.getAbsolutePath(), newFile.getAbsolutePath(), patchFile.getAbsolutePath());
	            // Either check that fails throws a JHException out of doTask, so a bad merge is
	            // reported as a task failure.
	            validateMd5(newFile.getAbsolutePath());
	            validateSHA1(newFile.getAbsolutePath());
	            
			}
	        private void  validateMd5(String  filePath){
            	// The check runs only when an expected digest has been set through setMd5; a null
            	// or empty value skips it.
            	if(!TextUtils.isEmpty(md5)){
            		String fileMd5;
            		try {
            
						fileMd5 = BaseEncrypt.encryptMD5(filePath);
						 if(!md5.equalsIgnoreCase(fileMd5)){
		            		 throw  new JHException("验证失败");
		            	 }
					} catch (Exception e) {
						throw  new JHException("验证失败");
					}
            	
            	}
	        }
	        private void  validateSHA1(String  filePath){
            	// Works like validateMd5. A null result from encryptSHA1 never equals the expected
            	// value, so a hashing error also counts as a mismatch.
            	if(!TextUtils.isEmpty(sha1)){
            		String fileSha1;
            		try {
            		
						fileSha1 = JHBaseEncrypt.encryptSHA1(filePath);
						 if(!sha1.equalsIgnoreCase(fileSha1)){
		            		 throw  new JHException("验证失败");
		            	 }
					} catch (Exception e) {
						throw  new JHException("验证失败");
					}
            	
            	}
	        }
			/* (non-Javadoc)
			 * @see com.jh.app.util.BaseTask#fail(java.lang.String)
			 */
			@Override
			public void fail(String error) {
				super.fail(error);
			}
			/* (non-Javadoc)
			 * @see com.jh.app.util.BaseTask#success()
			 */
			@Override
			public void success() {
				// Installs the file that doTask merged.
				super.success();		
				//将合并之后的文件安装
				AppInstallUtil.installApp(getContext(), newFile.getAbsolutePath());
				
			}
	        
	    }
	 /**
	  * Adds a streaming SHA-1 of a file to BaseEncrypt. The file is fed through MessageDigest in 1
	  * KB chunks and hex-encoded with the inherited toHexString. Any error returns null.
	  */
	 static  class  JHBaseEncrypt extends BaseEncrypt {
	    
	    	/**
	    	 * 利用java原生的摘要实现SHA1加密
	    	 * 
	    	 * @param fileName
	    	 * @return
	    	 */
	    	public static String encryptSHA1(String fileName) throws Exception {
	    		byte[] buffer=new byte[1024];
	    		String sha1=null;
	    		try{
		    		FileInputStream fis=new FileInputStream(fileName );
	                MessageDigest digest=MessageDigest.getInstance("SHA-1"); 
	                int numRead=0;
	                // read returns -1 at end of file, which ends the loop; the digest is updated
	                // only with the bytes actually read in each pass.
	                while((numRead=fis.read(buffer))>0){
	                	digest.update(buffer,0,numRead);
	                }
	                fis.close();
	                sha1 = toHexString(digest.digest());
		        	
	    		}catch(Exception e){
	    			
	    		}
	    		return sha1;
	    	}
	    	

 }
}
