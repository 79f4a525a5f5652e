package com.ez08.support;

/**
 * 通用异常处理页面
 *
 */
public final class ServiceException extends BasePage {
	/**
	 * A page, not a Throwable.
	 */
	public ServiceException() {
		
	}
	
	/**
	 * The message goes to the BasePage constructor.
	 */
	public ServiceException(String msg) {
		super(msg);
	}
	
	@Override
	public final void launchPage() {
		super.launchPage();
	}
}
