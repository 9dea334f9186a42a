/*
 * Runs a wrapped BaseTask up to three times and stops early once it succeeds or either task is
 * cancelled. If an attempt throws before the last one, it waits 5000 ms in 25 slices of 200 ms so
 * a cancel ends the wait quickly. If the last attempt throws, it records failure and the
 * exception.
 */
package com.jh.common.upload;

import android.util.Log;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/**
 *  重试任务类
 *
 */
public abstract class IRetryTask extends BaseTask {
	protected BaseTask task;
	private int retryTimes = 3;  //重试次数
	private int retryInterval =5000 ; //重试间隔5秒
	public IRetryTask(BaseTask task) {
		this.task=task;
	}
	
	@Override
	public void doTask() throws JHException {
		// An attempt that returns normally but without success is repeated at once, with no wait.
		for(int i=retryTimes;i>0 && !isSuccess() && !isCancel();i--){//重试次数大于0且未成功且未取消
			Log.e("retry",i+"====="+!isSuccess()+"==="+!isCancel());
			try{
			task.doTask();
			if(task.isSuccess()){
				setSuccessFlag(true);
			}
				
			}catch(Exception e){			
				if(i<=1){
					setSuccessFlag(false);
					this.setException(new JHException(e));
				}else{
					for(int ii=0;ii<retryInterval/200;ii++){
						if(isCancel()){
							break;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}finally{
				Log.e("finally","upload error");
			}
		}
		
		if(!isCancel() && !isSuccess()){
			setSuccessFlag(false);
		}
	}
	
	@Override
	public void cancelTask() {
		super.cancelTask();
		if(task!=null){
			task.cancelTask();
		}
	}
	

	/**
	 * Cancelling this task also cancels the wrapped one, and a cancel on either counts as
	 * cancelled.
	 */
	@Override
	public boolean isCancel() {
		return super.isCancel()||task.isCancel();
	}
}
