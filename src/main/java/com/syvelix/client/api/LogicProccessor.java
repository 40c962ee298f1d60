/*
 * Callback through which post() delivers each parsed reply or failure result.
 */
package com.syvelix.client.api;

/**
 * 在主线程处理接口返回的结果
 */
public interface LogicProccessor<T> {
	void proccess(T t);
}
