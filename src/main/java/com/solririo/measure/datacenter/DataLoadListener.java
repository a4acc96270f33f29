/*
 * Callbacks for one load's progress; each receives the int data type identifying its request.
 */
package com.solririo.measure.datacenter;

/**
 * 数据加载回调接口
 */
public interface DataLoadListener {
	public void onDataLoading(int dataType);
	
	//实现此方法的同时，可以根据本地缓存机制自行将请求和响应入库缓存起来
	public void onDataLoadSucess(int dataType,Object response,Object request);
	public void onDataLoadFailure(int dataType);
}
