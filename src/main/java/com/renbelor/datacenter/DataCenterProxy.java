/*
 * Turns calls on an annotated interface into HTTP requests. A dynamic proxy reads the method's Url
 * annotation and each ProtcolParam-annotated argument into a key-value map, then passes the
 * callback, the HttpMethod and the map to HttpManager. Every proxied call returns null.
 */
package com.renbelor.datacenter;

import com.renbelor.Constants;
import com.renbelor.datacenter.HttpManager.HttpMethod;
import com.renbelor.datacenter.IDataCenter.IDataCenterEvent;
import com.renbelor.datacenter.annotation.ProtcolParam;
import com.renbelor.datacenter.annotation.Url;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class DataCenterProxy implements InvocationHandler {
	
	HttpManager mHttpManager;

    private DataCenterProxy(HttpManager mHttpManager) {
        this.mHttpManager = mHttpManager;
    }

    @SuppressWarnings("unchecked")
	public static <T> T newProxyInstance(Class<T> modeleType, HttpManager mHttpManager) {
        // The proxy implements only the given interface, and every call on it goes to invoke on a
        // new handler that shares the passed HttpManager.
        return (T) Proxy.newProxyInstance(modeleType.getClassLoader(), new Class[]{modeleType}, new DataCenterProxy(mHttpManager));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    	Map<String, Object> paraMap = new HashMap<String, Object>();
    	Url anUrl = method.getAnnotation(Url.class);
    	// Any occurrence of Constants.SERVER in the annotated URL is replaced by what
    	// Constants.getServer() returns at call time.
    	String url = anUrl.url().replace(Constants.SERVER, Constants.getServer());
    	//读取参数注解，将参数转换成key-value的形式，url内容已知
    	Annotation[][] annz = method.getParameterAnnotations();
		for (int i = 0; i < args.length; i++) {
			Annotation[] anns = annz[i];
			// Only the first annotation of each parameter is checked, so the unannotated callback
			// and HttpMethod arguments never enter the map.
			if (anns.length > 0 && anns[0] instanceof ProtcolParam) {
				String key = ((ProtcolParam)anns[0]).value();
				// Null arguments and negative Integers are left out, so their key is not sent at
				// all. For example, comment_id -1 omits comment_id, while 0 is sent.
				if( args[i] != null && isUsefulNum(args[i]))
				{
					System.out.println("key" + key);
					paraMap.put(key, args[i]);
				}
            }
        }
		//处理结果通过回调data中的函数
		if(args[0]!= null && args[0] instanceof IDataCenterEvent ){
			// args[1] is cast to HttpMethod, so the HttpMethod must be the second parameter.
			mHttpManager.excuteSendData((IDataCenterEvent)args[0], (HttpMethod)args[1],  url, paraMap);
		}
		return null;
    	
	}
    
    public boolean isUsefulNum(Object obj){
    	// Non-Integer values always pass; an Integer passes when it is zero or above.
    	boolean pass = !(obj instanceof Integer) || (Integer)obj >= 0;
    	return pass;
    }
}
