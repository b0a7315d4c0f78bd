/*
 * Receives the result code that an asynchronous web service call ended with.
 */
package com.v2.webservice;

/**
 * WebService 的异步调用结束时回调（通常在工作线程上）
 */
public interface WorkListener {
	void WorkComplete(int resultcode);
}
