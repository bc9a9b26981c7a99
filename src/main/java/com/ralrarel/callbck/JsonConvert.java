/*
 * Converts an OkHttp response body into T, using the target type from the constructor or, if none
 * was given, the first type argument of this class's generic superclass. Plain classes go to
 * parseClass, parameterized types to parseParameterizedType, and other types to parseType, with
 * Gson parsing done through Convert.fromJson. For a ResponseBean wrapper, a Void payload is read
 * as SimpleResponse and converted. Other ResponseBean payloads succeed only with code 0, unless
 * the request URL ends in one of three listed paths; otherwise a MyException with code and msg as
 * JSON is thrown.
 */
package com.ralrarel.callbck;

import com.google.gson.stream.JsonReader;
import com.ralrarel.bean.ResponseBean;
import com.ralrarel.bean.SimpleResponse;
import com.ralrarel.exception.MyException;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描    述：json解析泛型转换器
 */
public class JsonConvert<T> implements Converter<T> {
    /**
     * Filled lazily from the superclass on the first call and reused on later calls.
     */
    private Type type;
    private Class<T> clazz;

    public JsonConvert() {
    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {

        if (type == null) {
            if (clazz == null) {// 如果没有通过构造函数传递泛型的真实类型，就从当前的泛型父类中获取泛型的真实类型
                Type genType = getClass().getGenericSuperclass();
                // This works only in a subclass that fixes the argument, such as an anonymous new
                // JsonConvert<ResponseBean<User>>(){}. With a plain new JsonConvert(), the
                // superclass is Object, and the cast throws ClassCastException.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else
                return parseClass(response, clazz);
        }

        if (type instanceof ParameterizedType) {
            return parseParameterizedType(response, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }
    }

    /**
     * 解析Class,如果clazz是普通类型的，直接返回。
     *
     * @return
     * @throws Exception
     */
    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) return null;

        ResponseBody responseBody = response.body();
        if (responseBody == null) return null;

        // The reader is created before the type checks. The String, JSONObject and JSONArray
        // branches read body.string() instead and never use it.
        JsonReader jsonReader = new JsonReader(responseBody.charStream());

        if (rawType == String.class) {
            //noinspection unchecked
            return (T) responseBody.string();
        } else if (rawType == JSONObject.class) {
            //noinspection unchecked
            return (T) new JSONObject(responseBody.string());
        } else if (rawType == JSONArray.class) {
            //noinspection unchecked
            return (T) new JSONArray(responseBody.string());
        } else {
            T t = Convert.fromJson(jsonReader, rawType);
            // The response is closed only after Gson has consumed the character stream.
            response.close();
            return t;
        }
    }

    /**
     * 解析Type,如果type类型是普通类型的，直接返回。
     *
     * @return
     * @throws Exception
     */
    private T parseType(Response response, Type type) throws Exception {
        if (type == null) return null;

        ResponseBody responseBody = response.body();
        if (responseBody == null) return null;

        JsonReader jsonReader = new JsonReader(responseBody.charStream());

        T t = Convert.fromJson(jsonReader, type);
        response.close();

        return t;
    }


    /**
     * 解析Type,如果type类型是普通类型的，直接返回。
     *
     * @return
     * @throws Exception
     */
    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null) return null;

        ResponseBody responseBody = response.body();
        if (responseBody == null) return null;

        JsonReader jsonReader = new JsonReader(responseBody.charStream());

        Type rawType = type.getRawType();                   //得到最外层 ResultInfo<？>
        // For ResponseBean<User>, this is User. Index 0 exists because any ParameterizedType has
        // at least one argument.
        Type typeArgument = type.getActualTypeArguments()[0];  //得到 ResultInfo<内层>
        // Types other than ResponseBean are parsed whole, with no code check.
        if (rawType != ResponseBean.class) {
            T t = Convert.fromJson(jsonReader, type);       //直接按照类型解析
            response.close();
            return t;
        } else {
            // ResponseBean<Void> skips the code check entirely and returns the converted
            // SimpleResponse.
            if (typeArgument == Void.class) {
                SimpleResponse simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
                response.close();
                return (T) simpleResponse.toResponseBean();
            } else {
                ResponseBean responseBean = (ResponseBean<T>) Convert.fromJson(jsonReader, type);
                response.close();

                int code = responseBean.code;
                String msg = responseBean.msg;

                // These three endpoints return the bean whatever its code, so callers must inspect
                // code themselves.
                if (response.request().url().url().toString().endsWith("/login/qq_login")) {
                    return (T) responseBean;
                }
                if (response.request().url().url().toString().endsWith("/login/wx_login")) {
                    return (T) responseBean;
                }
                if (response.request().url().url().toString().endsWith("/index/check_update")) {
                    return (T) responseBean;
                }
                // For example, code 0 returns the bean, while code 1001 with msg "x" throws
                // MyException with the message {"code":1001,"msg":"x"}.
                if (code == 0) {
                    return (T) responseBean;
                } else {
                    //直接将服务端的错误信息抛出，onError()中处理
                    throw new MyException("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
                }
            }
        }
    }
}
