package com.v2.webservice;

/**
 * WebService 的异步调用结束时在工作线程上回调
 */
public interface WorkListener {
	void WorkComplete(int resultcode);
}
