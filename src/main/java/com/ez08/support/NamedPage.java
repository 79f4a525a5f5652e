package com.ez08.support;

/**
 * 通用异常处理页面
 *
 */
public final class NamedPage extends BasePage {
	public NamedPage() {
		
	}
	
	/**
	 * The message goes to the BasePage constructor.
	 */
	public NamedPage(String msg) {
		super(msg);
	}
	
	@Override
	public final void launchPage() {
		super.launchPage();
	}
}
