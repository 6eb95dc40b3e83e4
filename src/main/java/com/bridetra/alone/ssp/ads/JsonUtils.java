/*
 * Wraps Gson behind static helpers that share one lazily created Gson instance. The parse and
 * serialize methods delegate straight to it. prettyJson and toPrettyJson instead build a JSON tree
 * with JsonParser and write it out with the Gson from GsonProvider.
 */
package com.bridetra.alone.ssp.ads;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

//单例处理
public class JsonUtils  {
    //把获取实例的方法封装起来
    private static Gson getGson(){
        return GsonHolder.gson;
    }
    

    //持有Gson单例
    static class GsonHolder{
        /**
         * The holder class is initialized by the JVM on the first getGson call, which creates the
         * instance once and thread-safely without locks.
         */
        private static Gson gson=new Gson();
        private GsonHolder(){}
    }
  

//将Json数据解析成相应的映射对象
public static  <T> T fromJson(String json, Class<T> classOfT) throws JsonIOException, JsonSyntaxException{
    return getGson().fromJson(json, classOfT);
}

//将json数据解析成相应的映射对象
public static <T> T fromJsonType(String json, Type clazz) {
  // T is inferred at the call site, so a type mismatch surfaces as a ClassCastException in the
  // caller, not here.
  return getGson().fromJson(json, clazz);
}

//将json数据解析成相应的映射对象
public static <T> T fromJsonReader(JsonReader json, Type classOfT) throws JsonIOException, JsonSyntaxException{
  return getGson().fromJson(json, classOfT);
}

//将json数据解析成相应的映射对象
public static <T> T fromReader(Reader json, Class<T> classOfT) throws JsonSyntaxException, JsonIOException{
  return getGson().fromJson(json, classOfT);
}

//将Json数据解析成相应的映射对象
public static <T> T fromReaderType(Reader json, Type classOfT) throws JsonIOException, JsonSyntaxException {
  return getGson().fromJson(json, classOfT);
}

//根据src的实际类型 src转成json字符串
public static String toJson(Object src) {
	// Gson serializes a null src as the string "null".
	return getGson().toJson(src);
}

//根据typeOfSrc的类型 src转成json字符串
public static String toJsonType(Object src, Type typeOfSrc) {
 	return getGson().toJson(src,typeOfSrc);
}


//格式化json字符串,失败时返回原字符串
public static String prettyJson(String uglyJSONString){
	try{
	JsonParser parser = new JsonParser();
	JsonElement je = parser.parse(uglyJSONString);
	Gson gson = GsonProvider.getGson();
	String prettyJsonString = gson.toJson(je);
	return prettyJsonString; 
	}catch(Exception ex)
	{
	}
	return uglyJSONString;
}

//对象转成格式化的json字符串,失败时返回异常信息
public static String toPrettyJson(Object obj)
{	
	try{
		JsonParser parser = new JsonParser();
		// Serializing with the shared Gson first and then re-parsing means the output follows
		// obj's runtime type.
		JsonElement je = parser.parse(JsonUtils.toJson(obj));
		Gson gson = GsonProvider.getGson();
		String prettyJsonString = gson.toJson(je);
	return prettyJsonString; 
	}catch(Exception ex)
	{
		return ex.getMessage();
	}
}

}
