/*
 * Static wrappers for the backend endpoints, each posting form parameters to one path under
 * BASE_URL and handing the parsed reply to a LogicProccessor. Each goes through post(), which
 * parses the reply text with fastjson into the Result subclass given by type, so the processor
 * gets error, message and content while the model's own getters parse content further. Network
 * failures and replies that parse to null reach the processor as an error Result rather than a
 * separate callback, so callers check hasError() first. A RuntimeException raised while issuing
 * the request is rethrown as AppException.
 */
package com.syvelix.client.api;

import com.alibaba.fastjson.JSON;
import com.syvelix.client.app.AppException;
import com.syvelix.client.model.Bussiness;
import com.syvelix.client.model.CarTypeInfo;
import com.syvelix.client.model.City;
import com.syvelix.client.model.EverydayPrice;
import com.syvelix.client.model.Order;
import com.syvelix.client.model.Result;
import com.syvelix.client.model.User;

import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 后台接口
 */
public class ApiClient {
	/**
	 * Each endpoint path is appended directly to this prefix, so it must end with a slash.
	 */
	private static final String BASE_URL = "http://www.carhire.example/app/";

	public static void login(KJStringParams params, LogicProccessor<User> p) throws AppException {
		post("login.php", params, User.class, p);
	}

	public static void regist(KJStringParams params, LogicProccessor<User> p) throws AppException {
		post("regist.php", params, User.class, p);
	}

	public static void updatePassword(KJStringParams params, LogicProccessor<User> p) throws AppException {
		post("password.php", params, User.class, p);
	}

	public static void editUser(KJStringParams params, LogicProccessor<User> p) throws AppException {
		post("user_edit.php", params, User.class, p);
	}

	public static void business(KJStringParams params, LogicProccessor<Bussiness> p) throws AppException {
		post("business.php", params, Bussiness.class, p);
	}

	public static void cities(KJStringParams params, LogicProccessor<City> p) throws AppException {
		post("city.php", params, City.class, p);
	}

	public static void carTypePriceList(KJStringParams params, LogicProccessor<CarTypeInfo> p) throws AppException {
		post("car_type_price.php", params, CarTypeInfo.class, p);
	}

	public static void carTypeEverydayPrice(KJStringParams params, LogicProccessor<EverydayPrice> p) throws AppException {
		post("everyday_price.php", params, EverydayPrice.class, p);
	}

	public static void creteOrder(KJStringParams params, LogicProccessor<Order> p) throws AppException {
		post("order_create.php", params, Order.class, p);
	}

	public static void orderList(KJStringParams params, LogicProccessor<Order> p) throws AppException {
		post("order_list.php", params, Order.class, p);
	}

	public static void orderCancle(KJStringParams params, LogicProccessor<Order> p) throws AppException {
		post("order_cancel.php", params, Order.class, p);
	}

	// 发出请求,把回答解析成type交给p
	private static <T extends Result> void post(String path, KJStringParams params,
			final Class<T> type, final LogicProccessor<T> p) throws AppException {
		try {
			new KJHttp().post(BASE_URL + path, params, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					T r = JSON.parseObject(t, type);
					// 空的回答同网络失败一样处理, p不会拿到null
					if (r == null) {
						onFailure(null, -1, t);
					} else {
						p.proccess(r);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// 网络失败时交给p一个带错误的结果
					T r = JSON.parseObject("{}", type);
					r.setError(1);
					r.setErrorMessage("网络异常,请重试...");
					p.proccess(r);
				}
			});
		} catch (RuntimeException e) {
			// Wraps only exceptions thrown while starting the request; failures reported later
			// arrive through onFailure instead.
			throw new AppException(e);
		}
	}
}
