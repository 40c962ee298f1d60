/*
 * Process-wide singleton holding a string-keyed cache shared across screens: the verify token,
 * current user, business list and city list live under fixed keys. Typed getters cast entries back
 * to their lists, and buildRequestParameter starts each request's parameters with the cached
 * verify value. The instance is created lazily on the first getAppManager call.
 */
package com.syvelix.client.app;

import com.syvelix.client.model.Bussiness;
import com.syvelix.client.model.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.aframe.http.KJStringParams;

/**
 * 全局缓存(verify、当前用户、业务、城市)
 */
public class AppManager {
	// 只在第一次进入主页时检查版本
	public static boolean isFirst = true;

	private static AppManager instance;
	private Map<String, Object> cache = new HashMap<String, Object>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addCache(String key, Object value) {
		cache.put(key, value);
	}

	public Object getCacheByKey(String key) {
		return cache.get(key);
	}

	@SuppressWarnings("unchecked")
	public List<City> getCitiesFromCache() {
		return (List<City>) cache.get("city_aboard_store_key");
	}

	public Bussiness getBussinessByNameFromCache(String name) {
		for (Bussiness b : getBussinessFromCache()) {
			// Returns the first business whose name is exactly equal, or null when none matches.
			if (b.getName().equals(name)) {
				return b;
			}
		}
		return null;
	}

	public Bussiness getBussinessByIdFromCache(int id) {
		for (Bussiness b : getBussinessFromCache()) {
			if (b.getId().intValue() == id) {
				return b;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private List<Bussiness> getBussinessFromCache() {
		return (List<Bussiness>) cache.get("bussiness_key");
	}

	// 每个接口请求都带上verify
	public KJStringParams buildRequestParameter() {
		KJStringParams params = new KJStringParams();
		params.put("verify", (String) cache.get("verify_key"));
		return params;
	}
}
